// Stand-in for the Minecraft server's smelting table, which plugins reach by reflection: what a
// furnace makes of each item type id, or null when it cannot smelt it.
package net.minecraft.server.v1_7_R3;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class RecipesFurnace {
    private static final RecipesFurnace instance = new RecipesFurnace();
    private final Map<Integer, org.bukkit.inventory.ItemStack> results = new HashMap<>();

    private RecipesFurnace() {
        add(Material.IRON_ORE, Material.IRON_INGOT);
        add(Material.GOLD_ORE, Material.GOLD_INGOT);
        add(Material.DIAMOND_ORE, Material.DIAMOND);
        add(Material.COAL_ORE, Material.COAL);
        add(Material.COBBLESTONE, Material.STONE);
        add(Material.SAND, Material.GLASS);
        add(Material.LOG, new org.bukkit.inventory.ItemStack(Material.COAL, 1, (short) 1));
    }

    private void add(Material from, Material to) {
        add(from, new org.bukkit.inventory.ItemStack(to, 1));
    }

    private void add(Material from, org.bukkit.inventory.ItemStack to) {
        results.put(from.getId(), to);
    }

    public static RecipesFurnace getInstance() {
        return instance;
    }

    /** The smelted item for the type id, or null. */
    public ItemStack getResult(int id) {
        org.bukkit.inventory.ItemStack result = results.get(id);
        return result == null ? null : new ItemStack(result.clone());
    }
}
