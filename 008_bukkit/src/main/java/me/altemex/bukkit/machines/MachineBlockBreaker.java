package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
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
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MachineBlockBreaker extends Machine {

	/**
	 * A simple constructor to help create a block breaker.
	 * This also puts a piece of paper in the middle slot of the dispenser.
	 */
	public MachineBlockBreaker(TekkitInspired plugin, Location location, String ownerName) {
		super(plugin, location, ownerName);
		
		Dispenser dispenser = (Dispenser) getBlock().getState();
		dispenser.getInventory().setItem(4, new ItemStack(Material.PAPER, 1));
	}

	
	public BlockFace getFacing() {
		org.bukkit.material.Dispenser dispenser = (org.bukkit.material.Dispenser) getBlock().getState().getData();
		return dispenser.getFacing();
	}
	
	
	@Override
	public void removeMachine() {
		this.getPluginInstance().blockBreakers.remove(this);
	}
	
	
	@Override
	public ArrayList<ItemStack> getDrops() {
		ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
		drops.add(MachinesUtility.getBlockBreakerItemStack());
		
		return drops;
	}
	
	
	public void runMachine() {
		World world = this.getWorld();
		Block block = this.getBlock();
		
		// Creating variables used in program
		Block facingBlock = block.getRelative(this.getFacing());
		Block behindBlock = block.getRelative(this.getFacing().getOppositeFace());
		
		// Restricts usage in some areas, taken from WorldGuard
		Player player = getOwner();
		if (TekkitInspired.WORLDGUARD != null) {
			// WorldGuard permission check
			if (player == null || !TekkitInspired.WORLDGUARD.canBuild(player, facingBlock))
			{
				return;
			}
		}
		
		// Putting drops in an ArrayList for ease of use
		if (facingBlock.getType() == Material.AIR || facingBlock.getType() == Material.BEDROCK) { return; }
		
		
		Collection<ItemStack> drops = new ArrayList<ItemStack>();
		Machine machine = MachinesUtility.getMachine(facingBlock, this.getPluginInstance());
		if (machine != null) {
			// Adding the machine and drops
			drops.addAll(machine.getDrops());
			machine.removeMachine();
		}
		else {
			// We've found a regular block and adding its drops
			drops.addAll(facingBlock.getDrops());
			
			if (facingBlock.getType() == Material.CROPS) {
				boolean containsSeeds = false;
				for (ItemStack item : drops) {
					if (item.getType() == Material.SEEDS) {
						containsSeeds = true;
					}
				}
				
				if (!containsSeeds) {
					drops.add(new ItemStack(Material.SEEDS, new Random().nextInt(2) + 2)); // RANDOMIZING SEED DROPS TO 2-3
				}
			}
		}
		
		
		// Running through each element in our list
		for (ItemStack itemDrop : drops) {
			// Getting the final block in our pipes
			Block finalBlock = MachinesUtility.getPipesEndBlock(this.getPluginInstance(), behindBlock, block, itemDrop);
			Material type;
			if (finalBlock != null) {
				type = finalBlock.getType();
				
				if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
					// Storing data for a chest and adding to it
					Chest chest = (Chest) finalBlock.getState();
					chest.getInventory().addItem(itemDrop);
				}
				else if (type == Material.FURNACE || type == Material.BURNING_FURNACE) {
					// Handling furnaces, adding fuel to the fuel slot when that slot is empty or holds the same item
					// with room for the drop, and cookables to the smelting part
					Furnace furnace = (Furnace) finalBlock.getState();
					if (MachinesUtility.isFuel(itemDrop) && MachinesUtility.canFurnaceSlotTake(furnace.getInventory().getFuel(), itemDrop)) {
						ItemStack newItem = furnace.getInventory().getFuel();
						if (newItem != null) {
							newItem.setAmount(newItem.getAmount() + itemDrop.getAmount());
						}
						else {
							newItem = itemDrop;
						}
						furnace.getInventory().setFuel(newItem);
					}
					else if (MachinesUtility.isCookable(itemDrop)) {
						ItemStack newItem = furnace.getInventory().getSmelting();
						if (newItem != null) {
							newItem.setAmount(newItem.getAmount() + itemDrop.getAmount());
						}
						else {
							newItem = itemDrop;
						}
						furnace.getInventory().setSmelting(newItem);
					}
				}
				else if (type == Material.DISPENSER) {
					// Adding drops to the dispenser (deployer)
					MachineDeployer deployer = MachinesUtility.getDeployer(finalBlock, this.getPluginInstance());
					if (deployer != null) {
						deployer.getInventory().addItem(itemDrop);
					}
				}
				else {
					// Adding drops to a mining well or quarry if one is found
					MachineMiningWell miningWell = MachinesUtility.getMiningWell(finalBlock, this.getPluginInstance());
					if (miningWell != null) {
						miningWell.getInventory().addItem(itemDrop);
					}
					
					MachineQuarry quarry = MachinesUtility.getQuarry(finalBlock, this.getPluginInstance());
					if (quarry != null) {
						quarry.getInventory().addItem(itemDrop);
					}
				}
			}
			else {
				// Default is just running and dropping the item
				world.dropItem(this.getLocation(), itemDrop);
			}
		}
		
		
		// Setting the block to air, always should happen
		facingBlock.setType(Material.AIR);
		facingBlock.setData((byte) 0);
	}
	
	
	public void saveMachine(int id) {
		File file = new File(this.getPluginInstance().getDataFolder().getAbsolutePath() + 
				File.separator + "machines" + File.separator + "block-breakers" + File.separator + "block-breaker-" + id + ".yml");
		createSaveFile(file);
		
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		
		config.set("location.worldName", this.getWorld().getName());
		config.set("location.x", this.getLocation().getBlockX());
		config.set("location.y", this.getLocation().getBlockY());
		config.set("location.z", this.getLocation().getBlockZ());
		
		config.set("owner", this.getOwnerName());
		
		try {
			config.save(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
