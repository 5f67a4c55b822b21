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
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class MachineMiningWell extends Machine implements Runnable {
    private Inventory inventory = getPluginInstance().getServer().createInventory(null, 9, "Fuel & Upgrades for Mining Well");
    //The speed of the timer
    private double speed = ConfigManager.defaultMiningWellSpeed;
    //The timer number
    private int timer;
    //How many blocks below the mining well have been mined so far.
    private int miningProgress;
    private boolean isBeingFueled;
    private long lastFuelUse = System.currentTimeMillis();
    private Material lastFuelItem;

    /**
     * These are read once, when the class is first loaded. Changing the config values later does
     * not affect wells.
     */
    private static final long COAL_DURABILITY = ConfigManager.defaultCoalDurability;
    private static final long CHARCOAL_DURABILITY = ConfigManager.defaultCharcoalDurability;
    private static final long LAVA_DURABILITY = ConfigManager.defaultLavaBucketDurability;

    public MachineMiningWell(TekkitInspired plugin, Location location, String ownerName) {
        super(plugin, location, ownerName);
        calculateSpeed();
        // Period and delay are in server ticks at 20 per second, so a speed of 2.0 seconds gives
        // 40 ticks; the cast truncates, so 0.33 gives 6 ticks.
        timer = getPluginInstance().getServer().getScheduler().scheduleSyncRepeatingTask(getPluginInstance(), this, (long) (20.0 * speed), (long) (20.0 * speed));
    }

    private void calculateSpeed() {
        double previousSpeed = speed;
        speed = ConfigManager.defaultMiningWellSpeed;
        double fraction = speed / 4.0;
        double baseSpeed = speed;
        // Upgrades replace rather than stack, and the highest one present wins. With a base of 4.0
        // the fraction is 1.0, so upgrade one gives 3.0, two gives 2.0 and three gives 1.0.
        if (hasUpgradeOne()) {
            speed = baseSpeed - fraction;
        }
        if (hasUpgradeTwo()) {
            speed = baseSpeed - (fraction * 2.0);
        }
        if (hasUpgradeThree()) {
            speed = baseSpeed - (fraction * 3.0);
        }
        // The comparison is against the previous speed, the period currently scheduled, so the
        // timer restarts when an upgrade is added or removed. In the constructor the inventory is
        // new and empty, so no restart happens before the timer is assigned.
        if (speed != previousSpeed) {
            restartTimer();
        }
    }

    public void restartTimer() {
        getPluginInstance().getServer().getScheduler().cancelTask(timer);
        timer = getPluginInstance().getServer().getScheduler().scheduleSyncRepeatingTask(getPluginInstance(), this, (long) (20.0 * speed), (long) (20.0 * speed));
    }

    public void stopTimer() {
        getPluginInstance().getServer().getScheduler().cancelTask(timer);
    }

    public void setSpeed(double speed) {
        // This does not reschedule the timer, and the next calculateSpeed overwrites the value.
        this.speed = speed;
    }

    public double getSpeed() {
        return speed;
    }

    public void setMiningProgress(int miningProgress) {
        this.miningProgress = miningProgress;
    }

    public int getMiningProgress() {
        return miningProgress;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    private boolean hasUpgradeOne() {
        for (ItemStack item : getInventory()) {
            // Bukkit's ItemStack.equals also compares the amount, so an upgrade item counts only
            // as a single-item stack.
            if ((item != null) && item.equals(MachinesUtility.getMiningWellUpgradeOneItemStack())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasUpgradeTwo() {
        for (ItemStack item : getInventory()) {
            if ((item != null) && item.equals(MachinesUtility.getMiningWellUpgradeTwoItemStack())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasUpgradeThree() {
        for (ItemStack item : getInventory()) {
            if ((item != null) && item.equals(MachinesUtility.getMiningWellUpgradeThreeItemStack())) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Stops the timer and removes this object from the mining well collection
	 */
	@Override
	public void removeMachine() {
		stopTimer();
		getPluginInstance().miningWells.remove(this);
	}

	/**
	 * Running as the timer task to run this object
	 */
	@Override
	public void run() {
		runMachine();
	}

	/**
     * @return an ArrayList of ItemStacks containing the items dropped by this object
     */
    @Override
    public ArrayList<ItemStack> getDrops() {
        // The well's inventory contents come first, followed by the well item itself.
        ArrayList<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : getInventory()) {
            if (item == null) {
                continue;
            }
            drops.add(item);
        }
        drops.add(MachinesUtility.getMiningWellItemStack());
        return drops;
    }

	/**
	 * Runs the main logic for this object
	 */
	@Override
	public void runMachine() {
        //Check whether the current fuel has run out
        if (isBeingFueled) {
            if (lastFuelItem == Material.COAL) {
                // Durations are wall-clock milliseconds since the fuel was taken, not ticks. While
                // lastFuelItem is still null, isBeingFueled is false, so this block is skipped.
                if ((System.currentTimeMillis() - lastFuelUse) >= COAL_DURABILITY) {
                    isBeingFueled = false;
                }
            } else if (lastFuelItem == Material.LAVA) {
                if ((System.currentTimeMillis() - lastFuelUse) >= LAVA_DURABILITY) {
                    isBeingFueled = false;
                }
            } else if (lastFuelItem == Material.COAL_ORE) {
                // Charcoal shares Material.COAL with coal and differs only by durability 1.
                // COAL_ORE is used as its marker so its own duration can be applied.
                if ((System.currentTimeMillis() - lastFuelUse) >= CHARCOAL_DURABILITY) {
                    isBeingFueled = false;
                }
            }
        }
        //Consume new fuel; COAL_ORE marks charcoal as the last fuel
        if (!isBeingFueled) {
            ItemStack coal = new ItemStack(Material.COAL, 1);
            coal.setDurability((short) 0);
            ItemStack charcoal = new ItemStack(Material.COAL, 1);
            charcoal.setDurability((short) 1);
            ItemStack lavaBucket = new ItemStack(Material.LAVA_BUCKET, 1);
            // Fuel is taken in a fixed order: coal, then charcoal, then a lava bucket, one item
            // per refuel.
            if (getInventory().containsAtLeast(coal, 1)) {
                getInventory().removeItem(coal);
                lastFuelItem = coal.getType();
                lastFuelUse = System.currentTimeMillis();
                isBeingFueled = true;
            } else if (getInventory().containsAtLeast(charcoal, 1)) {
                getInventory().removeItem(charcoal);
                lastFuelItem = Material.COAL_ORE;
                lastFuelUse = System.currentTimeMillis();
                isBeingFueled = true;
            } else if (getInventory().containsAtLeast(lavaBucket, 1)) {
                getInventory().removeItem(lavaBucket);
                lastFuelItem = Material.LAVA;
                lastFuelUse = System.currentTimeMillis();
                isBeingFueled = true;
            }
        }
        if (isBeingFueled) {
            // The target is miningProgress + 1 blocks below the well. A well at y=64 with progress
            // 3 mines y=60.
            Block block = (new Location(getWorld(), getLocation().getBlockX(), (getLocation().getBlockY() - miningProgress) - 1, getLocation().getBlockZ())).getBlock();
            //Fill any air gap in the shaft above the target block first
            for (int i = (getLocation().getBlockY() - 1); i > block.getY(); i--) {
                Block b = new Location(getWorld(), block.getX(), i, block.getZ()).getBlock();
                if (b.getType() == Material.AIR) {
                    b.setType(Material.COBBLE_WALL);
                    // The return skips the calculateSpeed call at the end of the method, so it is
                    // made here.
                    calculateSpeed();
                    return;
                }
            }
            // At bedrock the progress is not increased, so the well stays at that depth while
            // still using fuel.
            if (block.getType() != Material.BEDROCK) {
                // Pipes are searched from the block directly above the well.
                Block topBlock = (new Location(block.getWorld(), block.getX(), getLocation().getBlockY() + 1, block.getZ())).getBlock();
                //Handle the block's drops
                Collection<ItemStack> drops = new ArrayList<>();
                Machine machine = MachinesUtility.getMachine(block, getPluginInstance());
                if (machine != null) {
                    drops.addAll(machine.getDrops());
                    // Removing the machine cancels its timer and takes it out of its collection
                    // before the block is replaced.
                    machine.removeMachine();
                    //Clear the machine block's inventory; its contents are already in the machine's drops
                    if (block.getState() instanceof InventoryHolder) {
                        ((InventoryHolder)block.getState()).getInventory().clear();
                    }
                } else {
                    drops.addAll(block.getDrops());
                    //Drop the inventory contents in the block
                    if (block.getState() instanceof InventoryHolder) {
                        // The contents are copied before the clear so they can still be added to
                        // the drops.
                        ItemStack[] contents = ((InventoryHolder)block.getState()).getInventory().getContents();
                        ((InventoryHolder)block.getState()).getInventory().clear();
                        for (ItemStack itemStack : contents) {
                            if (itemStack != null) {
                                drops.add(itemStack);
                            }
                        }
                    }
                }
                //Find pipes leading away from the block for each item drop
                for (ItemStack itemDrop : drops) {
                    // Each drop is routed on its own, so drops from one block may end in different
                    // places.
                    Block finalBlock = MachinesUtility.getPipesEndBlock(getPluginInstance(), topBlock, getBlock(), itemDrop);
                    if (finalBlock != null) {
                        //Put the item into the ending block
                        Material type = finalBlock.getType();
                        if ((type == Material.CHEST) || (type == Material.TRAPPED_CHEST)) {
                            Chest chest = (Chest) finalBlock.getState();
                            chest.getInventory().addItem(itemDrop);
                        } else if ((type == Material.FURNACE) || (type == Material.BURNING_FURNACE)) {
                            Furnace furnace = (Furnace) finalBlock.getState();
                            //Fuel is added to the fuel slot when it is empty or holds the same item with room
                            if (MachinesUtility.isFuel(itemDrop) && MachinesUtility.canFurnaceSlotTake(furnace.getInventory().getFuel(), itemDrop)) {
                                ItemStack newItem = furnace.getInventory().getFuel();
                                if (newItem != null) {
                                    newItem.setAmount(newItem.getAmount() + itemDrop.getAmount());
                                } else {
                                    newItem = itemDrop;
                                }
                                furnace.getInventory().setFuel(newItem);
                            } else if (MachinesUtility.isCookable(itemDrop)) { //If it's in the "cookable" list, allow adding it
                                ItemStack newItem = furnace.getInventory().getSmelting();
                                if (newItem != null) {
                                    newItem.setAmount(newItem.getAmount() + itemDrop.getAmount());
                                } else {
                                    newItem = itemDrop;
                                }
                                furnace.getInventory().setSmelting(newItem);
                            } //If it's not either of these, nothing can be done.
                        } else if (type == Material.DISPENSER) { //If it's a Deployer, handle it accordingly
                            MachineDeployer deployer = MachinesUtility.getDeployer(finalBlock, getPluginInstance());
                            if (deployer != null) {
                                deployer.getInventory().addItem(itemDrop);
                            }
                        } else {
                            //See if it's a Machine of some sort; if it is, add it accordingly
                            MachineAutoCrafter crafter = MachinesUtility.getAutoCrafter(finalBlock, getPluginInstance());
                            if (crafter != null) {
                                crafter.addItemIntoInventory(itemDrop);
                            }
                            // These checks are not exclusive. Every matching machine at the end
                            // block receives the item.
                            MachineMiningWell miningWell = MachinesUtility.getMiningWell(finalBlock, getPluginInstance());
                            if (miningWell != null) {
                                miningWell.getInventory().addItem(itemDrop);
                            }
                            MachineQuarry quarry = MachinesUtility.getQuarry(finalBlock, getPluginInstance());
                            if (quarry != null) {
                                quarry.getInventory().addItem(itemDrop);
                            }
                        }
                    } else {
                        //No more container could be found (pipes ended or is blocked) so drop the item
                        block.getWorld().dropItemNaturally(getLocation(), itemDrop);
                    }
                }
                getWorld().playEffect(getLocation(), Effect.SMOKE, 4);
                // Progress is increased before the block is replaced, so the next cycle targets
                // the block below.
                miningProgress++;
                MachineQuarry quarry = MachinesUtility.getQuarry(block, getPluginInstance());
                if (quarry != null) {
                    // A quarry breaks through its own method. Any other block becomes a
                    // cobblestone wall that forms the shaft.
                    quarry.breakMachine();
                } else {
                    block.setType(Material.COBBLE_WALL);
                }
            }
        }
        //Check upgrades and re-set the timer if the speeds differ
        calculateSpeed();
    }

	/**
	 * Saves this object as a file on the disk
	 * @param id The ID of this object
	 */
    public void saveMachine(int id) {
        // One file per well id, under machines/mining-wells in the plugin data folder.
        File file = new File(getPluginInstance().getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "mining-wells" + File.separator + "mining-well-" + id + ".yml");
        createSaveFile(file);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("location.worldName", getWorld().getName());
        config.set("location.x", getLocation().getBlockX());
        config.set("location.y", getLocation().getBlockY());
        config.set("location.z", getLocation().getBlockZ());
        config.set("owner", getOwnerName());
        // Speed is not saved. It is recomputed from the upgrades in the saved inventory.
        config.set("progress", miningProgress);
        config.set("inventory", getInventory().getContents());
        try {
            config.save(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
