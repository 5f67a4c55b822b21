// Stand-in for the Minecraft server's world behind a Bukkit world: its tile entities and its
// entities, which each world tick moves (h()).
package net.minecraft.server.v1_7_R3;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;

public class World {
    private final org.bukkit.World world;
    private final List<Entity> entityList = new ArrayList<>();

    public World(org.bukkit.World world) {
        this.world = world;
    }

    public org.bukkit.World getWorld() {
        return world;
    }

    /** The furnace at x y z, or null: furnaces are the only tile entities the stand-in has. */
    public TileEntityFurnace getTileEntity(int x, int y, int z) {
        BlockState state = world.getBlockAt(x, y, z).getState();
        return state instanceof Furnace ? ((Furnace) state).getTileEntity() : null;
    }

    public boolean addEntity(Entity entity) {
        entityList.add(entity);
        world.addEntity(entity.getBukkitEntity());
        return true;
    }

    public void removeEntity(Entity entity) {
        entityList.remove(entity);
        world.removeEntity(entity.getBukkitEntity());
    }

    /** One tick for every entity. */
    public void tickEntities() {
        for (Entity entity : new ArrayList<>(entityList)) {
            entity.h();
        }
    }
}
