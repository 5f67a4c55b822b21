// Stand-in for the Bukkit server API: a place in a world.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public Block getBlock() {
        return world.getBlockAt(this);
    }

    public Chunk getChunk() {
        return new Chunk(world, getBlockX() >> 4, getBlockZ() >> 4);
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    /** Moves this location, and returns it. */
    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    /**
     * Unlike Bukkit, which throws IllegalArgumentException when the other location is in a
     * different world, this stub adds the coordinates whatever the worlds are.
     */
    public Location add(Location other) {
        return add(other.x, other.y, other.z);
    }

    public Location add(Vector vector) {
        return add(vector.getX(), vector.getY(), vector.getZ());
    }

    public Location subtract(double x, double y, double z) {
        return add(-x, -y, -z);
    }

    public Location subtract(Vector vector) {
        return add(-vector.getX(), -vector.getY(), -vector.getZ());
    }

    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location)) {
            return false;
        }
        Location l = (Location) o;
        return world == l.world && x == l.x && y == l.y && z == l.z && yaw == l.yaw && pitch == l.pitch;
    }

    @Override
    public int hashCode() {
        int hash = world == null ? 0 : world.getName().hashCode();
        hash = 19 * hash + Double.hashCode(x);
        hash = 19 * hash + Double.hashCode(y);
        hash = 19 * hash + Double.hashCode(z);
        return 19 * hash + Float.hashCode(yaw) * 7 + Float.hashCode(pitch);
    }

    @Override
    public String toString() {
        // This stub gives the world's name and the coordinates separated by spaces, as in "world
        // 1.5 64.0 -3.0", where Bukkit prints Location{world=...,x=...,...}.
        return world + " " + x + " " + y + " " + z;
    }
}
