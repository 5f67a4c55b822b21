/*
 * Static helpers shared by the listener and manager. They cover location lookups over the plugin's
 * machine lists, the named items that mark a machine when it is placed or dropped, and a check for
 * whether a drop fits into a chest.
 */
package me.altemex.bukkit.machines;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_6_R1.inventory.CraftItemStack;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MachinesUtility {
	
	/**
	 * Block breaker functions
	 */

	public static BlockBreaker getBlockBreaker(Block block, TekkitInspired plugin) {
		Location location = block.getLocation();
		for (BlockBreaker blockBreaker : plugin.blockBreakers) {
			// Linear scan. Location.equals compares world, coordinates, yaw and pitch, so a match
			// only works for block-aligned locations like those the listener and manager store.
			// Returns null when no breaker is at the block.
			if (blockBreaker.getLocation().equals(location)) return blockBreaker;
		}
		return null;
	}

	public static boolean willItemFitIntoInventory(Inventory inventory, ItemStack item) {
		// Uses the CraftBukkit item copy to read the item's maximum stack size, such as 64 for
		// cobblestone or 16 for ender pearls.
		int maxStackSize = CraftItemStack.asNMSCopy(item).getMaxStackSize();
		int itemSize = item.getAmount();
		
		for (int i = 0; i < inventory.getSize(); i++) {
			// Any empty slot means the whole drop fits, even if partial stacks were already
			// counted.
			if (inventory.getItem(i) == null) return true;
			
			ItemStack chestItem = inventory.getItem(i);
			
			int chestItemSize = chestItem.getAmount();
			
			// Free room in partial stacks that the item stacks with (same type, data and meta) is
			// added up. For example, stacks of 60 and 62 with a maximum of 64 give 6 free, so a
			// drop of 8 does not fit.
			if (chestItem.isSimilar(item) && chestItemSize < maxStackSize) {
				int difference = maxStackSize - chestItemSize;
				itemSize -= difference;
			}
		}
		
		// Reached only when no slot was empty.
		if (itemSize <= 0) return true;
		return false;
	}
	
	public static boolean isItemBlockBreaker(ItemStack item) {
		if (item.getType() == Material.DISPENSER) {
			ItemMeta itemMeta = item.getItemMeta();
			if (itemMeta != null) {
				String itemName = itemMeta.getDisplayName();
				if (itemName != null) {
					// Only the type and the exact display name, colour code included, are checked,
					// so this matches what getBlockBreakerItemStack builds.
					if (itemName.equals(ChatColor.WHITE + "Block Breaker")) return true;
				}
			}
		}
		
		return false;
	}
	
	public static ItemStack getBlockBreakerItemStack() {
		ItemStack blockBreaker = new ItemStack(Material.DISPENSER, 1);
		ItemMeta blockBreakerMeta = blockBreaker.getItemMeta();
		blockBreakerMeta.setDisplayName(ChatColor.WHITE + "Block Breaker");
		blockBreaker.setItemMeta(blockBreakerMeta);
		
		return blockBreaker;
	}
	
	/**
	 * Redstone timer functions
	 */
	
	public static RedstoneTimer getRedstoneTimer(Block block, TekkitInspired plugin) {
		Location location = block.getLocation();
		for (RedstoneTimer timer : plugin.redstoneTimers) {
			if (timer.getLocation().equals(location)) return timer;
		}
		return null;
	}
	
	public static boolean isItemRedstoneTimer(ItemStack item) {
		if (item.getType() == Material.DIODE) {
			ItemMeta itemMeta = item.getItemMeta();
			if (itemMeta != null) {
				String itemName = itemMeta.getDisplayName();
				if (itemName != null) {
					// Same check as isItemBlockBreaker, made against the name that
					// getRedstoneTimerItemStack sets.
					if (itemName.equals(ChatColor.WHITE + "Redstone Timer")) return true;
				}
			}
		}
		
		return false;
	}
	
	public static ItemStack getRedstoneTimerItemStack() {
		ItemStack timer = new ItemStack(Material.DIODE, 1);
		ItemMeta timerMeta = timer.getItemMeta();
		timerMeta.setDisplayName(ChatColor.WHITE + "Redstone Timer");
		timer.setItemMeta(timerMeta);
		
		return timer;
	}
	
}
