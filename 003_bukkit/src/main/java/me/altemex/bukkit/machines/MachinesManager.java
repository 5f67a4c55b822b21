/*
 * Creates the plugin's machine data folders, registers a crafting recipe for each machine item,
 * and then moves placed machines between the plugin's in-memory lists and YAML files on disk. Each
 * machine type has a matching load and save method that share a folder under machines/ and a list
 * on the plugin. A load method reads every file in its folder, rebuilds the machine's block
 * location from a world name and integer coordinates, and constructs the machine with its owner.
 * It then restores any extra state, such as an inventory, speed, progress or quarry geometry, and
 * appends the machine to the plugin's list. A save method empties its folder and then calls
 * saveMachine on each listed machine, passing the machine's list index. Load methods only append
 * and never clear a list, so each one is meant to run once, after this constructor has made the
 * folders.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Holds no machine state of its own; every machine lives in a public list on the plugin, and these
 * methods only fill those lists or write them out.
 */
public class MachinesManager {
	
	/**
	 * Supplies the data folder, the server used for worlds, inventories and recipes, and the
	 * per-type machine lists that the load and save methods share.
	 */
	private TekkitInspired plugin;
	
	/**
	 * A fixed-size list from Arrays.asList: entries can be replaced, but calling add or remove
	 * throws UnsupportedOperationException.
	 */
	public List<Material> unbreakableBlocks = Arrays.asList(Material.OBSIDIAN, Material.BEDROCK, Material.BEACON);
	
