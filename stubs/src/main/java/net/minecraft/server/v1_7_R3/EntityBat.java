// Stand-in for the Minecraft server's bat.
package net.minecraft.server.v1_7_R3;

public class EntityBat extends Entity {
    public EntityBat(World world) {
        super(world);
    }
}
