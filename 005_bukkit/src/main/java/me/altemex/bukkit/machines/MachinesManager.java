/*
 * Owns the on-disk storage and crafting recipes for the machines. The constructor ensures the
 * machines folder and its two YAML files exist and registers the recipes. The load methods then
 * rebuild the plugin's lists from those files, and the save methods write the lists back. Each
 * machine is stored as one colon-separated string under a single key, holding the world name and
 * block coordinates, with the speed appended for timers.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

public class MachinesManager {

	private TekkitInspired plugin;
	/**
	 * Blocks a breaker leaves in place; this is a fixed-size list, so it cannot be added to at
	 * runtime.
	 */
	public List<Material> unbreakableBlocks = Arrays.asList(
		Material.OBSIDIAN,
		Material.BEDROCK,
		Material.BEACON
	);
	
	public MachinesManager(TekkitInspired plugin) {
		this.plugin = plugin;
		
		// Create files if they don't exist
		File machinesFolder = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator);
		machinesFolder.mkdir();
		File blockBreakersFile = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "block-breakers.yml");
		File timersFile = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "redstone-timers.yml");
		
		try {
			// Empty files are created so that loading finds a file on first start; an empty file
			// has no keys, so the load methods add nothing.
			if (!blockBreakersFile.exists()) blockBreakersFile.createNewFile();
			if (!timersFile.exists()) timersFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Add recipes
		this.addRecipes();
	}
	
	/**
	 * Add in crafting recipes
	 */
	
	private void addRecipes() {
		// Block breaker
		ItemStack blockBreaker = MachinesUtility.getBlockBreakerItemStack();
		ShapedRecipe blockBreakerRecipe = new ShapedRecipe(blockBreaker);
		// Rows top to bottom: cobblestone down both sides, with an iron pickaxe over a piston over
		// redstone in the middle column; the result is the named dispenser that isItemBlockBreaker
		// recognises.
		blockBreakerRecipe.shape("CIC", "CPC", "CRC");
		blockBreakerRecipe.setIngredient('C', Material.COBBLESTONE);
		blockBreakerRecipe.setIngredient('I', Material.IRON_PICKAXE);
		blockBreakerRecipe.setIngredient('P', Material.PISTON_BASE);
		blockBreakerRecipe.setIngredient('R', Material.REDSTONE);
		this.plugin.getServer().addRecipe(blockBreakerRecipe);
		
		// Redstone timer
		ItemStack timer = MachinesUtility.getRedstoneTimerItemStack();
		ShapedRecipe timerRecipe = new ShapedRecipe(timer);
		// Stone in the corners, redstone on the four edges and a comparator in the centre; the
		// result is the named repeater item.
		timerRecipe.shape("SWS", "WCW", "SWS");
		timerRecipe.setIngredient('S', Material.STONE);
		timerRecipe.setIngredient('W', Material.REDSTONE);
		timerRecipe.setIngredient('C', Material.REDSTONE_COMPARATOR);
		this.plugin.getServer().addRecipe(timerRecipe);
	}
	
	/**
	 * Block breaker functions
	 */
	
	public void loadBlockBreakers() {
		// Get file
		File blockBreakersFile = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "block-breakers.yml");
		YamlConfiguration blockBreakersConfig = YamlConfiguration.loadConfiguration(blockBreakersFile);
		
		// Loop through all of them
		if (blockBreakersConfig.contains("block-breakers")) {
			List<String> blockBreakersList = blockBreakersConfig.getStringList("block-breakers");
			
			for (String blockBreakerString : blockBreakersList) {
				// Expects world:x:y:z, so "world:10:64:-5" splits into four parts with coordinates
				// 10, 64 and -5.
				String[] split = blockBreakerString.split(":");
				try {
					// Integer block coordinates with zero yaw and pitch match Block.getLocation(),
					// which the location lookups compare with equals.
					Location location = new Location(this.plugin.getServer().getWorld(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]), Integer.parseInt(split[3]));
					BlockBreaker blockBreaker = new BlockBreaker(location);
					this.plugin.blockBreakers.add(blockBreaker);
				} catch (NumberFormatException e) {
					// A bad number skips only that entry; the rest still load.
					e.printStackTrace();
				}
			}
		}
	}
	
	public void saveBlockBreakers() {
		// Get file
		File blockBreakersFile = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "block-breakers.yml");
		// The file is read before writing so that keys other than block-breakers are kept; this
		// key is replaced wholesale.
		YamlConfiguration blockBreakersConfig = YamlConfiguration.loadConfiguration(blockBreakersFile);
		
		// Loop through all of them
		ArrayList<String> blockBreakersList = new ArrayList<String>();
		for (BlockBreaker blockBreaker : this.plugin.blockBreakers) {
			Location location = blockBreaker.getLocation();
			// Block coordinates, not exact ones, are written, which is what loading parses back
			// with parseInt.
			blockBreakersList.add(location.getWorld().getName() + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ());
		}
		blockBreakersConfig.set("block-breakers", blockBreakersList);
		try {
			blockBreakersConfig.save(blockBreakersFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Redstone timer functions
	 */
	
	public void loadRedstoneTimers() {
		// Get file
		File timersFile = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "redstone-timers.yml");
		YamlConfiguration timersConfig = YamlConfiguration.loadConfiguration(timersFile);
		
		// Loop through all of them
		if (timersConfig.contains("redstone-timers")) {
			List<String> timersList = timersConfig.getStringList("redstone-timers");
			
			for (String timerString : timersList) {
				String[] split = timerString.split(":");
				try {
					Location location = new Location(this.plugin.getServer().getWorld(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]), Integer.parseInt(split[3]));
					// Created at count 0 and speed 1; setTimerSpeed then cancels that first task
					// and schedules one with the saved speed.
					RedstoneTimer timer = new RedstoneTimer(this.plugin, location, 0);
					// The fifth field is the speed, so "world:10:64:-5:1.05" restores 1.05.
					timer.setTimerSpeed(Double.parseDouble(split[4]));
					this.plugin.redstoneTimers.add(timer);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void saveRedstoneTimers() {
		// Get file
		File timersFile = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "redstone-timers.yml");
		YamlConfiguration timersConfig = YamlConfiguration.loadConfiguration(timersFile);
		
		// Loop through all of them
		ArrayList<String> timersList = new ArrayList<String>();
		for (RedstoneTimer timer : this.plugin.redstoneTimers) {
			Location location = timer.getLocation();
			// Same layout as the block breakers plus a fifth field with the speed, written in
			// Double's string form such as 1.0.
			timersList.add(location.getWorld().getName() + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ() + ":" + timer.getTimerSpeed());
		}
		timersConfig.set("redstone-timers", timersList);
		try {
			timersConfig.save(timersFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