	/**
	 * Makes the folders first and registers recipes second, so a server always gets the recipes
	 * even when folder creation fails.
	 */
	public MachinesManager(TekkitInspired plugin) {
		this.plugin = plugin;
		
		// Every path starts from the absolute data folder path, and each load/save pair below
		// rebuilds the same string; renaming a subfolder means changing it here and in both
		// methods of its pair.
		File machinesFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator);
		File miningWellsFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "mining-wells" + File.separator);
		File blockBreakersFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "block-breakers" + File.separator);
		File redstoneTimersFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "redstone-timers" + File.separator);
		File filtersFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "filters" + File.separator);
		File quarriesFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "quarries" + File.separator);
		File framesFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "frames" + File.separator);
		File motorsFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "motors" + File.separator);
		File deployersFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "deployers" + File.separator);
		File anchorsFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "anchors" + File.separator);
		File craftersFolder = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "crafters" + File.separator);
		
		// The parent must be made first, because File.mkdir creates only one level. machines/ is
		// made with mkdirs, so the data folder is made too on a first start. A false return for a
		// folder that already exists is expected and ignored.
		machinesFolder.mkdirs();
		miningWellsFolder.mkdir();
		blockBreakersFolder.mkdir();
		redstoneTimersFolder.mkdir();
		filtersFolder.mkdir();
		quarriesFolder.mkdir();
		framesFolder.mkdir();
		motorsFolder.mkdir();
		deployersFolder.mkdir();
		anchorsFolder.mkdir();
		craftersFolder.mkdir();
		
		try {
			if(machinesFolder.exists() == false) {
				machinesFolder.createNewFile();
			}
			if(miningWellsFolder.exists() == false) {
				miningWellsFolder.createNewFile();
			}
			if(blockBreakersFolder.exists() == false) {
				blockBreakersFolder.createNewFile();
			}
			if(redstoneTimersFolder.exists() == false) {
				redstoneTimersFolder.createNewFile();
			}
			if(filtersFolder.exists() == false) {
				filtersFolder.createNewFile();
			}
			if(quarriesFolder.exists() == false) {
				quarriesFolder.createNewFile();
			}
			if(framesFolder.exists() == false) {
				framesFolder.createNewFile();
			}
			if(motorsFolder.exists() == false) {
				motorsFolder.createNewFile();
			}
			if(deployersFolder.exists() == false) {
				deployersFolder.createNewFile();
			}
			if(anchorsFolder.exists() == false) {
				anchorsFolder.createNewFile();
			}
			if(craftersFolder.exists() == false) {
				craftersFolder.createNewFile();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// Any exception in the folder steps above is only printed, so recipe registration still
		// runs.
		this.addRecipes();
	}
	
	/**
	 * Builds one 3x3 shaped recipe per machine item from the MachinesUtility factory and adds it
	 * to the server. In every recipe, each letter used in a shape string is bound to a material
	 * with setIngredient, and a space stands for an empty grid cell.
	 */
	private void addRecipes() {
		//Block Breaker
		ItemStack blockBreaker = MachinesUtility.getBlockBreakerItemStack();
		ShapedRecipe blockBreakerRecipe = new ShapedRecipe(blockBreaker);
		// Each shape has three rows of three characters, read top to bottom; here, cobblestone
		// forms both side columns, and the middle column is pickaxe, piston and redstone from top
		// to bottom.
		blockBreakerRecipe.shape(new String[] {"CIC", "CPC", "CRC"});
		blockBreakerRecipe.setIngredient('C', Material.COBBLESTONE);
		blockBreakerRecipe.setIngredient('I', Material.IRON_PICKAXE);
		blockBreakerRecipe.setIngredient('P', Material.PISTON_BASE);
		blockBreakerRecipe.setIngredient('R', Material.REDSTONE);
		plugin.getServer().addRecipe(blockBreakerRecipe);
		
		//Redstone Timer
		ItemStack timer = MachinesUtility.getRedstoneTimerItemStack();
		ShapedRecipe timerRecipe = new ShapedRecipe(timer);
		timerRecipe.shape(new String[] {"SWS", "WCW", "SWS"});
		timerRecipe.setIngredient('S', Material.STONE);
		timerRecipe.setIngredient('W', Material.REDSTONE);
		timerRecipe.setIngredient('C', Material.REDSTONE_COMPARATOR);
		plugin.getServer().addRecipe(timerRecipe);
		
		//Mining Well
		ItemStack miningWell = MachinesUtility.getMiningWellItemStack();
		ShapedRecipe miningWellRecipe = new ShapedRecipe(miningWell);
		miningWellRecipe.shape(new String[] {"IRI", "IBI", "IPI"});
		miningWellRecipe.setIngredient('I', Material.IRON_INGOT);
		miningWellRecipe.setIngredient('R', Material.REDSTONE);
		miningWellRecipe.setIngredient('B', Material.IRON_BLOCK);
		miningWellRecipe.setIngredient('P', Material.IRON_PICKAXE);
		plugin.getServer().addRecipe(miningWellRecipe);
		
		//Mining Well Upgrade 1
		ItemStack miningWellUpgradeOne = MachinesUtility.getMiningWellUpgradeOneItemStack();
		ShapedRecipe miningWellUpgradeOneRecipe = new ShapedRecipe(miningWellUpgradeOne);
		// The three mining well upgrades share this stone and nether star layout and differ only
		// in the top-middle cell: iron ingot, then gold ingot, then diamond.
		miningWellUpgradeOneRecipe.shape(new String[] {"SIS", "SNS", "SSS"});
		miningWellUpgradeOneRecipe.setIngredient('S', Material.STONE);
		miningWellUpgradeOneRecipe.setIngredient('I', Material.IRON_INGOT);
		miningWellUpgradeOneRecipe.setIngredient('N', Material.NETHER_STAR);
		plugin.getServer().addRecipe(miningWellUpgradeOneRecipe);
		
		//Mining Well Upgrade 2
		ItemStack miningWellUpgradeTwo = MachinesUtility.getMiningWellUpgradeTwoItemStack();
		ShapedRecipe miningWellUpgradeTwoRecipe = new ShapedRecipe(miningWellUpgradeTwo);
		miningWellUpgradeTwoRecipe.shape(new String[] {"SGS", "SNS", "SSS"});
		miningWellUpgradeTwoRecipe.setIngredient('S', Material.STONE);
		miningWellUpgradeTwoRecipe.setIngredient('G', Material.GOLD_INGOT);
		miningWellUpgradeTwoRecipe.setIngredient('N', Material.NETHER_STAR);
		plugin.getServer().addRecipe(miningWellUpgradeTwoRecipe);
		
		//Mining Well Upgrade 3
		ItemStack miningWellUpgradeThree = MachinesUtility.getMiningWellUpgradeThreeItemStack();
		ShapedRecipe miningWellUpgradeThreeRecipe = new ShapedRecipe(miningWellUpgradeThree);
		miningWellUpgradeThreeRecipe.shape(new String[] {"SDS", "SNS", "SSS"});
		miningWellUpgradeThreeRecipe.setIngredient('S', Material.STONE);
		miningWellUpgradeThreeRecipe.setIngredient('D', Material.DIAMOND);
		miningWellUpgradeThreeRecipe.setIngredient('N', Material.NETHER_STAR);
		plugin.getServer().addRecipe(miningWellUpgradeThreeRecipe);
		
		//Filter
		ItemStack filter = MachinesUtility.getFilterItemStack();
		ShapedRecipe filterRecipe = new ShapedRecipe(filter);
		filterRecipe.shape(new String[] {"SSS", "GPG", "SES"});
		filterRecipe.setIngredient('S', Material.COBBLESTONE);
		filterRecipe.setIngredient('G', Material.GOLD_INGOT);
		filterRecipe.setIngredient('P', Material.PISTON_BASE);
		filterRecipe.setIngredient('E', Material.ENDER_PEARL);
		plugin.getServer().addRecipe(filterRecipe);
		
		//Quarry
		ItemStack quarry = MachinesUtility.getQuarryItemStack();
		ShapedRecipe quarryRecipe = new ShapedRecipe(quarry);
		quarryRecipe.shape(new String[] {"IRI", "GIG", "DPD"});
		quarryRecipe.setIngredient('I', Material.IRON_BLOCK);
		quarryRecipe.setIngredient('R', Material.REDSTONE);
		quarryRecipe.setIngredient('G', Material.GOLD_BLOCK);
		quarryRecipe.setIngredient('D', Material.DIAMOND_BLOCK);
		quarryRecipe.setIngredient('P', Material.DIAMOND_PICKAXE);
		plugin.getServer().addRecipe(quarryRecipe);
		
		//Quarry Upgrade 1
		ItemStack quarryUpgradeOne = MachinesUtility.getQuarryUpgradeOneItemStack();
		ShapedRecipe quarryUpgradeOneRecipe = new ShapedRecipe(quarryUpgradeOne);
		// The three quarry upgrades use the same "GIG/GNG/GGG" shape with glowstone and a gold
		// nugget; only the material bound to 'I' changes: iron ingot, gold ingot, then diamond.
		quarryUpgradeOneRecipe.shape(new String[] {"GIG", "GNG", "GGG"});
		quarryUpgradeOneRecipe.setIngredient('G', Material.GLOWSTONE);
		quarryUpgradeOneRecipe.setIngredient('I', Material.IRON_INGOT);
		quarryUpgradeOneRecipe.setIngredient('N', Material.GOLD_NUGGET);
		plugin.getServer().addRecipe(quarryUpgradeOneRecipe);

		//Quarry Upgrade 2
		ItemStack quarryUpgradeTwo = MachinesUtility.getQuarryUpgradeTwoItemStack();
		ShapedRecipe quarryUpgradeTwoRecipe = new ShapedRecipe(quarryUpgradeTwo);
		quarryUpgradeTwoRecipe.shape(new String[] {"GIG", "GNG", "GGG"});
		quarryUpgradeTwoRecipe.setIngredient('G', Material.GLOWSTONE);
		quarryUpgradeTwoRecipe.setIngredient('I', Material.GOLD_INGOT);
		quarryUpgradeTwoRecipe.setIngredient('N', Material.GOLD_NUGGET);
		plugin.getServer().addRecipe(quarryUpgradeTwoRecipe);
		
		//Quarry Upgrade 3
		ItemStack quarryUpgradeThree = MachinesUtility.getQuarryUpgradeThreeItemStack();
		ShapedRecipe quarryUpgradeThreeRecipe = new ShapedRecipe(quarryUpgradeThree);
		quarryUpgradeThreeRecipe.shape(new String[] {"GIG", "GNG", "GGG"});
		quarryUpgradeThreeRecipe.setIngredient('G', Material.GLOWSTONE);
		quarryUpgradeThreeRecipe.setIngredient('I', Material.DIAMOND);
		quarryUpgradeThreeRecipe.setIngredient('N', Material.GOLD_NUGGET);
		plugin.getServer().addRecipe(quarryUpgradeThreeRecipe);
		
		//Motor
		ItemStack motor = MachinesUtility.getMotorItemStack();
		ShapedRecipe motorRecipe = new ShapedRecipe(motor);
		motorRecipe.shape(new String[] {"III", "GRG", "IDI"});
		motorRecipe.setIngredient('I', Material.IRON_INGOT);
		motorRecipe.setIngredient('G', Material.GOLD_INGOT);
		motorRecipe.setIngredient('R', Material.REDSTONE_BLOCK);
		motorRecipe.setIngredient('D', Material.DIAMOND);
		plugin.getServer().addRecipe(motorRecipe);
		
		//Frame
		ItemStack frame = MachinesUtility.getFrameItemStack();
		ShapedRecipe frameRecipe = new ShapedRecipe(frame);
		frameRecipe.shape(new String[] {"SSS", "SGS", "SSS"});
		frameRecipe.setIngredient('S', Material.STICK);
		frameRecipe.setIngredient('G', Material.GOLD_INGOT);
		plugin.getServer().addRecipe(frameRecipe);
		
		//Deployer
		ItemStack deployer = MachinesUtility.getDeployerItemStack();
		ShapedRecipe deployerRecipe = new ShapedRecipe(deployer);
		deployerRecipe.shape(new String[] {"SCS", "SPS", "SRS"});
		deployerRecipe.setIngredient('S', Material.COBBLESTONE);
		deployerRecipe.setIngredient('C', Material.CHEST);
		deployerRecipe.setIngredient('P', Material.PISTON_BASE);
		deployerRecipe.setIngredient('R', Material.REDSTONE);
		plugin.getServer().addRecipe(deployerRecipe);
		
		//Jetpack
		ItemStack jetPack = MachinesUtility.getJetpackItemStack();
		ShapedRecipe jetpackRecipe = new ShapedRecipe(jetPack);
		// The bottom row "R R" leaves its centre cell empty, so that slot must be clear for the
		// recipe to match.
		jetpackRecipe.shape(new String[] {"ICI", "IBI", "R R"});
		jetpackRecipe.setIngredient('I', Material.IRON_INGOT);
		jetpackRecipe.setIngredient('C', Material.REDSTONE_COMPARATOR);
		jetpackRecipe.setIngredient('B', Material.BUCKET);
		jetpackRecipe.setIngredient('R', Material.REDSTONE);
		plugin.getServer().addRecipe(jetpackRecipe);
		
		//World Anchor
		ItemStack worldAnchor = MachinesUtility.getWorldAnchorItemStack();
		ShapedRecipe worldAnchorRecipe = new ShapedRecipe(worldAnchor);
		// The obsidian column down the middle uses a material that is also listed in
		// unbreakableBlocks.
		worldAnchorRecipe.shape(new String[] {"GOG", "DOD", "GOG"});
		worldAnchorRecipe.setIngredient('G', Material.GOLD_INGOT);
		worldAnchorRecipe.setIngredient('D', Material.DIAMOND);
		worldAnchorRecipe.setIngredient('O', Material.OBSIDIAN);
		plugin.getServer().addRecipe(worldAnchorRecipe);
		
		//Auto Crafter
		ItemStack crafter = MachinesUtility.getAutoCrafterItemStack();
		ShapedRecipe crafterRecipe = new ShapedRecipe(crafter);
		crafterRecipe.shape(new String[] {"WGW", "GBG", "WCW"});
		crafterRecipe.setIngredient('W', Material.WOOD);
		crafterRecipe.setIngredient('G', Material.GLASS);
		crafterRecipe.setIngredient('B', Material.WORKBENCH);
		crafterRecipe.setIngredient('C', Material.CHEST);
		plugin.getServer().addRecipe(crafterRecipe);
	}
	
	/**
	 * Loads one block breaker per file in block-breakers/, needing only the location and the
	 * owner.
	 */
	public void loadBlockBreakers() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "block-breakers" + File.separator);
		
		// listFiles is read from the folder made in the constructor; files are taken in whatever
		// order the file system returns, so list order after a load need not match the ids used
		// when saving.
		for(File file: directory.listFiles()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			try {
				// Bukkit returns null for a world name that is not loaded, and the Location is
				// then built with a null world rather than failing here.
				World world = plugin.getServer().getWorld(config.getString("location.worldName"));
				// The coordinates are stored as ints and widened to the doubles that Location
				// takes, so a machine always sits on whole block coordinates; any missing key
				// reads as 0.
				Location location = new Location(world, config.getInt("location.x"), config.getInt("location.y"), config.getInt("location.z"));
				MachineBlockBreaker blockBreaker = new MachineBlockBreaker(plugin, location, config.getString("owner"));
				plugin.blockBreakers.add(blockBreaker);
			} catch (Exception ex) {
				// The catch covers one file only: a bad file is reported by its exception message
				// and skipped, and the loop goes on to the next file.
				System.out.println(ex.getMessage());
			}
		}
	}
	
	/**
	 * Deleting every file first leaves the folder holding only what the saveMachine calls below
	 * write. For example, with three breakers saved earlier and two now, no file from the earlier
	 * third breaker can be picked up by the next load.
	 */
	public void saveBlockBreakers() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "block-breakers" + File.separator);

		for(File file: directory.listFiles()) {
			file.delete();
		}
		
		// Ids are the list positions 0 to size-1, handed out in order, so each save renumbers
		// machines to stay dense after removals.
		for(int id = 0; id < plugin.blockBreakers.size(); id++) {
			MachineBlockBreaker blockBreaker = plugin.blockBreakers.get(id);
			blockBreaker.saveMachine(id);
		}
	}
	
	/**
	 * Same load as block breakers, plus the timer speed.
	 */
	public void loadRedstoneTimers() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "redstone-timers" + File.separator);
		
		for(File file: directory.listFiles()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			try {
				World world = plugin.getServer().getWorld(config.getString("location.worldName"));
				Location location = new Location(world, config.getInt("location.x"), config.getInt("location.y"), config.getInt("location.z"));
				MachineRedstoneTimer redstoneTimer = new MachineRedstoneTimer(plugin, location, config.getString("owner"));
				// getDouble returns 0.0 when "speed" is missing, so an older file without a speed
				// still loads.
				redstoneTimer.setSpeed(config.getDouble("speed"));
				plugin.redstoneTimers.add(redstoneTimer);
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}
	
	/**
	 * Same clear-then-renumber save as block breakers, over the plugin's redstone timer list.
	 */
	public void saveRedstoneTimers() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "redstone-timers" + File.separator);

		for(File file: directory.listFiles()) {
			file.delete();
		}
		
		for(int id = 0; id < plugin.redstoneTimers.size(); id++) {
			MachineRedstoneTimer redstoneTimer = plugin.redstoneTimers.get(id);
			redstoneTimer.saveMachine(id);
		}
	}
	
	/**
	 * Rebuilds each mining well with a 9-slot inventory, its mining progress, its location and its
	 * owner.
	 */
	public void loadMiningWells() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "mining-wells" + File.separator);
		
		for(File file: directory.listFiles()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			try {
				// A null holder makes a free-standing inventory; the well receives it through
				// setInventory below rather than owning a block inventory.
				Inventory inventory = plugin.getServer().createInventory(null, 9, "Fuel & Upgrades for Mining Well");
				// The saved list maps position i to slot i. If the "inventory" key is missing,
				// getList returns null and content.size() throws, so the whole well is skipped by
				// the outer catch.
				List<?> content = config.getList("inventory");
				for(int i = 0; i < content.size(); i++) {
					// A list element that is not an ItemStack throws ClassCastException, which
					// also skips this well; a null element leaves its slot empty.
					ItemStack item = (ItemStack)content.get(i);
					if(item != null) {
						inventory.setItem(i, item);
					}
				}
				World world = plugin.getServer().getWorld(config.getString("location.worldName"));
				Location location = new Location(world, config.getInt("location.x"), config.getInt("location.y"), config.getInt("location.z"));
				MachineMiningWell miningWell = new MachineMiningWell(plugin, location, config.getString("owner"));
				// Progress is restored before the inventory is attached; a missing "progress" key
				// reads as 0.
				miningWell.setMiningProgress(config.getInt("progress"));
				miningWell.setInventory(inventory);
				plugin.miningWells.add(miningWell);
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}
	
	public void saveMiningWells() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "mining-wells" + File.separator);

		for(File file: directory.listFiles()) {
			file.delete();
		}
		
		for(int id = 0; id < plugin.miningWells.size(); id++) {
			MachineMiningWell miningWell = plugin.miningWells.get(id);
			miningWell.saveMachine(id);
		}
	}
	
	/**
	 * Loads filters exactly like mining wells, but with a 9-slot inventory titled "Filter" and no
	 * progress value.
	 */
	public void loadFilters() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "filters" + File.separator);
		
		for(File file: directory.listFiles()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			try {
				// Slot positions in the saved list line up with these 9 slots, in the same way as
				// in loadMiningWells.
				Inventory inventory = plugin.getServer().createInventory(null, 9, "Filter");
				List<?> content = config.getList("inventory");
				for(int i = 0; i < content.size(); i++) {
					ItemStack item = (ItemStack)content.get(i);
					if(item != null) {
						inventory.setItem(i, item);
					}
				}
				World world = plugin.getServer().getWorld(config.getString("location.worldName"));
				Location location = new Location(world, config.getInt("location.x"), config.getInt("location.y"), config.getInt("location.z"));
				MachineFilter filter = new MachineFilter(plugin, location, config.getString("owner"));
				filter.setInventory(inventory);
				plugin.filters.add(filter);
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}
	
	public void saveFilters() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "filters" + File.separator);

		for(File file: directory.listFiles()) {
			file.delete();
		}
		
		for(int id = 0; id < plugin.filters.size(); id++) {
			MachineFilter filter = plugin.filters.get(id);
			filter.saveMachine(id);
		}
	}
	
	/**
	 * Loads auto crafters with a 45-slot inventory, filled slot by slot from the saved list.
	 */
	public void loadAutoCrafters() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "crafters" + File.separator);
		
		for(File file: directory.listFiles()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			try {
				// The title ends with the value MachineAutoCrafter.machineCount has at this
				// moment, which is read before this file's crafter is constructed on a later line.
				Inventory inventory = plugin.getServer().createInventory(null, 45, "Auto Crafting Table | " + MachineAutoCrafter.machineCount);
				List<?> content = config.getList("inventory");
				for(int i = 0; i < content.size(); i++) {
					ItemStack item = (ItemStack)content.get(i);
					if(item != null) {
						inventory.setItem(i, item);
					}
				}
				World world = plugin.getServer().getWorld(config.getString("location.worldName"));
				Location location = new Location(world, config.getInt("location.x"), config.getInt("location.y"), config.getInt("location.z"));
				MachineAutoCrafter autoCrafter = new MachineAutoCrafter(plugin, location, config.getString("owner"));
				autoCrafter.setInventory(inventory);
				plugin.autoCrafters.add(autoCrafter);
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}
	
	public void saveAutoCrafters() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "crafters" + File.separator);

		for(File file: directory.listFiles()) {
			file.delete();
		}
		
		for(int id = 0; id < plugin.autoCrafters.size(); id++) {
			MachineAutoCrafter autoCrafter = plugin.autoCrafters.get(id);
			autoCrafter.saveMachine(id);
		}
	}
	
	/**
	 * Quarries restore the most state: an 18-slot inventory, the frame and arm block locations,
	 * the facing, the phase, the current position and the min/max bounds.
	 */
	public void loadQuarries() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "quarries" + File.separator);
		
		for(File file: directory.listFiles()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			try {
				// This inventory has 18 slots, twice the 9 used by the other machine types; saved
				// slot i goes to slot i, as in the other loaders.
				Inventory inventory = plugin.getServer().createInventory(null, 18, "Fuel & Upgrades for Quarry");
				List<?> content = config.getList("inventory");
				for(int i = 0; i < content.size(); i++) {
					ItemStack item = (ItemStack)content.get(i);
					if(item != null) {
						inventory.setItem(i, item);
					}
				}
				ArrayList<Location> frameBlocks = new ArrayList<>();
				// Each entry is a "world:x:y:z" string; getStringList returns an empty list when
				// the key is missing, so a quarry with no saved frame simply gets none.
				for(String block: config.getStringList("frame")) {
					try {
						// Example: "world:10:64:-5" splits into the world name "world" and the
						// block 10, 64, -5. A malformed entry is caught on its own, its stack
						// trace is printed, and only that block is dropped.
						String[] frame = block.split(":");
						Location loc = new Location(plugin.getServer().getWorld(frame[0]), Integer.parseInt(frame[1]), Integer.parseInt(frame[2]), Integer.parseInt(frame[3]));
						frameBlocks.add(loc);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				// The arm list uses the same "world:x:y:z" format and per-entry error handling as
				// the frame list.
				ArrayList<Location> armBlocks = new ArrayList<>();
				for(String block: config.getStringList("arm")) {
					try {
						String[] arm = block.split(":");
						Location loc = new Location(plugin.getServer().getWorld(arm[0]), Integer.parseInt(arm[1]), Integer.parseInt(arm[2]), Integer.parseInt(arm[3]));
						armBlocks.add(loc);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				World world = plugin.getServer().getWorld(config.getString("location.worldName"));
				Location location = new Location(world, config.getInt("location.x"), config.getInt("location.y"), config.getInt("location.z"));
				// BlockFace.valueOf needs an exact constant name such as "NORTH"; an unknown or
				// missing "face" throws, so the whole quarry is skipped.
				MachineQuarry quarry = new MachineQuarry(plugin, location, config.getString("owner"), BlockFace.valueOf(config.getString("face")));
				quarry.setPhase(config.getInt("phase"));
				quarry.setInventory(inventory);
				quarry.setArmBlocks(armBlocks);
				quarry.setFrameBlocks(frameBlocks);
				// redrawFrame runs only after both the arm and frame lists have been set on the
				// quarry.
				quarry.redrawFrame();
				// The digging position and the min/max bounds are written straight into public
				// fields after the redraw; missing keys read as 0.
				quarry.currentX = config.getInt("currentX");
				quarry.currentY = config.getInt("currentY");
				quarry.currentZ = config.getInt("currentZ");
				quarry.minX = config.getInt("minX");
				quarry.minY = config.getInt("minY");
				quarry.minZ = config.getInt("minZ");
				quarry.maxX = config.getInt("maxX");
				quarry.maxY = config.getInt("maxY");
				quarry.maxZ = config.getInt("maxZ");
				plugin.quarries.add(quarry);
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}
	
	public void saveQuarries() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "quarries" + File.separator);

		for(File file: directory.listFiles()) {
			file.delete();
		}
		
		for(int id = 0; id < plugin.quarries.size(); id++) {
			MachineQuarry quarry = plugin.quarries.get(id);
			quarry.saveMachine(id);
		}
	}
	
	/**
	 * Frames store only a location and an owner, so loading one is the same as loading a block
	 * breaker.
	 */
	public void loadFrames() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "frames" + File.separator);
		
		for(File file: directory.listFiles()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			try {
				World world = plugin.getServer().getWorld(config.getString("location.worldName"));
				Location location = new Location(world, config.getInt("location.x"), config.getInt("location.y"), config.getInt("location.z"));
				MachineFrame frame = new MachineFrame(plugin, location, config.getString("owner"));
				plugin.frames.add(frame);
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}
	
	public void saveFrames() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "frames" + File.separator);

		for(File file: directory.listFiles()) {
			file.delete();
		}
		
		for(int id = 0; id < plugin.frames.size(); id++) {
			MachineFrame frame = plugin.frames.get(id);
			frame.saveMachine(id);
		}
	}
	
	/**
	 * Loads world anchors from anchors/, each with a location and an owner only.
	 */
	public void loadWorldAnchors() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "anchors" + File.separator);
		
		for(File file: directory.listFiles()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			try {
				World world = plugin.getServer().getWorld(config.getString("location.worldName"));
				Location location = new Location(world, config.getInt("location.x"), config.getInt("location.y"), config.getInt("location.z"));
				MachineWorldAnchor anchor = new MachineWorldAnchor(plugin, location, config.getString("owner"));
				plugin.anchors.add(anchor);
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}
	
	/**
	 * Uses the same clear-then-renumber scheme as the other save methods, but also prints to
	 * standard output.
	 */
	public void saveWorldAnchors() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "anchors" + File.separator);

		for(File file: directory.listFiles()) {
			file.delete();
		}
		
		for(int id = 0; id < plugin.anchors.size(); id++) {
			MachineWorldAnchor anchor = plugin.anchors.get(id);
			anchor.saveMachine(id);
			// Prints each id as it is saved, followed by a single "Saving anchors" line once the
			// loop ends.
			System.out.println(id);
		}
		System.out.println("Saving anchors");
	}
	
	/**
	 * Loads motors with a location and an owner only, the same as frames and block breakers.
	 */
	public void loadMotors() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "motors" + File.separator);
		
		for(File file: directory.listFiles()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			try {
				World world = plugin.getServer().getWorld(config.getString("location.worldName"));
				Location location = new Location(world, config.getInt("location.x"), config.getInt("location.y"), config.getInt("location.z"));
				MachineMotor motor = new MachineMotor(plugin, location, config.getString("owner"));
				plugin.motors.add(motor);
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}
	
	public void saveMotors() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "motors" + File.separator);

		for(File file: directory.listFiles()) {
			file.delete();
		}
		
		for(int id = 0; id < plugin.motors.size(); id++) {
			MachineMotor motor = plugin.motors.get(id);
			motor.saveMachine(id);
		}
	}
	
	/**
	 * Loads deployers with a 9-slot inventory restored slot by slot, the same way filters are
	 * loaded.
	 */
	public void loadDeployers() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "deployers" + File.separator);
		
		for(File file: directory.listFiles()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			try {
				// The inventory is filled completely before the deployer exists, and is then
				// attached through setInventory.
				Inventory inventory = plugin.getServer().createInventory(null, 9, "Deployer");
				List<?> content = config.getList("inventory");
				for(int i = 0; i < content.size(); i++) {
					ItemStack item = (ItemStack)content.get(i);
					if(item != null) {
						inventory.setItem(i, item);
					}
				}
				World world = plugin.getServer().getWorld(config.getString("location.worldName"));
				Location location = new Location(world, config.getInt("location.x"), config.getInt("location.y"), config.getInt("location.z"));
				MachineDeployer deployer = new MachineDeployer(plugin, location, config.getString("owner"));
				deployer.setInventory(inventory);
				plugin.deployers.add(deployer);
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}
	
	public void saveDeployers() {
		File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "deployers" + File.separator);

		for(File file: directory.listFiles()) {
			file.delete();
		}
		
		for(int id = 0; id < plugin.deployers.size(); id++) {
			MachineDeployer deployer = plugin.deployers.get(id);
			deployer.saveMachine(id);
		}
	}
}
