/*
 * Moves items from the container behind a dispenser block to the end of a pipe run in front of it.
 * Only items whose material matches a template in the filter's own 9-slot inventory pass.
 * runMachine reads a source (a chest slot, a furnace result or an auto-crafter result) and asks
 * canGoThrough whether it passes. It sizes the stack by getDropType, resolves the destination with
 * MachinesUtility.getPipesEndBlock, deposits the item there and then takes it out of the source.
 * The inventory is made in the constructor, can be replaced through setInventory, and is written
 * out by saveMachine.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;

import me.altemex.bukkit.PluginUtility;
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
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Filter inventory layout: slots 0-7 hold template items and slot 8 holds the mode book; slot 8 is
 * never treated as a template when checking for an empty filter, when matching or when dropping.
 */
public class MachineFilter extends Machine {
	/**
	 * Virtual inventory created with no holder, separate from the dispenser block's own inventory;
	 * canGoThrough, getDropType, getDrops and saveMachine all read it.
	 */
	private Inventory inventory;

	public MachineFilter(TekkitInspired plugin, Location location, String ownerName) {
		super(plugin, location, ownerName);

		// The cast requires the block at this location to be a dispenser already; the dispenser's
		// own inventory gets a single paper in slot 4, while templates live in the separate filter
		// inventory.
		Dispenser dispenser = (Dispenser) this.getBlock().getState();

		dispenser.getInventory().setItem(4, new ItemStack(Material.PAPER, 1));

		// New filters start in full-stack mode, because a book named "Full Stack" is what
		// getDropType reads as 1.
		ItemStack item = new ItemStack(Material.BOOK, 1);
		ItemMeta itemMeta = item.getItemMeta();
		itemMeta.setDisplayName("Full Stack");
		item.setItemMeta(itemMeta);

		this.inventory = getPluginInstance().getServer().createInventory(null, 9, "Filter");
		this.inventory.setItem(8, item);
	}

	public BlockFace getFacing() {
		// Facing is read from the block's material data on each call, so it follows the placed
		// dispenser; runMachine uses it for the output side and, reversed, for the source side.
		org.bukkit.material.Dispenser dispenser = (org.bukkit.material.Dispenser) this.getBlock().getState().getData();
		return dispenser.getFacing();
	}

	public Inventory getInventory() {
		return this.inventory;
	}

	/**
	 * Adopts the given inventory object itself rather than copying it. Slot 8 is overwritten with
	 * a Full Stack book unless it already matches one of the two mode books, so a given inventory
	 * whose slot 8 is empty or holds dirt ends up in full-stack mode.
	 */
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
		ItemStack fullStack = new ItemStack(Material.BOOK, 1);
		ItemMeta fullStackMeta = fullStack.getItemMeta();
		fullStackMeta.setDisplayName("Full Stack");
		fullStack.setItemMeta(fullStackMeta);

		ItemStack singleItem = new ItemStack(Material.BOOK, 1);
		ItemMeta singleItemMeta = singleItem.getItemMeta();
		singleItemMeta.setDisplayName("Single Item");
		singleItem.setItemMeta(singleItemMeta);

