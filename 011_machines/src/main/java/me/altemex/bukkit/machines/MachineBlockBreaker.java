package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Breaks the block in front of the dispenser on each run and sends the drops through pipes that
 * start behind it. It keeps no inventory of its own.
 */
public class MachineBlockBreaker extends Machine {

	/**
	 * Set up a new block breaker
	 * @param plugin Instance of the plugin
	 * @param location The location of the block breaker
	 * @param ownerName The name of the owner
	 */
	public MachineBlockBreaker(TekkitInspired plugin, Location location, String ownerName) {
		super(plugin, location, ownerName);
		
		// For the block breaker, we just want a paper.. So just gunna set the item in there!
		Dispenser dispenser = (Dispenser)getBlock().getState();
		// Slot 4 is the centre of the dispenser's 3x3 inventory.
		dispenser.getInventory().setItem(4, new ItemStack(Material.PAPER, 1));
	}
	
	/**
	 * Get direction this block is facing
	 */
	public BlockFace getFacing() {
		// The facing is read from the block's current data on every call, so turning the block
		// changes both what the next run breaks and where its pipes start.
		org.bukkit.material.Dispenser dispenser = (org.bukkit.material.Dispenser)getBlock().getState().getData();
		return dispenser.getFacing();
	}
	
	/**
	 * Called when the machine is removed and dropped
	 */
	@Override
	public void removeMachine() {
		// Remove the machine from our variable storing
		// block breakers
		getPluginInstance().blockBreakers.remove(this);
	}
	
	/**
	 * Get the items required to drop
	 */
	@Override
	public ArrayList<ItemStack> getDrops() {
		ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
		// Add only 1 item to the array!
		// This way both blocks are only dropped once
		// instead of the called function.
		drops.add(MachinesUtility.getBlockBreakerItemStack());
		// Only the machine item is returned, so breaking the breaker yields exactly one breaker
		// item.
		return drops;
	}

	/**
	 * Run the machine. This is where all our actions will take place.
	 */
	@Override
	public void runMachine() {
		World world = getWorld();
		Block block = getBlock();
		// These are the blocks directly ahead of and behind the breaker along its facing. Drops
		// leave through pipes attached behind.
		Block facingBlock = block.getRelative(getFacing());
		Block behindBlock = block.getRelative(getFacing().getOppositeFace());

		// Air and bedrock end the run before anything is collected or changed.
		if (facingBlock.getType() == Material.AIR || facingBlock.getType() == Material.BEDROCK) {
			// Can't break bedrock and we can't break thin air
			// so lets just ignore this
			return;
		}
		
		// Create an array list of the drops from this block
		Collection<ItemStack> drops = new ArrayList<ItemStack>();
		
		// Check if the front block is part of another machine.
		Machine machine = MachinesUtility.getMachine(facingBlock, getPluginInstance());
		
		// If the machine exists get it's drops and remove it!
		// Otherwise get the block's drops
		if (machine != null) {
			// The drops are read before removeMachine unregisters the machine. A machine ahead
			// gives its own item list instead of the block's natural drops.
			drops.addAll(machine.getDrops());
			machine.removeMachine();
		} else {
			drops.addAll(facingBlock.getDrops());
		}
		
		// For each item in the drops
		for (ItemStack itemDrop : drops) {
			// Get the end point of the pipes if there is any connected to us
			Block finalBlock = MachinesUtility.getPipesEndBlock(getPluginInstance(), behindBlock, block, itemDrop);
			// If we don't have any end-point block that container the item
			if (finalBlock == null) {
				// Drop the item naturally
				world.dropItem(getLocation(), itemDrop);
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
					// Check if the item is fuel that the fuel slot takes: the slot is empty, or holds
					// the same item with room for the whole drop
					if (MachinesUtility.isFuel(itemDrop) && MachinesUtility.canFurnaceSlotTake(furnace.getInventory().getFuel(), itemDrop)) {
						// If it is, add the drop to the fuel stack
						ItemStack newItem = furnace.getInventory().getFuel();
						if (newItem != null) {
							// The incoming amount is added to the stack already in the slot, e.g.
							// 3 coal plus 5 dropped makes 8.
							newItem.setAmount(newItem.getAmount() + itemDrop.getAmount());
						} else {
							newItem = itemDrop;
						}
						furnace.getInventory().setFuel(newItem);
					// Check if it's cookable
					} else if (MachinesUtility.isCookable(itemDrop)) {
						// If it is, add the drop to the cooking slot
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
		
		// Apply our changes and set the block to AIR
		// Make it seem like it "broke"
		facingBlock.setType(Material.AIR);
	}
	
	/**
	 * Save the machine to file so we remember where it was
	 * and who owned it
	 */
	public void saveMachine(int id) {
		// For id 3 this is machines/block-breakers/block-breaker-3.yml under the plugin data
		// folder.
		File file = new File(getPluginInstance().getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "block-breakers" + File.separator + "block-breaker-" + id + ".yml");
		createSaveFile(file);
		
		// Loading the existing file keeps any keys that are not set below. The five keys set here
		// are overwritten.
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		
		config.set("location.worldName", getWorld().getName());
		// Whole block coordinates are stored, so any fractional part of the location is lost.
		config.set("location.x", getLocation().getBlockX());
		config.set("location.y", getLocation().getBlockY());
		config.set("location.z", getLocation().getBlockZ());
		config.set("owner", getOwnerName());
		try {
			// A failed save is only printed, and the caller is not told.
			config.save(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
