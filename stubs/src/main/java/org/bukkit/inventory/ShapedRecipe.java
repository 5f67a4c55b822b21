// Stand-in for the Bukkit server API: a recipe laid out as up to three rows of letters, each letter
// standing for an ingredient.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe implements Recipe {
    private final ItemStack result;
    private String[] rows;
    private final Map<Character, ItemStack> ingredients = new HashMap<>();

    public ShapedRecipe(ItemStack result) {
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... rows) {
        this.rows = rows.clone();
        ingredients.clear();
        for (String row : rows) {
            for (char key : row.toCharArray()) {
                ingredients.put(key, null);
            }
        }
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        return setIngredient(key, ingredient, 0);
    }

    public ShapedRecipe setIngredient(char key, Material ingredient, int data) {
        if (!ingredients.containsKey(key)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        }
        ingredients.put(key, new ItemStack(ingredient, 1, (short) data));
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    /** Each letter of the shape with its ingredient, null for a letter left empty. */
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> map = new HashMap<>();
        for (Map.Entry<Character, ItemStack> e : ingredients.entrySet()) {
            map.put(e.getKey(), e.getValue() == null ? null : e.getValue().clone());
        }
        return map;
    }

    public ItemStack getResult() {
        return result.clone();
    }
}
