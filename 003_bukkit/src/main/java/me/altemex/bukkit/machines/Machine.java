/*
 * Holds the plugin, block location and owner name shared by every machine, with hooks for
 * subclasses to override: getDrops, runMachine and removeMachine. breakMachine calls removeMachine
 * first, then drops the items getDrops lists, empties any container state and turns the block to
 * air.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class Machine {
    private TekkitInspired plugin;
    private Location location;
    private String ownerName;

    public Machine(TekkitInspired plugin, Location location, String ownerName) {
        this.plugin = plugin;
        this.location = location;
        this.ownerName = ownerName;
    }

    public TekkitInspired getPluginInstance() {
        return this.plugin;
    }

    public Location getLocation() {
        return this.location;
    }

    public Block getBlock() {
        return this.location.getBlock();
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public Player getOwner() {
        // Looks the owner up by name on the server, so this is null when no online player matches.
        return this.plugin.getServer().getPlayer(this.ownerName);
    }

    public World getWorld() {
        return this.location.getWorld();
    }

    public ArrayList<ItemStack> getDrops() {
        // The base machine drops nothing; subclasses return their own drops.
        ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
        return drops;
    }

    public void runMachine() {
    }

    public void removeMachine() {
    }

    public void breakMachine() {
        // removeMachine runs before anything is dropped, so a subclass can stop its work before
        // the block changes.
        removeMachine();
        for(ItemStack item : getDrops()) {
            getWorld().dropItem(getLocation(), item);
        }
        if(getBlock().getState() instanceof InventoryHolder) {
            InventoryHolder holder = (InventoryHolder)getBlock().getState();
            holder.getInventory().clear();
        }
        // Data is reset to 0 before the type is set to air, so the block is cleared completely.
        getBlock().setData((byte)0);
        getBlock().setType(Material.AIR);
    }

    public void createSaveFile(File file) {
        try {
            // Only creates an empty file when none exists; an exception is printed, not thrown.
            if(!file.exists()) {
                file.createNewFile();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
