/*
 * Static helpers for quarry code. They turn a yaw into one of four faces and a face into a block
 * data byte, save and restore block locations as text, and check items against inventory room,
 * furnace fuel and furnace recipes. The item checks reach server internals through ReflectionUtil
 * and fall back to a fixed answer when any reflective step throws.
 */
package me.altemex.bukkit.machines;

import java.lang.reflect.Method;

import me.altemex.bukkit.Quarries;
import me.altemex.bukkit.util.ReflectionUtil;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class QuarryUtility {
	public static final BlockFace[] axis = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

	public static BlockFace yawToFace(float yaw) {
		// Rounds to the nearest quarter turn and keeps the low two bits. So yaw 90 gives EAST, 180
		// gives SOUTH, and -90 (-1 & 3 = 3) gives WEST.
		return axis[Math.round(yaw / 90.f) & 0x3];
	}

	public static byte blockFaceToData(BlockFace face) {
		switch(face) {
		case NORTH:
			return 2;
		case EAST:
			return 5;
		case SOUTH:
			return 3;
		case WEST:
			return 4;
		default:
			// Faces other than the four horizontal ones give 0.
			return 0;
		}
	}

	public static String locationToString(Location location) {
		// Stores block coordinates only, so fractions, yaw and pitch are lost. stringToLocation
		// reads back this x:y:z:world order.
		return String.format("%s:%s:%s:%s", location.getBlockX(), location.getBlockY(), location.getBlockZ(), location.getWorld().getName());
	}

	public static Location stringToLocation(String string) {
		String[] splitLocation = string.split(":");

		int x = new Integer(splitLocation[0]);
		int y = new Integer(splitLocation[1]);
		int z = new Integer(splitLocation[2]);
		String world = splitLocation[3];

		// Bukkit's getWorld returns null for a world that is not loaded, which gives a Location
		// with a null world.
		return new Location(Quarries.getInstance().getServer().getWorld(world), x, y, z);
	}

	public static int getMaxStackSize(ItemStack item) {
		// This value is returned when any reflective step throws; otherwise the result is the
		// server's own maximum for the item.
		int maxStackSize = 64;

		try {
			Method method = ReflectionUtil.getMethod(ReflectionUtil.getCraftClass("inventory.CraftItemStack"), "asNMSCopy", ItemStack.class);

			Object nmsItemStack = method.invoke(null, item);

			Method maxSize = ReflectionUtil.getMethod(nmsItemStack.getClass(), "getMaxStackSize");

			maxStackSize = (int)maxSize.invoke(nmsItemStack);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return maxStackSize;
	}

	public static boolean willItemFitIntoInventory(Inventory inventory, ItemStack item) {
		int maxStackSize = getMaxStackSize(item);
		int itemSize = item.getAmount();

		// Any empty slot means the item fits. Otherwise, partial stacks of the same item (type, data
		// and meta) count their free room; two stacks of 60 with a maximum of 64 absorb 8.
		for(int i = 0; i < inventory.getSize(); i++) {
			// An empty slot returns true at once, so the running total below only decides the
			// result when every slot is occupied.
			if(inventory.getItem(i) == null) {
				return true;
			}
			ItemStack chestItem = inventory.getItem(i);
			int chestItemSize = chestItem.getAmount();

			if(chestItem.isSimilar(item) && chestItemSize < maxStackSize) {
				int difference = maxStackSize - chestItemSize;
				itemSize -= difference;
			}
		}

		// An amount of 10 against 8 free room leaves 2, so the item is reported as not fitting.
		if(itemSize <= 0) {
			return true;
		}

		return false;
	}

	public static boolean isFuel(ItemStack item) {
		boolean isFuel = false;

		try {
			Method method = ReflectionUtil.getMethod(ReflectionUtil.getCraftClass("inventory.CraftItemStack"), "asNMSCopy", ItemStack.class);

			Object nmsItemStack = method.invoke(null, item);

			// isFuel is invoked as a static method, hence the null receiver. On failure the item
			// counts as not fuel.
			isFuel = (boolean)ReflectionUtil.getMethod(ReflectionUtil.getNMSClass("TileEntityFurnace"), "isFuel", nmsItemStack.getClass()).invoke(null, nmsItemStack);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return isFuel;
	}

	/**
	 * Returns false if the reflective furnace recipe lookup fails. Recipes are looked up by type id.
	 */
	public static boolean isSmeltable(ItemStack item) {
		boolean isSmeltable = false;

		try {
			Object recipes = ReflectionUtil.getMethod(ReflectionUtil.getNMSClass("RecipesFurnace"), "getInstance").invoke(null);

			// A non-null recipe result means the item is smeltable.
			isSmeltable = ReflectionUtil.getMethod(recipes.getClass(), "getResult", int.class).invoke(recipes, item.getTypeId()) != null;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return isSmeltable;
	}
}
