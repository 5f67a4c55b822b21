// Stand-in for the Minecraft server's falling block: a block that falls, pulled down a little more
// each tick.
package net.minecraft.server.v1_7_R3;

public class EntityFallingBlock extends Entity {
    private final Block block;

    public EntityFallingBlock(World world, double x, double y, double z, Block block) {
        super(world);
        this.block = block;
        setPosition(x, y, z);
    }

    @Override
    public void h() {
        motY -= 0.04;
        super.h();
    }

    @Override
    public String toString() {
        return super.toString() + " of " + block;
    }
}
