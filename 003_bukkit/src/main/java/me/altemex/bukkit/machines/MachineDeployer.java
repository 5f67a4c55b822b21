/*
 * A dispenser-based machine that holds a nine-slot virtual inventory and, on each runMachine call,
 * takes one item from its first non-empty slot and uses it on the block it faces. Seeds, carrots
 * and potatoes are planted when farmland lies under the target. Bone meal fully grows a crop
 * standing there, and other block items are placed into air. The block breaker feeds it through
 * getInventory, and saveMachine stores position, owner and inventory contents to a per-id YAML
 * file.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Dispenser;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MachineDeployer extends Machine {
	/**
	 * This inventory is separate from the dispenser block's own inventory. It is what runMachine
	 * draws from, getDrops returns and saveMachine writes, and setInventory can replace it.
	 */
	private Inventory inventory;

	public MachineDeployer(final TekkitInspired plugin, final Location location, final String ownerName) {
		super(plugin, location, ownerName);

		// The cast requires a dispenser at the location. One paper is placed into slot 4, the
		// middle slot of the block's own nine-slot grid.
		final Dispenser dispenser = (Dispenser)this.getBlock().getState();
		dispenser.getInventory().setItem(4, new ItemStack(Material.PAPER, 1));

		// A null holder makes this a standalone nine-slot inventory titled Deployer, not tied to
		// any block.
		this.inventory = this.getPluginInstance().getServer().createInventory(null, 9, "Deployer");
	}
	public BlockFace getFacing() {
		final org.bukkit.material.Dispenser dispenser = (org.bukkit.material.Dispenser)this.getBlock().getState().getData();

		return (dispenser.getFacing());
	}
	public Inventory getInventory() {
		return (this.inventory);
	}
	public void setInventory(final Inventory inventory) {
		this.inventory = inventory;
	}
	@Override
	public void removeMachine() {
		this.getPluginInstance().deployers.remove(this);
	}
	@Override
	public ArrayList<ItemStack> getDrops() {
		final ArrayList<ItemStack> drops = new ArrayList<ItemStack>();

		// Only non-null slots are collected, and the machine's own item is appended last.
		for (final ItemStack item : this.getInventory()) {
			if (item != null) {
				drops.add(item);
			}
		}
		drops.add(MachinesUtility.getDeployerItemStack());

		return (drops);
	}
	@Override
	public void runMachine() {
		ItemStack item = null;

		// Slots are scanned in order, so the lowest-indexed non-empty stack is the one used.
		for (final ItemStack invItem : this.getInventory()) {
			if (invItem != null) {
				item = invItem;
				break;
			}
		}

		if (item != null) {
			// A one-item copy with the same durability, data and meta lets removeItem take exactly
			// one matching item, e.g. a stack of 12 seeds becomes 11.
			final ItemStack invRemove = new ItemStack(item.getType(), 1);
			invRemove.setDurability(item.getDurability());
			invRemove.setData(item.getData());
			invRemove.setItemMeta(item.getItemMeta());

			// For a horizontal facing, the ground check is the block under the target. For DOWN,
			// the target is the block below and the ground check is two below, e.g. facing down
			// from y 64 plants at y 63 on farmland at y 62.
			switch (this.getFacing()) {
				case NORTH: case EAST: case SOUTH: case WEST:
					final Block blockFacing = this.getBlock().getRelative(this.getFacing());
					final Block blockFacingTwo = blockFacing.getRelative(BlockFace.DOWN);

					// With farmland below, only plantable items act on air and only bone meal acts
					// on an existing crop. Any other item, including blocks, stays in the
					// inventory.
					if (blockFacingTwo.getType() == Material.SOIL) {
						if (blockFacing.getType() == Material.AIR) {
							if (invRemove.getType() == Material.SEEDS) {
								blockFacing.setType(Material.CROPS);
								this.getInventory().removeItem(invRemove);
							} else if (invRemove.getType() == Material.MELON_SEEDS) {
								blockFacing.setType(Material.MELON_STEM);
								this.getInventory().removeItem(invRemove);
							} else if (invRemove.getType() == Material.PUMPKIN_SEEDS) {
								blockFacing.setType(Material.PUMPKIN_STEM);
								this.getInventory().removeItem(invRemove);
							} else if (invRemove.getType() == Material.CARROT_ITEM) {
								blockFacing.setType(Material.CARROT);
								this.getInventory().removeItem(invRemove);
							} else if (invRemove.getType() == Material.POTATO_ITEM) {
								blockFacing.setType(Material.POTATO);
								this.getInventory().removeItem(invRemove);
							}
						} else if (invRemove.getType() == Material.INK_SACK) {
							// Bone meal fully grows the crop
							if (invRemove.getDurability() == 15) {
								if (blockFacing.getType() == Material.CROPS || blockFacing.getType() == Material.MELON_STEM
									|| blockFacing.getType() == Material.PUMPKIN_STEM || blockFacing.getType() == Material.CARROT
									|| blockFacing.getType() == Material.POTATO) {
									blockFacing.setData((byte)7);
									this.getInventory().removeItem(invRemove);
								}
							}
						}
					} else {
						// Without farmland below, any block item is placed into air, copying only
						// its type and not its data.
						if (invRemove.getType().isBlock()) {
							if (blockFacing.getType() == Material.AIR) {
								blockFacing.setType(invRemove.getType());
								this.getInventory().removeItem(invRemove);
							}
						}
					}

					break;
				case UP: {
					final Block blockFacingUp = this.getBlock().getRelative(this.getFacing());

					// Upward there is no farming case; only block items are placed, and only into
					// air.
					if (invRemove.getType().isBlock() && blockFacingUp.getType() == Material.AIR) {
						blockFacingUp.setType(invRemove.getType());
						this.getInventory().removeItem(invRemove);
					}

					break;
				}
				case DOWN: {
					final Block blockFacingDown = this.getBlock().getRelative(this.getFacing());
					final Block blockFacingDownTwo = blockFacingDown.getRelative(this.getFacing());

					// This mirrors the horizontal case with both blocks taken downward. As the
					// last case, it needs no break.
					if (blockFacingDownTwo.getType() == Material.SOIL) {
						if (blockFacingDown.getType() == Material.AIR) {
							if (invRemove.getType() == Material.SEEDS) {
								blockFacingDown.setType(Material.CROPS);
								this.getInventory().removeItem(invRemove);
							} else if (invRemove.getType() == Material.MELON_SEEDS) {
								blockFacingDown.setType(Material.MELON_STEM);
								this.getInventory().removeItem(invRemove);
							} else if (invRemove.getType() == Material.PUMPKIN_SEEDS) {
								blockFacingDown.setType(Material.PUMPKIN_STEM);
								this.getInventory().removeItem(invRemove);
							} else if (invRemove.getType() == Material.CARROT_ITEM) {
								blockFacingDown.setType(Material.CARROT);
								this.getInventory().removeItem(invRemove);
							} else if (invRemove.getType() == Material.POTATO_ITEM) {
								blockFacingDown.setType(Material.POTATO);
								this.getInventory().removeItem(invRemove);
							}
						} else if (invRemove.getType() == Material.INK_SACK) {
							if (invRemove.getDurability() == 15) {
								if (blockFacingDown.getType() == Material.CROPS || blockFacingDown.getType() == Material.MELON_STEM
									|| blockFacingDown.getType() == Material.PUMPKIN_STEM || blockFacingDown.getType() == Material.CARROT
									|| blockFacingDown.getType() == Material.POTATO) {
									blockFacingDown.setData((byte)7);
									this.getInventory().removeItem(invRemove);
								}
							}
						}
					} else {
						if (invRemove.getType().isBlock()) {
							if (blockFacingDown.getType() == Material.AIR) {
								blockFacingDown.setType(invRemove.getType());
								this.getInventory().removeItem(invRemove);
							}
						}
					}
				}
			}
		}
	}
	public void saveMachine(final int id) {
		// Each deployer has its own file, e.g. id 5 writes machines/deployers/deployer-5.yml under
		// the plugin data folder.
		final File file = new File(this.getPluginInstance().getDataFolder().getAbsolutePath()+File.separator+"machines"+File.separator+"deployers"+File.separator+"deployer-"+id+".yml");

		this.createSaveFile(file);

		final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

		config.set("location.worldName", this.getWorld().getName());
		config.set("location.x", this.getLocation().getBlockX());
		config.set("location.y", this.getLocation().getBlockY());
		config.set("location.z", this.getLocation().getBlockZ());
		config.set("owner", this.getOwnerName());
		// Unlike the block breaker, the deployer also writes its virtual inventory contents.
		config.set("inventory", this.getInventory().getContents());

		try {
			// A failed save is only printed; the caller is not told.
			config.save(file);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
