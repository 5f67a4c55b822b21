/*
 * A machine that keeps its own 9-slot virtual inventory apart from the dispenser block's contents,
 * and on each run places one item from it into the block it faces. On farmland it plants seeds,
 * carrots or potatoes, or uses bone meal to fully grow a crop; elsewhere it places block items
 * into air. The block breaker fills it through getInventory, and getDrops hands back its contents
 * when it is broken. saveMachine writes location, owner and inventory contents to YAML, and
 * setInventory lets a load replace the inventory.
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
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MachineDeployer extends Machine {
	
	/**
	 * Virtual inventory, not tied to any block. The constructor creates it and setInventory
	 * replaces it.
	 */
	private Inventory inventory;
	
	public MachineDeployer(TekkitInspired plugin, Location location, String ownerName) {
		super(plugin, location, ownerName);
		
		Dispenser dispenser = (Dispenser) this.getBlock().getState();
		Inventory inventory = dispenser.getInventory();
		// The real dispenser gets one paper in slot 4, the centre of its 3x3 grid. The items the
		// deployer places come from the virtual inventory created on the next line.
		inventory.setItem(4, new ItemStack(Material.PAPER, 1));
		// Null holder, 9 slots, titled "Deployer".
		this.inventory = plugin.getServer().createInventory(null, 9, "Deployer");
	}

	
	public BlockFace getFacing() {
		org.bukkit.material.Dispenser dispenser = (org.bukkit.material.Dispenser) getBlock().getState().getData();
		return dispenser.getFacing();
	}
	
	
	public Inventory getInventory() {
		return this.inventory;
	}
	
	
	/**
	 * Caution. This completely overwrites the inventory used by this machine.
	 * Only use when loading from a save or when you know what you're doing.
	 */
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}
	
	
	@Override
	public void removeMachine() {
		// Only removes the machine from the plugin's list; the block in the world is not changed
		// here.
		this.getPluginInstance().deployers.remove(this);
	}
	
	
	@Override
	public ArrayList<ItemStack> getDrops() {
		ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
		// Empty slots come back null and are skipped. For example, 5 seeds and 3 dirt plus the
		// deployer item appended below give a list of 3 stacks.
		for (ItemStack item : this.getInventory()) {
			if (item != null) {
				drops.add(item);
			}
		}
		drops.add(MachinesUtility.getDeployerItemStack());
		
		return drops;
	}
	
	
	public void runMachine() {
		ItemStack item = null;
		// Only the first non-empty slot is used per run, so a stack that cannot be placed is
		// chosen again on the next run.
		for (ItemStack invItem : this.getInventory()) {
			if (invItem != null) {
				item = invItem;
				break;
			}
		}
		
		if (item != null) {
			// A one-item copy with the same durability, data and meta, so removeItem takes exactly
			// one matching item. A stack of 10 bone meal drops to 9.
			ItemStack invRemove = new ItemStack(item.getType(), 1);
			invRemove.setDurability(item.getDurability());
			invRemove.setData(item.getData());
			invRemove.setItemMeta(item.getItemMeta());
			
			
			// Place the item here
			switch (this.getFacing()) {
				// When NORTH, EAST, SOUTH, WEST
				case NORTH:
				// All four horizontal facings share one branch that farms or places in front.
				case EAST:
				case SOUTH:
				case WEST:
					// If the block under the facing block is farmland, plant seeds or grow crops
					// If not, then just place whatever we're holding into the block
					Block blockFacing = this.getBlock().getRelative(this.getFacing());
					// Farmland directly under the target block means the target is where a crop
					// goes.
					Block blockFacingTwo = blockFacing.getRelative(BlockFace.DOWN);
					
					// Restricts usage in some areas, taken from WorldGuard
					Player player = getOwner();
					// With WorldGuard present, the run stops when there is no owner or the owner
					// may not build at the target.
					if (TekkitInspired.WORLDGUARD != null) {
						// WorldGuard permission check
						if (player == null || !TekkitInspired.WORLDGUARD.canBuild(player, blockFacing))
						{
							return;
						}
					}
					
					// SOIL is farmland. The item is removed only when something was planted or
					// grown.
					if (blockFacingTwo.getType() == Material.SOIL) {
						if (blockFacing.getType() == Material.AIR) {
							// Place item in the block
							if (invRemove.getType() == Material.SEEDS) {
								blockFacing.setType(Material.CROPS);
								// There's a remove item thing here, cause we actually need to remove the item from the inventory. Applies for all ifs
								this.getInventory().removeItem(invRemove);
							}
							else if (invRemove.getType() == Material.MELON_SEEDS) {
								blockFacing.setType(Material.MELON_STEM);
								this.getInventory().removeItem(invRemove);
							}
							else if (invRemove.getType() == Material.PUMPKIN_SEEDS) {
								blockFacing.setType(Material.PUMPKIN_STEM);
								this.getInventory().removeItem(invRemove);
							}
							else if (invRemove.getType() == Material.CARROT_ITEM) {
								blockFacing.setType(Material.CARROT);
								this.getInventory().removeItem(invRemove);
							}
							else if (invRemove.getType() == Material.POTATO_ITEM) {
								blockFacing.setType(Material.POTATO);
								this.getInventory().removeItem(invRemove);
							}
						}
						else {
							// Grow the crop to max
							if (invRemove.getType() == Material.INK_SACK && invRemove.getDurability() == 15 && (blockFacing.getType() == Material.CROPS
									|| blockFacing.getType() == Material.MELON_STEM || blockFacing.getType() == Material.PUMPKIN_STEM
									|| blockFacing.getType() == Material.CARROT || blockFacing.getType() == Material.POTATO)) {
								// Bone meal is INK_SACK with durability 15, and data 7 is the top
								// growth stage for these crops.
								blockFacing.setData((byte) 0x7);
								this.getInventory().removeItem(invRemove);
							}
						}
					}
					else {
						// Away from farmland only block items are placed, and only into air;
						// anything else stays in the inventory.
						if (invRemove.getType().isBlock() && blockFacing.getType() == Material.AIR) {
							blockFacing.setType(invRemove.getType());
							this.getInventory().removeItem(invRemove);
						}
					}
				break;
				case UP:
					// Facing up there is no farming. Unlike the horizontal case, an owner is
					// required even without WorldGuard.
					blockFacing = this.getBlock().getRelative(this.getFacing());
					
					if (invRemove.getType().isBlock() && blockFacing.getType() == Material.AIR) {
						// Place item in the block
						player = getOwner();
						if (player != null) {
							// WorldGuard permission check
							if (TekkitInspired.WORLDGUARD == null || TekkitInspired.WORLDGUARD.canBuild(player, blockFacing))
							{
								blockFacing.setType(invRemove.getType());
								this.getInventory().removeItem(invRemove);
							}
							else { return; }
						}
					}
				break;
				case DOWN:
					blockFacing = this.getBlock().getRelative(this.getFacing());
					// Facing down, blockFacingTwo is two blocks below the deployer, so farmland
					// there means the crop goes directly below.
					blockFacingTwo = blockFacing.getRelative(this.getFacing());
					
					// Restricts usage in some areas, taken from WorldGuard
					player = getOwner();
					if (TekkitInspired.WORLDGUARD != null) {
						// WorldGuard permission check
						if (player == null || !TekkitInspired.WORLDGUARD.canBuild(player, blockFacing))
						{
							return;
						}
					}
					
					if (blockFacingTwo.getType() == Material.SOIL) {
						if (blockFacing.getType() == Material.AIR) {
							// Place item in the block
							if (invRemove.getType() == Material.SEEDS) {
								blockFacing.setType(Material.CROPS);
								this.getInventory().removeItem(invRemove);
							}
							else if (invRemove.getType() == Material.MELON_SEEDS) {
								blockFacing.setType(Material.MELON_STEM);
								this.getInventory().removeItem(invRemove);
							}
							else if (invRemove.getType() == Material.PUMPKIN_SEEDS) {
								blockFacing.setType(Material.PUMPKIN_STEM);
								this.getInventory().removeItem(invRemove);
							}
							else if (invRemove.getType() == Material.CARROT_ITEM) {
								blockFacing.setType(Material.CARROT);
								this.getInventory().removeItem(invRemove);
							}
							else if (invRemove.getType() == Material.POTATO_ITEM) {
								blockFacing.setType(Material.POTATO);
								this.getInventory().removeItem(invRemove);
							}
						}
						else {
							// Grow the crop to max
							if (invRemove.getType() == Material.INK_SACK && invRemove.getDurability() == 15 && (blockFacing.getType() == Material.CROPS
									|| blockFacing.getType() == Material.MELON_STEM || blockFacing.getType() == Material.PUMPKIN_STEM
									|| blockFacing.getType() == Material.CARROT || blockFacing.getType() == Material.POTATO)) {
								blockFacing.setData((byte) 0x7);
								this.getInventory().removeItem(invRemove);
							}
						}
					}
					else {
						if (invRemove.getType().isBlock() && blockFacing.getType() == Material.AIR) {
							// Place item in the block
							player = getOwner();
							// As in the UP case, block placement needs a non-null owner whether or
							// not WorldGuard is present.
							if (player != null) {
								// WorldGuard permission check
								if (TekkitInspired.WORLDGUARD == null || TekkitInspired.WORLDGUARD.canBuild(player, blockFacing))
								{
									blockFacing.setType(invRemove.getType());
									this.getInventory().removeItem(invRemove);
								} else { return; }
							}
						}
					}
				break;
				// Any other facing does nothing and consumes no item.
				default:
				break;
			}
		}
	}
	
	
	public void saveMachine(int id) {
		// One file per deployer, named by the id the caller passes, under machines/deployers in
		// the plugin data folder.
		File file = new File(this.getPluginInstance().getDataFolder().getAbsolutePath() + 
				File.separator + "machines" + File.separator + "deployers" + File.separator + "deployer-" + id + ".yml");
		createSaveFile(file);
		
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		
		config.set("location.worldName", this.getWorld().getName());
		config.set("location.x", this.getLocation().getBlockX());
		config.set("location.y", this.getLocation().getBlockY());
		config.set("location.z", this.getLocation().getBlockZ());
		
		config.set("owner", this.getOwnerName());
		
		// Stores the full contents array, including empty slots, so the slot layout can be rebuilt
		// on load.
		config.set("inventory", this.getInventory().getContents());
		
		try {
			config.save(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
