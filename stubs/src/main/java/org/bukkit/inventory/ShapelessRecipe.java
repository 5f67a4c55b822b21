// Stand-in for the Bukkit server API: a recipe whose ingredients may lie anywhere in the grid.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class ShapelessRecipe implements Recipe {
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public ShapelessRecipe(ItemStack result) {
        this.result = result.clone();
    }

    public ShapelessRecipe addIngredient(Material ingredient) {
        return addIngredient(1, ingredient, 0);
    }

    public ShapelessRecipe addIngredient(int count, Material ingredient) {
        return addIngredient(count, ingredient, 0);
    }

    /**
     * There is no cap on the count here; Bukkit refuses to take a shapeless recipe past nine
     * ingredients.
     */
    public ShapelessRecipe addIngredient(int count, Material ingredient, int data) {
        for (int i = 0; i < count; i++) {
            ingredients.add(new ItemStack(ingredient, 1, (short) data));
        }
        return this;
    }

    public List<ItemStack> getIngredientList() {
        List<ItemStack> list = new ArrayList<>();
        for (ItemStack item : ingredients) {
            list.add(item.clone());
        }
        return list;
    }

    public ItemStack getResult() {
        return result.clone();
    }
}
