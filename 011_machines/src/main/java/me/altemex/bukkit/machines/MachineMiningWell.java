package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import me.altemex.bukkit.ConfigManager;
import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Furnace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Digs straight down under itself, one block per timer run while fuelled. It lines the shaft with
 * cobblestone walls and sends drops through pipes starting at the block above the well.
 */
public class MachineMiningWell extends Machine implements Runnable {
	
	// This timer value will store the timer that we began
	// This allows us to turn it off and on as we please
	private int timer;
	
	// The speed at which items are mined
	private double speed;
	
	// The depth at which this mining well has mined
	private int miningProgress;
	
	// The inventory which we store our fuels and upgrades
	private Inventory inventory = getPluginInstance().getServer().createInventory(null, 9, "Fuel & Upgrades for Mining Well");
	
	// Is the mining well being fueled yet?
	private boolean isBeingFueled;
	
	// The last time we used a fuel item
	private long lastFuelUse = System.currentTimeMillis();
	
	// The last fuel item we used
	private Material lastFuelItem;
	
	// Durabilities for fuels
	// Set them to the config's default values
	private static final long COAL_DURABILITY = ConfigManager.defaultCoalDurability;
	/**
	 * Like the coal value above, these are read once when the class is initialised, so later
	 * changes to the ConfigManager defaults do not reach them. They are compared with millisecond
	 * differences.
	 */
	private static final long CHARCOAL_DURABILITY = ConfigManager.defaultCharcoalDurability;
	private static final long LAVA_DURABILITY = ConfigManager.defaultLavaBucketDurability;

	/**
	 * Instance a new Mining Well
	 * @param plugin Instance of the plugin
	 * @param location The location of the machine
	 * @param ownerName The name of the owner of the machine
	 */
	public MachineMiningWell(TekkitInspired plugin, Location location, String ownerName) {
		super(plugin, location, ownerName);
		
		// Calculate the speed of the mining well
		calculateSpeed();
		
		// Start up a timer
		this.timer = getPluginInstance().getServer().getScheduler().scheduleSyncRepeatingTask(getPluginInstance(), this, (long) (20 * speed), (long) (20 * speed));
	}
	
	/**
	 * Check if the mining well has upgrades and calculate the
	 * speed based on upgrades
	 */
	private void calculateSpeed() {
		// Reset the speed to the default one
		this.speed = ConfigManager.defaultMiningWellSpeed;
		
		// Get the base for our calculations
		// Each upgrade tier cuts another quarter off our speed
		double fraction = this.speed / 4d;
		
		// Create a temporary double to store our current
		// speed so we know if we changed anything yet
		double baseSpeed = this.speed;
		
		// Check for upgrade tier one
		if (hasUpgradeOne()) {
			// Modify the speed
			speed = baseSpeed - fraction;
		}
		
		// Check for tier two
		if (hasUpgradeTwo()) {
			// modify the speed
			speed = baseSpeed - (fraction * 2d);
		}
		
		// Each tier is subtracted from the unchanged base, so the highest installed tier wins
		// instead of the tiers adding up. With a base of 4 s the fraction is 1 s, so tier three
		// gives 1 s, or 20 ticks, whether or not the other tiers are present.
		if (hasUpgradeThree()) {
			speed = baseSpeed - (fraction * 3d);
		}
		
		// If we changed the speed, restart the timer so things
		// don't get messed up
		if (speed != baseSpeed) {
			// With any upgrade installed, the speed always differs from the base. Each call then
			// reschedules the task, and the next run is a full period away.
			restartTimer();
		}
	}
	
	/**
	 * Start or restart our timer
	 */
	public void restartTimer() {
		// Clear any timer we might have running
		getPluginInstance().getServer().getScheduler().cancelTask(this.timer);
		// Start a new one
		// The scheduler works in ticks (20 per second), so lets
		// multiply speed by 20.
		this.timer = getPluginInstance().getServer().getScheduler().scheduleSyncRepeatingTask(getPluginInstance(), this, (long) (20 * speed), (long) (20 * speed));
	}
	
	/**
	 * Stop our current timer
	 */
	public void stopTimer() {
		getPluginInstance().getServer().getScheduler().cancelTask(this.timer);
	}
	
