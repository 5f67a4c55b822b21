// Stand-in for the Bukkit server API: what plugins ask of the server.
package org.bukkit;

import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a few of the real Bukkit Server interface's methods, so plugin calls to others
 * will not compile.
 */
public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    World getWorld(String name);

    List<World> getWorlds();

    Player getPlayer(String name);

    int broadcastMessage(String message);

    boolean addRecipe(Recipe recipe);

    Iterator<Recipe> recipeIterator();

    List<Recipe> getRecipesFor(ItemStack result);

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
