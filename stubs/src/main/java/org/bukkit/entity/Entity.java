// Stand-in for the Bukkit server API: something with a place in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    protected Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }
}
