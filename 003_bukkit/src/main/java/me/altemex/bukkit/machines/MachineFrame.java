/*
 * Frame machine that keeps only its location and owner: removal unregisters it from the plugin's
 * frame list, breaking it yields one frame item, and saveMachine writes world, block coordinates
 * and owner.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class MachineFrame extends Machine {
	public MachineFrame(TekkitInspired plugin, Location location, String ownerName) {
		super(plugin, location, ownerName);
	}

	@Override
	public void removeMachine() {
		getPluginInstance().frames.remove(this);
	}

	@Override
	public ArrayList<ItemStack> getDrops() {
		ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
		drops.add(MachinesUtility.getFrameItemStack());
		return drops;
	}

	public void saveMachine(int id) {
		// Stored at machines/frames/frame-<id>.yml under the data folder; no inventory is written,
		// and a failed save is only printed.
		File file = new File(getPluginInstance().getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "frames" + File.separator + "frame-" + id + ".yml");
		this.createSaveFile(file);
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		config.set("location.worldName", getWorld().getName());
		config.set("location.x", getLocation().getBlockX());
		config.set("location.y", getLocation().getBlockY());
		config.set("location.z", getLocation().getBlockZ());
		config.set("owner", this.getOwnerName());
		try {
			config.save(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
