package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Each run moves one stack from a chest or furnace behind the filter, through pipes starting in
 * front of it, if the stack passes the filter inventory.
 */
public class MachineFilter extends Machine {
	
	// Our inventory that stores our filtered items.
	private Inventory inventory;

	/**
	 * Instance a new Filter
	 * @param plugin Instance of the plugin
	 * @param location The location of the machine
	 * @param ownerName The name of the owner of this machine
	 */
	public MachineFilter(TekkitInspired plugin, Location location, String ownerName) {
		super(plugin, location, ownerName);
		
		// Set up the dispenser so it has a paper in it
		Dispenser dispenser = (Dispenser)getBlock().getState();
		Inventory inventory = dispenser.getInventory();
		// Slot 4 is the centre of the 3x3 inventory.
		inventory.setItem(4, new ItemStack(Material.PAPER, 1));
		
		// Create an inventory for our Filter.
		this.inventory = getPluginInstance().getServer().createInventory(null, 9, "Filter");
	}
	
	/**
	 * Get the direction this machine is facing.
	 */
	public BlockFace getFacing() {
		org.bukkit.material.Dispenser dispenser = (org.bukkit.material.Dispenser)getBlock().getState().getData();
		return dispenser.getFacing();
	}
	
	/**
	 * Get the inventory that stores our filtered items
	 * @return Inventory
	 */
	public Inventory getInventory() {
		return this.inventory;
	}
	
	/**
	 * Set the machine to have a new inventory.
	 * <b>Do not abuse!</b>
	 * @param inventory
	 */
	public void setInventory(Inventory inventory) {
		// Replacing the inventory drops the old one. Items in the old inventory no longer count
		// for filtering, drops or saving.
		this.inventory = inventory;
	}
	
	/**
	 * Check to see if the filter will allow us to go through.
	 * @param stack The item that we are checking
	 * @return Boolean
	 */
	public boolean canGoThrough(ItemStack stack) {
		// Check if our filter is empty..
		boolean empty = true;
		// A filter with no items in it lets every item through.
		for (ItemStack item : this.inventory) {
			if (item != null) {
				empty = false;
				break;
			}
		}
		// If it is, return true
		if (empty) return true;
		
		// Otherwise we loop the items in the filter
		for (ItemStack item : this.inventory) {
			if (item == null) continue;
			// If we're a match, break and return true.
			if (item.getType() == stack.getType()) {
				return true;
			}
		}
		
		// Otherwise return false.. We're a bad item!
		return false;
	}
	
	/**
	 * Override our function which handles whenever the
	 * filter is broken.
	 */
	@Override
	public void removeMachine() {
		getPluginInstance().filters.remove(this);
	}
	
	@Override
	public ArrayList<ItemStack> getDrops() {
		// The filter's contents come first, followed by the filter's own item.
		ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
		
		for (ItemStack item : getInventory()) {
			if (item == null) continue;
			drops.add(item);
		}
		
		drops.add(MachinesUtility.getFilterItemStack());
		return drops;
	}

