// Stand-in for the Minecraft server's entity: a place and a motion in a world. Its Bukkit entity
// shows it in the world's entity list, under its name in EntityTypes.
package net.minecraft.server.v1_7_R3;

import org.bukkit.Location;

public class Entity {
    public World world;
    public double locX, locY, locZ;
    public double motX, motY, motZ;
    public boolean dead;
    private final org.bukkit.entity.Entity bukkitEntity;

    public Entity(World world) {
        this.world = world;
        this.bukkitEntity = new org.bukkit.entity.Entity(new Location(world.getWorld(), 0, 0, 0)) {
            @Override
            public String toString() {
                return Entity.this.toString();
            }
        };
        // The server's constructor places every new entity at 0 0 0 through setPosition.
        setPosition(0, 0, 0);
    }

    public org.bukkit.entity.Entity getBukkitEntity() {
        return bukkitEntity;
    }

    public void setPosition(double x, double y, double z) {
        locX = x;
        locY = y;
        locZ = z;
        bukkitEntity.teleport(new Location(world.getWorld(), x, y, z));
    }

    /** One tick: the entity moves by its motion. */
    public void h() {
        setPosition(locX + motX, locY + motY, locZ + motZ);
    }

    public void die() {
        dead = true;
        world.removeEntity(this);
    }

    @Override
    public String toString() {
        String name = EntityTypes.b(this);
        return name != null ? name : getClass().getSimpleName();
    }
}