		if (!PluginUtility.areItemsSame(fullStack, inventory.getItem(8)) && !PluginUtility.areItemsSame(singleItem, inventory.getItem(8))) {
			this.inventory.setItem(8, fullStack);
		}
	}

	/**
	 * Filters by material: with slots 0-7 all empty every item passes, and once slot 3 holds, say,
	 * one cobblestone, only cobblestone stacks pass, whatever their amount or data.
	 */
	public boolean canGoThrough(ItemStack item) {
		// This first pass only decides whether any template exists; slot 8 is skipped so the mode
		// book alone leaves the filter open to everything.
		boolean empty = true;
		for (int i = 0; i < this.inventory.getSize(); i++) {
			if (i != 8) {
				ItemStack invItem = this.inventory.getItem(i);
				if (invItem != null) {
					empty = false;
					break;
				}
			}
		}
		if (empty) {
			return true;
		} else {
			for (int i = 0; i < this.inventory.getSize(); i++) {
				ItemStack invItem = this.inventory.getItem(i);
				// Only the material is compared, so amount, damage and name of the template are
				// ignored. The mode book in slot 8 is no template.
				if (i != 8 && invItem != null && invItem.getType() == item.getType()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void removeMachine() {
		// Unregisters this filter from the plugin's filter list; the block itself is not touched
		// here.
		getPluginInstance().filters.remove(this);
	}

	@Override
	public ArrayList<ItemStack> getDrops() {
		ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
		for (int i = 0; i < this.inventory.getSize(); i++) {
			ItemStack item = this.inventory.getItem(i);
			if (item != null && i != 8) {
				drops.add(item);
			}
		}
		drops.add(MachinesUtility.getFilterItemStack());
		return drops;
	}

	// Slot 8 holds the mode book: 1 moves a full stack, 0 a single item
	public int getDropType() {
		// Expects slot 8 to hold an item, which the constructor and setInventory arrange. Names
		// compare case-insensitively, so "full stack" also gives 1, any other name such as "Single
		// Item" gives 0, and a book without a display name gives 1.
		ItemStack item = this.inventory.getItem(8);
		ItemMeta itemMeta = item.getItemMeta();
		if (itemMeta != null && itemMeta.getDisplayName() != null) {
			if (itemMeta.getDisplayName().equalsIgnoreCase("Full Stack")) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return 1;
		}
	}

	@Override
	public void runMachine() {
		// The source is the block behind the dispenser and the output starts at the block it
		// faces; for a filter facing east, items are pulled from the west neighbour and sent east.
		Block block = this.getBlock();
		Block facingBlock = block.getRelative(getFacing());
		Block behindBlock = block.getRelative(getFacing().getOppositeFace());

		// Trapped chests and burning furnaces are folded into CHEST and FURNACE so later branches
		// compare against one value each.
		Material blockType = null;

		if (behindBlock.getType() == Material.CHEST || behindBlock.getType() == Material.TRAPPED_CHEST) {
			blockType = Material.CHEST;
		} else if (behindBlock.getType() == Material.FURNACE || behindBlock.getType() == Material.BURNING_FURNACE) {
			blockType = Material.FURNACE;
		} else if (behindBlock.getType() == Material.DISPENSER) {
			blockType = Material.DISPENSER;
		} else if (behindBlock.getType() == Material.WORKBENCH) {
			blockType = Material.WORKBENCH;
		}

		// Only chest, furnace and workbench sources go on to move an item; for any other block
		// blockType stays null and the run ends.
		if (blockType == Material.CHEST || blockType == Material.FURNACE || blockType == Material.WORKBENCH) {
			ItemStack invItem = null;
			if (blockType == Material.CHEST) {
				Chest chest = (Chest) behindBlock.getState();
				Inventory inventory = chest.getInventory();
				// Takes the first slot, in slot order, whose stack passes the filter, so at most
				// one stack moves per run.
				for (int i = 0; i < inventory.getSize(); i++) {
					ItemStack itemDrop = inventory.getItem(i);
					if (itemDrop != null) {
						if (canGoThrough(itemDrop)) {
							invItem = itemDrop;
							break;
						}
					}
				}
			} else if (blockType == Material.FURNACE) {
				Furnace furnace = (Furnace) behindBlock.getState();
				// From a furnace only the result slot is pulled, never its fuel or input.
				ItemStack cooked = furnace.getInventory().getResult();
				if (cooked != null) {
					if (canGoThrough(cooked)) {
						invItem = cooked;
					}
				}

				// The result is kept only when the furnace faces opposite to the filter's facing;
				// a filter facing east needs the furnace west of it to face west.
				org.bukkit.material.Furnace matFurnace = (org.bukkit.material.Furnace) behindBlock.getState().getData();
				if (matFurnace.getFacing().compareTo(getFacing().getOppositeFace()) != 0) {
					if (invItem != null) {
						invItem = null;
					}
				}
			} else if (blockType == Material.WORKBENCH) {
				// A workbench counts as a source only when it belongs to an auto-crafter that
				// allows machine extraction; its result is read from slot 16.
				MachineAutoCrafter crafter = MachinesUtility.getAutoCrafter(behindBlock, getPluginInstance());
				if (crafter != null) {
					if (crafter.canTakeOutViaMachine()) {
						invItem = crafter.getInventory().getItem(16);
					}
				}
			}

			if (invItem != null) {
				// Works on a copy so setting the amount to 1 in single-item mode leaves the source
				// stack unchanged; the copy's amount is what later gets removed from the source,
				// so a chest stack of 64 cobblestone loses one.
				ItemStack item = invItem.clone();
				if (this.getDropType() == 0) {
					item.setAmount(1);
				}

				// The pipe lookup gets the first pipe block, the filter block and the item; a null
				// result means no destination and nothing moves.
				Block finalBlock = MachinesUtility.getPipesEndBlock(getPluginInstance(), facingBlock, block, item);
				if (finalBlock != null) {
					Material type = finalBlock.getType();
					if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
						Chest chest2 = (Chest) finalBlock.getState();
						// After adding to the destination the same amount is taken from the
						// source, via removeItem for chests and furnaces and tookResult for an
						// auto-crafter.
						chest2.getInventory().addItem(item);

						if (blockType == Material.CHEST) {
							Chest chest = (Chest) behindBlock.getState();
							chest.getInventory().removeItem(item);
						} else if (blockType == Material.FURNACE) {
							Furnace furnace = (Furnace) behindBlock.getState();
							furnace.getInventory().removeItem(item);
						} else if (blockType == Material.WORKBENCH) {
							MachineAutoCrafter crafter = MachinesUtility.getAutoCrafter(behindBlock, getPluginInstance());
							if (crafter != null) {
								crafter.tookResult(item);
							}
						}
					} else {
						// For non-chest destinations each machine lookup below runs in turn
						// against the end block, and every lookup that finds a machine receives
						// the item and takes its own copy of it from the source.
						MachineAutoCrafter crafter = MachinesUtility.getAutoCrafter(finalBlock, getPluginInstance());
						if (crafter != null) {
							crafter.addItemIntoInventory(item);

							if (blockType == Material.CHEST) {
								Chest chest = (Chest) behindBlock.getState();
								chest.getInventory().removeItem(item);
							} else if (blockType == Material.FURNACE) {
								Furnace furnace = (Furnace) behindBlock.getState();
								furnace.getInventory().removeItem(item);
							} else if (blockType == Material.WORKBENCH) {
								// Fetched again because crafter at this point holds the
								// destination crafter, not the source one.
								crafter = MachinesUtility.getAutoCrafter(behindBlock, getPluginInstance());
								if (crafter != null) {
									crafter.tookResult(item);
								}
							}
						}

						MachineMiningWell miningWell = MachinesUtility.getMiningWell(finalBlock, getPluginInstance());
						if (miningWell != null) {
							miningWell.getInventory().addItem(item);

							if (blockType == Material.CHEST) {
								Chest chest = (Chest) behindBlock.getState();
								chest.getInventory().removeItem(item);
							} else if (blockType == Material.FURNACE) {
								Furnace furnace = (Furnace) behindBlock.getState();
								furnace.getInventory().removeItem(item);
							} else if (blockType == Material.WORKBENCH) {
								crafter = MachinesUtility.getAutoCrafter(behindBlock, getPluginInstance());
								if (crafter != null) {
									crafter.tookResult(item);
								}
							}
						}

						MachineQuarry quarry = MachinesUtility.getQuarry(finalBlock, getPluginInstance());
						if (quarry != null) {
							quarry.getInventory().addItem(item);

							if (blockType == Material.CHEST) {
								Chest chest = (Chest) behindBlock.getState();
								chest.getInventory().removeItem(item);
							} else if (blockType == Material.FURNACE) {
								Furnace furnace = (Furnace) behindBlock.getState();
								furnace.getInventory().removeItem(item);
							} else if (blockType == Material.WORKBENCH) {
								crafter = MachinesUtility.getAutoCrafter(behindBlock, getPluginInstance());
								if (crafter != null) {
									crafter.tookResult(item);
								}
							}
						}

						MachineDeployer deployer = MachinesUtility.getDeployer(finalBlock, getPluginInstance());
						if (deployer != null) {
							deployer.getInventory().addItem(item);

							if (blockType == Material.CHEST) {
								Chest chest = (Chest) behindBlock.getState();
								chest.getInventory().removeItem(item);
							} else if (blockType == Material.FURNACE) {
								Furnace furnace = (Furnace) behindBlock.getState();
								furnace.getInventory().removeItem(item);
							} else if (blockType == Material.WORKBENCH) {
								crafter = MachinesUtility.getAutoCrafter(behindBlock, getPluginInstance());
								if (crafter != null) {
									crafter.tookResult(item);
								}
							}
						}


						// A furnace destination takes the item as fuel when it is fuel and the
						// fuel slot can accept it, otherwise into the smelting slot when it is
						// cookable; anything else stays in the source.
						if (type == Material.FURNACE || type == Material.BURNING_FURNACE) {
							Furnace furnace = (Furnace) finalBlock.getState();

							if (MachinesUtility.isFuel(item) && MachinesUtility.canFurnaceSlotTake(furnace.getInventory().getFuel(), item)) {
								ItemStack newItem = furnace.getInventory().getFuel();
								if (newItem != null) {
									// Tops up the existing stack by the moved amount, so 10 coal
									// in the fuel slot plus a moved stack of 1 becomes 11, which
									// setFuel writes back.
									newItem.setAmount(newItem.getAmount() + item.getAmount());
								} else {
									newItem = item;
								}
								furnace.getInventory().setFuel(newItem);

								if (blockType == Material.CHEST) {
									Chest chest = (Chest) behindBlock.getState();
									chest.getInventory().removeItem(item);
								} else if (blockType == Material.FURNACE) {
									Furnace furnace2 = (Furnace) behindBlock.getState();
									furnace2.getInventory().removeItem(item);
								} else if (blockType == Material.WORKBENCH) {
									crafter = MachinesUtility.getAutoCrafter(behindBlock, getPluginInstance());
									if (crafter != null) {
										crafter.tookResult(item);
									}
								}
							} else if (MachinesUtility.isCookable(item)) {
								ItemStack newItem = furnace.getInventory().getSmelting();
								if (newItem != null) {
									newItem.setAmount(newItem.getAmount() + item.getAmount());
								} else {
									newItem = item;
								}
								furnace.getInventory().setSmelting(newItem);

								if (blockType == Material.CHEST) {
									Chest chest = (Chest) behindBlock.getState();
									chest.getInventory().removeItem(item);
								} else if (blockType == Material.FURNACE) {
									Furnace furnace2 = (Furnace) behindBlock.getState();
									furnace2.getInventory().removeItem(item);
								} else if (blockType == Material.WORKBENCH) {
									crafter = MachinesUtility.getAutoCrafter(behindBlock, getPluginInstance());
									if (crafter != null) {
										crafter.tookResult(item);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void saveMachine(int id) {
		// Each filter gets its own file, machines/filters/filter-<id>.yml under the plugin data
		// folder, with the id chosen by the caller.
		File file = new File(getPluginInstance().getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "filters" + File.separator + "filter-" + id + ".yml");
		this.createSaveFile(file);
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		// Location is stored as world name plus block coordinates, and the whole inventory array
		// is stored including the slot 8 mode book, so the chosen mode is saved with the
		// templates.
		config.set("location.worldName", getWorld().getName());
		config.set("location.x", getLocation().getBlockX());
		config.set("location.y", getLocation().getBlockY());
		config.set("location.z", getLocation().getBlockZ());
		config.set("owner", this.getOwnerName());
		config.set("inventory", this.getInventory().getContents());
		// A failed write is only printed; the caller is not told.
		try {
			config.save(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
