/*
 * A dispenser-based machine that breaks the block it faces each time runMachine is called, then
 * routes the resulting items. If the faced block is another registered machine, the drops come
 * from that machine's getDrops and the machine is unregistered. Otherwise they are the block's own
 * drops plus any container contents. Each item is traced with MachinesUtility.getPipesEndBlock
 * from the block behind the breaker, then put into the chest, furnace or machine found there, or
 * dropped at the breaker. saveMachine writes its block position and owner to a per-id YAML file.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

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
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class MachineBlockBreaker extends Machine {
	public MachineBlockBreaker(final TekkitInspired plugin, final Location location, final String ownerName) {
		super(plugin, location, ownerName);

		// The block state is cast to Dispenser, so a dispenser must already stand at the location.
		// One paper is put into slot 4, the middle of its nine slots.
		final Dispenser dispenser = (Dispenser)this.getBlock().getState();
		dispenser.getInventory().setItem(4, new ItemStack(Material.PAPER, 1));
	}
	public BlockFace getFacing() {
		// The direction is read from the block's current material data, so the front and back
		// blocks used in runMachine follow the dispenser's orientation at each run.
		final org.bukkit.material.Dispenser dispenser = (org.bukkit.material.Dispenser)this.getBlock().getState().getData();
		return (dispenser.getFacing());
	}
	@Override
	public void removeMachine() {
		// This only unregisters the breaker from the plugin's list and does not change the world
		// block.
		this.getPluginInstance().blockBreakers.remove(this);
	}
	@Override
	public ArrayList<ItemStack> getDrops() {
		final ArrayList<ItemStack> drops = new ArrayList<ItemStack>();

		// The breaker holds no items of its own, so its only drop is its machine item.
		drops.add(MachinesUtility.getBlockBreakerItemStack());

		return (drops);
	}
	@Override
	public void runMachine() {
		final World world = this.getWorld();
		final Block block = this.getBlock();
		final Block facingBlock = block.getRelative(this.getFacing());
		final Block behindBlock = block.getRelative(this.getFacing().getOppositeFace());

		// Air and bedrock are skipped entirely: nothing drops and the block stays as it is.
		if (!(facingBlock.getType() == Material.AIR)) {
			if (!(facingBlock.getType() == Material.BEDROCK)) {
				final Collection<ItemStack> drops = new ArrayList<ItemStack>();
				// A block belonging to a registered machine yields that machine's getDrops instead
				// of vanilla drops. A broken deployer, for example, gives back its virtual
				// inventory and its item.
				final Machine machine = MachinesUtility.getMachine(facingBlock, this.getPluginInstance());

				if (machine != null) {
					drops.addAll(machine.getDrops());
					machine.removeMachine();

					// The machine block's container inventory is emptied, and its contents are not
					// added to the drops list.
					if (facingBlock.getState() instanceof InventoryHolder) {
						((InventoryHolder)facingBlock.getState()).getInventory().clear();
					}
				} else {
					drops.addAll(facingBlock.getDrops());

					// Crops that yield no seeds still give a few back
					if (facingBlock.getType() == Material.CROPS) {
						boolean containsSeeds = false;

						for (final ItemStack item : drops) {
							if (item.getType() == Material.SEEDS) {
								containsSeeds = true;
								break;
							}
						}

						if (!containsSeeds) {
							// nextInt(2) gives 0 or 1, so 2 or 3 seeds are added.
							drops.add(new ItemStack(Material.SEEDS, new Random().nextInt(2)+2));
						}
					}

					if (facingBlock.getState() instanceof InventoryHolder) {
						// The contents are copied before clearing, and null slots are skipped, so
						// each stored stack enters the drops once.
						final ItemStack[] contents = ((InventoryHolder)facingBlock.getState()).getInventory().getContents();
						((InventoryHolder)facingBlock.getState()).getInventory().clear();

						for(final ItemStack itemStack : contents) {
							if (itemStack != null) {
								drops.add(itemStack);
							}
						}
					}
				}

				for (final ItemStack itemDrop : drops) {
					// The route is looked up per item, starting at the block opposite the one
					// being broken.
					final Block finalBlock = MachinesUtility.getPipesEndBlock(this.getPluginInstance(), behindBlock, block, itemDrop);

					if (finalBlock != null) {
						final Material type = finalBlock.getType();

						if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
							final Chest chest = (Chest)finalBlock.getState();

							chest.getInventory().addItem(itemDrop);
						} else if (type == Material.FURNACE || type == Material.BURNING_FURNACE) {
							final Furnace furnace = (Furnace)finalBlock.getState();

							// Fuel is tried first, and only if canFurnaceSlotTake accepts the item
							// against the current fuel stack. Otherwise a cookable item goes to
							// the smelting slot. Both branches add onto the existing stack, e.g.
							// 10 coal plus 3 gives 13.
							if (MachinesUtility.isFuel(itemDrop) && MachinesUtility.canFurnaceSlotTake(furnace.getInventory().getFuel(), itemDrop)) {
								ItemStack newItem = furnace.getInventory().getFuel();

								if (newItem != null) {
									newItem.setAmount(newItem.getAmount() + itemDrop.getAmount());
								} else {
									newItem = itemDrop;
								}

								furnace.getInventory().setFuel(newItem);
							} else if (MachinesUtility.isCookable(itemDrop)) {
								ItemStack newItem = furnace.getInventory().getSmelting();

								if (newItem != null) {
									newItem.setAmount(newItem.getAmount() + itemDrop.getAmount());
								} else {
									newItem = itemDrop;
								}

								furnace.getInventory().setSmelting(newItem);
							}
						} else if (type == Material.DISPENSER) {
							// A dispenser only receives the item if it is a registered deployer,
							// and the item goes into the deployer's virtual inventory, not the
							// block's.
							final MachineDeployer deployer = MachinesUtility.getDeployer(finalBlock, this.getPluginInstance());

							if (deployer != null) {
								deployer.getInventory().addItem(itemDrop);
							}
						} else {
							// Any other end block is checked against the auto crafter, mining well
							// and quarry lookups in turn, and each one found receives the item.
							final MachineAutoCrafter crafter = MachinesUtility.getAutoCrafter(finalBlock, this.getPluginInstance());

							if (crafter != null) {
								crafter.addItemIntoInventory(itemDrop);
							}

							final MachineMiningWell miningWell = MachinesUtility.getMiningWell(finalBlock, this.getPluginInstance());

							if (miningWell != null) {
								miningWell.getInventory().addItem(itemDrop);
							}

							final MachineQuarry quarry = MachinesUtility.getQuarry(finalBlock, this.getPluginInstance());

							if (quarry != null) {
								quarry.getInventory().addItem(itemDrop);
							}
						}
					} else {
						// With no pipe destination, the item is dropped at the breaker's own
						// location rather than at the broken block.
						world.dropItem(this.getLocation(), itemDrop);
					}
				}

				// The block is cleared only after every drop is handled, and its data byte is
				// reset along with the type.
				facingBlock.setType(Material.AIR);
				facingBlock.setData((byte)0);
			}
		}
	}
	public void saveMachine(final int id) {
		// Each breaker has its own file, e.g. id 3 writes
		// machines/block-breakers/block-breaker-3.yml under the plugin data folder.
		final File file = new File(this.getPluginInstance().getDataFolder().getAbsolutePath()+File.separator+"machines"+File.separator+"block-breakers"+File.separator+"block-breaker-"+id+".yml");

		this.createSaveFile(file);

		// Loading after createSaveFile keeps any keys already in the file; only location and owner
		// are overwritten.
		final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

		config.set("location.worldName", this.getWorld().getName());
		config.set("location.x", this.getLocation().getBlockX());
		config.set("location.y", this.getLocation().getBlockY());
		config.set("location.z", this.getLocation().getBlockZ());

		config.set("owner", this.getOwnerName());

		try {
			// A failed save is only printed, so the caller gets no signal that the file was not
			// written.
			config.save(file);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
