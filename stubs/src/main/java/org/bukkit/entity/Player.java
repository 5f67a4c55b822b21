// Stand-in for the Bukkit server API: an online player. Messages print as "[to name] text".
package org.bukkit.entity;

import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R3.CraftServer;

public class Player extends HumanEntity implements CommandSender {
    private boolean op;
    private boolean sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;

    public Player(String name, Location location, boolean op) {
        super(name, location);
        this.op = op;
    }

    public void sendMessage(String message) {
        ((CraftServer) Bukkit.getServer()).print("[to " + getName() + "] " + ChatColor.stripColor(message));
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String node) {
        return op;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    /** The client's view of the inventory is its own; the stand-in has no client to send it to. */
    public void updateInventory() {
    }

    /**
     * The first block along the player's line of sight, from the eyes, that is not transparent
     * (air, or the given type ids), within maxDistance blocks; else the block at that distance.
     */
    public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
        Location eye = getLocation();
        double yaw = Math.toRadians(eye.getYaw()), pitch = Math.toRadians(eye.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        Block block = null;
        for (double d = 0; d <= maxDistance; d += 0.1) {
            block = getWorld().getBlockAt((int) Math.floor(eye.getX() + dx * d), (int) Math.floor(eye.getY() + 1.62 + dy * d), (int) Math.floor(eye.getZ() + dz * d));
            boolean seeThrough = transparent == null ? block.getType() == Material.AIR : transparent.contains((byte) block.getTypeId());
            if (!seeThrough) {
                return block;
            }
        }
        return block;
    }
}