	@Override
	public void runMachine() {
		Block block = getBlock();
		Block facingBlock = block.getRelative(getFacing());
		Block behindBlock = block.getRelative(getFacing().getOppositeFace());

		// CHEST stands for both chest kinds and FURNACE for both furnace states, so the later
		// branches only need to test these two values.
		Material blockType = null;
		// Check to see if behind is a chest
		if (behindBlock.getType() == Material.CHEST || behindBlock.getType() == Material.TRAPPED_CHEST) {
			// Yep
			blockType = Material.CHEST;
		} else {
			// Nope
			if (behindBlock.getType() == Material.FURNACE || behindBlock.getType() == Material.BURNING_FURNACE) {
				blockType = Material.FURNACE;
			}
		}
		
		// Check if we can push out of behind
		if (blockType != Material.CHEST && blockType != Material.FURNACE) {
			// Any other block behind the filter makes the run do nothing.
			return;
		}
		
		// Find an item inside of behind
		ItemStack item = null;
		// If we are a chest
		if (blockType == Material.CHEST) {
			Chest chest = (Chest)behindBlock.getState();
			Inventory inventory = chest.getInventory();
			
			// Slots are scanned in order and the first non-empty stack that passes is taken, so
			// one whole stack moves per run.
			for (int i = 0; i < inventory.getSize(); i++) {
				ItemStack itemDrop = inventory.getItem(i);
				// Loop until we find something in
				// the container
				if (itemDrop != null) {
					// Check if the filter will let it through
					if (canGoThrough(itemDrop)) {
						// We found an item!
						item = itemDrop;
						break;
					}
				}
			}
		
		// If we are a furnace
		} else if (blockType == Material.FURNACE) {
			Furnace furnace = (Furnace)behindBlock.getState();
			// Get the result for this furnace
			ItemStack cooked = furnace.getInventory().getResult();
			
			// From a furnace only the result slot is pulled. The fuel and smelting slots are never
			// taken.
			if (cooked != null) {
				if (canGoThrough(cooked)) {
					// We found something!
					item = cooked;
				}
			}
			
			// Get the furnaces data
			org.bukkit.material.Furnace matFurnace = (org.bukkit.material.Furnace)behindBlock.getState().getData();
			// Compare the furnace's facing with the side the filter is on: only a filter at the
			// furnace's back, where the furnace faces away from it, takes the result
			if (matFurnace.getFacing().compareTo(getFacing().getOppositeFace()) != 0) {
				// Nothing can be removed
				item = null;
			}
		}
		
		// We can't find anything inside the container.
		if (item == null) {
			return;
		}
		
		// Find the end point block of the pipe, if it exists
		Block finalBlock = MachinesUtility.getPipesEndBlock(getPluginInstance(), facingBlock, block, item);
		// With no pipe endpoint the item stays in its source, and nothing is dropped.
		if (finalBlock == null) {
			return;
		}
		
		Material type = finalBlock.getType();
		
		// If the end point is a chest
		if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
			// Add an item to the chest
			Chest chest = (Chest)finalBlock.getState();
			// The item is added to the destination before removeItem takes a matching amount out
			// of the source's current state.
			chest.getInventory().addItem(new ItemStack[]{ item });
			
			// Remove the item from the container as well!
			if (blockType == Material.CHEST) {
				((Chest)behindBlock.getState()).getInventory().removeItem(new ItemStack[]{ item });
			} else if (blockType == Material.FURNACE) {
				((Furnace)behindBlock.getState()).getInventory().removeItem(new ItemStack[]{ item });
			}
		
		// Otherwise
		} else {
			// Check if it's connected to another mining well
			MachineMiningWell miningWell = MachinesUtility.getMiningWell(finalBlock, getPluginInstance());
			if (miningWell != null) {
				// Add it to the mining well
				miningWell.getInventory().addItem(new ItemStack[]{ item });
				
				// Remove the item from the container as well!
				if (blockType == Material.CHEST) {
					((Chest)behindBlock.getState()).getInventory().removeItem(new ItemStack[]{ item });
				} else if (blockType == Material.FURNACE) {
					((Furnace)behindBlock.getState()).getInventory().removeItem(new ItemStack[]{ item });
				}
			}
			
			// Check if it's connected to a quarry
			MachineQuarry quarry = MachinesUtility.getQuarry(finalBlock, getPluginInstance());
			if (quarry != null) {
				// Add it to the quarry
				quarry.getInventory().addItem(new ItemStack[]{ item });
				
				// Remove the item from the container as well!
				if (blockType == Material.CHEST) {
					((Chest)behindBlock.getState()).getInventory().removeItem(new ItemStack[]{ item });
				} else if (blockType == Material.FURNACE) {
					((Furnace)behindBlock.getState()).getInventory().removeItem(new ItemStack[]{ item });
				}
			}
			
			// A furnace endpoint is handled inside the non-chest branch, after the mining well and
			// quarry checks.
			if (type == Material.FURNACE || type == Material.BURNING_FURNACE) {
				// It's a furnace
				Furnace furnace = (Furnace)finalBlock.getState();
				// Check if we are a fuel that the fuel slot takes: the slot is empty, or holds the
				// same item with room for the whole stack
				if (MachinesUtility.isFuel(item) && MachinesUtility.canFurnaceSlotTake(furnace.getInventory().getFuel(), item)) {
					// Yeah, so we add it to the fuel slot of the furnace
					ItemStack newItem = furnace.getInventory().getFuel();
					if (newItem != null) {
						// The amounts are summed into the existing slot stack, e.g. 3 + 5 gives 8.
						newItem.setAmount(newItem.getAmount() + item.getAmount());
					} else {
						newItem = item;
					}
					furnace.getInventory().setFuel(newItem);
					
					// Remove the item from the container as well!
					if (blockType == Material.CHEST) {
						((Chest)behindBlock.getState()).getInventory().removeItem(new ItemStack[]{ item });
					} else if (blockType == Material.FURNACE) {
						((Furnace)behindBlock.getState()).getInventory().removeItem(new ItemStack[]{ item });
					}
				// Check if we are cookable
				} else if (MachinesUtility.isCookable(item)) {
					// Yeah, so we add it to the cook slot of the furnace
					ItemStack newItem = furnace.getInventory().getSmelting();
					if (newItem != null) {
						newItem.setAmount(newItem.getAmount() + item.getAmount());
					} else {
						newItem = item;
					}
					furnace.getInventory().setSmelting(newItem);
					
					// Remove the item from the container as well!
					if (blockType == Material.CHEST) {
						((Chest)behindBlock.getState()).getInventory().removeItem(new ItemStack[]{ item });
					} else if (blockType == Material.FURNACE) {
						((Furnace)behindBlock.getState()).getInventory().removeItem(new ItemStack[]{ item });
					}
				}
			}
		}
	}
	
	/**
	 * Save our machine to file
	 */
	public void saveMachine(int id) {
		// For id 3 this is machines/filters/filter-3.yml under the plugin data folder.
		File file = new File(getPluginInstance().getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "filters" + File.separator + "filter-" + id + ".yml");
		createSaveFile(file);
		
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		
		config.set("location.worldName", getWorld().getName());
		config.set("location.x", getLocation().getBlockX());
		config.set("location.y", getLocation().getBlockY());
		config.set("location.z", getLocation().getBlockZ());
		config.set("owner", getOwnerName());
		// The full contents array is stored with empty slots included, so slot positions are kept.
		config.set("inventory", getInventory().getContents());
		try {
			config.save(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