	/**
	 * Set the mining speed of the Mining Well
	 * Use Carefully!
	 * A smaller value is faster because then tick cycle
	 * will run faster.
	 * @param speed Seconds between tick cycle
	 */
	public void setSpeed(double speed) {
		// This does not reschedule the timer. The next calculateSpeed, which runs at the end of
		// every run, resets the speed from the config and the upgrades.
		this.speed = speed;
	}
	
	/**
	 * Get the speed at which we mine
	 * @return Double
	 */
	public double getSpeed() {
		return this.speed;
	}
	
	/**
	 * Set the amount of mining progress
	 * This is used so we know far below the
	 * ground we are.
	 * <b>Use Carefully!</b>
	 * @param miningProgress
	 */
	public void setMiningProgress(int miningProgress) {
		// Changing this moves the next target, since the well mines at y - progress - 1.
		this.miningProgress = miningProgress;
	}
	
	/**
	 * Get the progress in mining
	 * This is how far deep we've gone
	 * @return Integer
	 */
	public int getMiningProgress() {
		return this.miningProgress;
	}
	
	/**
	 * Get the inventory this machine has to offer.
	 * It contains all of our upgrades and fuel items.
	 * @return Inventory
	 */
	public Inventory getInventory() {
		return this.inventory;
	}
	
	/**
	 * Attempt to change this machine's inventory
	 * This function is here but don't abuse it or
	 * you can lose all the items/fuel/upgrades the
	 * mining well has
	 * @param inventory Inventory that we're switching to
	 */
	public void setInventory(Inventory inventory) {
		// Replacing the inventory drops the old one, so its fuel and upgrades no longer count for
		// running, drops or saving.
		this.inventory = inventory;
	}
	
	/**
	 * Check if this mining well has upgrade 1 installed
	 * @return Boolean
	 */
	private boolean hasUpgradeOne() {
		// Get the inventory and loop it's contents
		for (ItemStack item : getInventory()) {
			// Is the item null?
			if (item == null) continue;
			// Is the item the upgrade item stack?
			if (item.isSimilar(MachinesUtility.getMiningWellUpgradeOneItemStack())) {
				// isSimilar compares type, durability and meta but not the amount, so a stack of
				// several upgrade items counts as well.
				return true;
			}
		}
		// It was not found!
		return false;
	}
	
	/**
	 * Check if this mining well has upgrade 2 installed
	 * @return Boolean
	 */
	private boolean hasUpgradeTwo() {
		// Get the inventory and loop it's contents
		for (ItemStack item : getInventory()) {
			// Is the item null?
			if (item == null) continue;
			// Is the item the upgrade item stack?
			if (item.isSimilar(MachinesUtility.getMiningWellUpgradeTwoItemStack())) {
				return true;
			}
		}
		// It was not found!
		return false;
	}
	
	/**
	 * Check if this mining well has upgrade 3 installed
	 * @return Boolean
	 */
	private boolean hasUpgradeThree() {
		// Get the inventory and loop it's contents
		for (ItemStack item : getInventory()) {
			// Is the item null?
			if (item == null) continue;
			// Is the item the upgrade item stack?
			if (item.isSimilar(MachinesUtility.getMiningWellUpgradeThreeItemStack())) {
				return true;
			}
		}
		// It was not found!
		return false;
	}
	
	/**
	 * Override this so we can do special stuff
	 * like stop the timer!
	 */
	@Override
	public void removeMachine() {
		// Stop the timer
		stopTimer();
		
		// Remove the mining well from the plugin's list
		getPluginInstance().miningWells.remove(this);
	}
	
	/**
	 * Run by our timer.
	 */
	@Override
	public void run() {
		// The repeating sync task calls this on the main server thread.
		runMachine();
	}
	
	/**
	 * Get a list of all the machines drops
	 * @return ArrayList (ItemStack)
	 */
	@Override
	public ArrayList<ItemStack> getDrops() {
		ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
		
		// Fuel and upgrade items come first, followed by the well itself.
		for (ItemStack item : getInventory()) {
			if (item == null) continue;
			drops.add(item);
		}
		
		drops.add(MachinesUtility.getMiningWellItemStack());
		return drops;
	}
	
