/*
 * A world anchor with no behaviour of its own in this class. It only unregisters itself from the
 * plugin's anchors list, drops a single anchor item when removed, and saves its world name, block
 * coordinates and owner. The save goes to machines/anchors/anchor-<id>.yml under the plugin data
 * folder.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class MachineWorldAnchor extends Machine {

    public MachineWorldAnchor(TekkitInspired _plugin, Location _location, String _owner) {
        super(_plugin, _location, _owner);
    }

    public void removeMachine() {

        getPluginInstance().anchors.remove(this);
    }

    public ArrayList<ItemStack> getDrops() {
        ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
        drops.add(MachinesUtility.getWorldAnchorItemStack());
        return drops;
    }

    /**
     * Uses the same location and owner keys as the other machines, and a failed save is only
     * printed.
     */
    public void saveMachine(int id) {
        File file = new File(getPluginInstance().getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "anchors" + File.separator + "anchor-" + id + ".yml");
        createSaveFile(file);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("location.worldName", getWorld().getName());
        config.set("location.x", getLocation().getBlockX());
        config.set("location.y", getLocation().getBlockY());
        config.set("location.z", getLocation().getBlockZ());
        config.set("owner", getOwnerName());
        try {
            config.save(file);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


}
