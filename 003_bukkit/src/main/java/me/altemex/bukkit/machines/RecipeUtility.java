/*
 * Builds a map from the letters a to i to the items in chosen inventory slots, following the order
 * of the slots array.
 */
package me.altemex.bukkit.machines;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class RecipeUtility {
	/**
	 * Converts an inventory to a Recipe Charmap
	 */
	public static Map<Character, ItemStack> convertToRecipeMap(Inventory inventory, int[] slots) {
		Map<Integer, Character> toChar = new HashMap<Integer, Character>();
		toChar.put(0, 'a');
		toChar.put(1, 'b');
		toChar.put(2, 'c');
		toChar.put(3, 'd');
		toChar.put(4, 'e');
		toChar.put(5, 'f');
		toChar.put(6, 'g');
		toChar.put(7, 'h');
		toChar.put(8, 'i');
		Map<Character, ItemStack> recipeMap = new HashMap<Character, ItemStack>();
		for(int i = 0; i < slots.length; i++) {
			// The i-th entry of slots gets the i-th letter. From the tenth entry on, the key is
			// null, so each later entry overwrites the previous one.
			recipeMap.put(toChar.get(i), inventory.getItem(slots[i]));
		}
		return recipeMap;
	}
}