	/**
	 * This is where all of our actions will take place
	 * this function is also our timer function.
	 */
	@Override
	public void runMachine() {
		// Only the duration for the last fuel type is checked. Once that fuel has run out, the
		// block below takes another fuel item in the same run.
		if (isBeingFueled) {
			if (lastFuelItem == Material.COAL) {
				if (System.currentTimeMillis() - lastFuelUse >= COAL_DURABILITY) {
					isBeingFueled = false;
				}
			} else if (lastFuelItem == Material.LAVA) {
				if (System.currentTimeMillis() - lastFuelUse >= LAVA_DURABILITY) {
					isBeingFueled = false;
				}
			} else if (lastFuelItem == Material.COAL_ORE) {
				if (System.currentTimeMillis() - lastFuelUse >= CHARCOAL_DURABILITY) {
					isBeingFueled = false;
				}
			}
		}
		
		// Mine well is not being fueled
		if (!isBeingFueled) {
			// Create dummy items so we can search in our inventory for those types
			ItemStack coal = new ItemStack(Material.COAL, 1);
			// Durability 0 is plain coal and 1 is charcoal. containsAtLeast and removeItem compare
			// data, so the two stacks are told apart.
			coal.setDurability((short)0);
			ItemStack charcoal = new ItemStack(Material.COAL, 1);
			charcoal.setDurability((short)1);
			ItemStack lavaBucket = new ItemStack(Material.LAVA_BUCKET, 1);
			
			// If there is a normal coal in here
			if (getInventory().containsAtLeast(coal, 1)) {
				// One item is burned per fuel period, in priority order coal, then charcoal, then
				// lava bucket. A lava bucket is removed whole, with no empty bucket left behind.
				getInventory().removeItem(new ItemStack[]{ coal });
				lastFuelItem = Material.COAL;
				lastFuelUse = System.currentTimeMillis();
				isBeingFueled = true;
			
			// If there's charcoal
			} else if (getInventory().containsAtLeast(charcoal, 1)) {
				getInventory().removeItem(new ItemStack[]{ charcoal });
				lastFuelItem = Material.COAL_ORE;
				lastFuelUse = System.currentTimeMillis();
				isBeingFueled = true;
			
			// If there's a lava bucket
			} else if (getInventory().containsAtLeast(lavaBucket, 1)) {
				getInventory().removeItem(new ItemStack[]{ lavaBucket });
				lastFuelItem = Material.LAVA;
				lastFuelUse = System.currentTimeMillis();
				isBeingFueled = true;
			}
		}
		
		if (isBeingFueled) {
			// The target is progress + 1 blocks below the well, e.g. a well at y 64 with progress
			// 3 mines y 60.
			Block block = new Location(getWorld(), getLocation().getBlockX(), getLocation().getBlockY() - this.miningProgress - 1, getLocation().getBlockZ()).getBlock();
			// Is the body of the well empty?
			for (int i = getLocation().getBlockY() - 1; i > block.getY(); i--) {
				// Create a block with the same X,Y,Z for each y level
				Block b = new Location(getWorld(), block.getX(), i, block.getZ()).getBlock();
				// A gap in the shaft is filled with a wall and the run ends without mining or
				// advancing progress. The fuel time keeps running meanwhile.
				if (b.getType() == Material.AIR) {
					b.setType(Material.COBBLE_WALL);
					calculateSpeed();
					return;
				}
			}
			
			// We can't break bedrock!
			if (block.getType() == Material.BEDROCK) {
				// At bedrock, progress stops but fuel is still checked and burned on every run.
				calculateSpeed();
				return;
			}
			
			// The block above the mining well
			Block topBlock = new Location(block.getWorld(), block.getX(), (getLocation().getBlockY() + 1), block.getZ()).getBlock();
			
			// Create an array list of the drops from this block
			Collection<ItemStack> drops = new ArrayList<ItemStack>();
			
			// Check if the block is part of another machine.
			Machine machine = MachinesUtility.getMachine(block, getPluginInstance());
			
			// If the machine exists get it's drops and remove it!
			// Otherwise get the block's drops
			if (machine != null) {
				// The drops are read before removeMachine unregisters the machine.
				drops.addAll(machine.getDrops());
				machine.removeMachine();
			} else {
				drops.addAll(block.getDrops());
			}
			
			// For each drop
			for (ItemStack itemDrop : drops) {
				// Get the end point of the pipes if there is any connected to us
				Block finalBlock = MachinesUtility.getPipesEndBlock(getPluginInstance(), topBlock, getBlock(), itemDrop);
				// If we don't have any end-point block that container the item
				if (finalBlock == null) {
					// Drop the item naturally
					block.getWorld().dropItemNaturally(getLocation(), itemDrop);
				} else {
					Material type = finalBlock.getType();
					
					// Check to see if the block is a chest or trapped chest
					if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
						// Add the loot to the chest
						Chest chest = (Chest)finalBlock.getState();
						chest.getInventory().addItem(new ItemStack[]{ itemDrop });
					
					// If it's a furnace
					} else if (type == Material.FURNACE || type == Material.BURNING_FURNACE) {
						// Add the item to the furnace in its respected slot
						Furnace furnace = (Furnace)finalBlock.getState();
						// Check if the item is fuel that the fuel slot takes: the slot is empty, or
						// holds the same item with room for the whole drop
						if (MachinesUtility.isFuel(itemDrop) && MachinesUtility.canFurnaceSlotTake(furnace.getInventory().getFuel(), itemDrop)) {
							// If it is, add the fuel stack to up
							ItemStack newItem = furnace.getInventory().getFuel();
							if (newItem != null) {
								// The amounts are summed into the existing slot stack, e.g. 3 + 5
								// gives 8.
								newItem.setAmount(newItem.getAmount() + itemDrop.getAmount());
							} else {
								newItem = itemDrop;
							}
							furnace.getInventory().setFuel(newItem);
						// Check if it's cookable
						} else if (MachinesUtility.isCookable(itemDrop)) {
							// If it is, add the loot to the cooking slot
							ItemStack newItem = furnace.getInventory().getSmelting();
							if (newItem != null) {
								newItem.setAmount(newItem.getAmount() + itemDrop.getAmount());
							} else {
								newItem = itemDrop;
							}
							furnace.getInventory().setSmelting(newItem);
						}
					} else {
						// Check if it's connected to another mining well
						MachineMiningWell miningWell = MachinesUtility.getMiningWell(finalBlock, getPluginInstance());
						if (miningWell != null) {
							// Add it to the mining well
							miningWell.getInventory().addItem(new ItemStack[]{ itemDrop });
						}
						
						// Check if it's connected to a quarry
						MachineQuarry quarry = MachinesUtility.getQuarry(finalBlock, getPluginInstance());
						if (quarry != null) {
							// Add it to the quarry
							quarry.getInventory().addItem(new ItemStack[]{ itemDrop });
						}
					}
				}
			}
			
			// Show some smoke! It's cool :P
			getWorld().playEffect(getLocation(), Effect.SMOKE, 4);
			
			// Update the progress
			this.miningProgress++;
			
			// Get the quarry, If any, and break it
			MachineQuarry quarry = MachinesUtility.getQuarry(block, getPluginInstance());
			if (quarry != null) {
				// A quarry at the target is broken through its own method instead of being
				// replaced by a wall.
				quarry.breakMachine();
			} else {
				// Otherwise just replace the block with cobblestone wall
				block.setType(Material.COBBLE_WALL);
			}
		}
		// Recalculate our speed
		calculateSpeed();
	}
	
	/**
	 * Save our machine to file!
	 */
	public void saveMachine(int id) {
		// For id 3 this is machines/mining-wells/mining-well-3.yml under the plugin data folder.
		File file = new File(getPluginInstance().getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "mining-wells" + File.separator + "mining-well-" + id + ".yml");
		createSaveFile(file);
		
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		
		config.set("location.worldName", getWorld().getName());
		config.set("location.x", getLocation().getBlockX());
		config.set("location.y", getLocation().getBlockY());
		config.set("location.z", getLocation().getBlockZ());
		config.set("owner", getOwnerName());
		// The depth is stored together with the full inventory contents, empty slots included.
		config.set("progress", miningProgress);
		config.set("inventory", getInventory().getContents());
		
		try {
			config.save(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
