// Stand-in for the Bukkit server API: something with a place in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * Teleport here always returns true; in Bukkit it returns false when the move is refused.
 */
public class Entity {
    protected Location location;
    private Vector velocity = new Vector(0, 0, 0);

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Vector getVelocity() {
        return new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    public void setVelocity(Vector velocity) {
        this.velocity = new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }
}
