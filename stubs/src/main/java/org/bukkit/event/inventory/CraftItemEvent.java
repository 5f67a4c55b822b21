// Stand-in for the Bukkit server API: a player takes the result of a recipe from a crafting grid.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView view) {
        super(view, InventoryType.SlotType.RESULT, 0, ClickType.LEFT);
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
