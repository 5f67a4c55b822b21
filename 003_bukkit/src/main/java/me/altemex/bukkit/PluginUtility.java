/*
 * Static helpers for permission checks and item comparison. The permission checks branch on the
 * PermissionsType chosen in TekkitInspired.onEnable and ask the matching plugin's API. The item
 * comparisons work on clones, so the caller's stacks keep their amounts and durability.
 */
package me.altemex.bukkit;

import de.bananaco.bpermissions.api.ApiLayer;
import de.bananaco.bpermissions.api.CalculableType;

import org.anjocaido.groupmanager.permissions.AnjoPermissionsHandler;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class PluginUtility {

    /**
     * Determines whether or not the player has a permission (with GroupManager defaults)
     * @param base The player to test
     * @param node The node to test for
     * @return Returns <code>true</code> if the player has the permission node
     */
    public static boolean hasPermission(Player base, String node) {
        // Relies on TekkitInspired.GROUPMANAGER, which onEnable sets only when GroupManager is the
        // detected plugin. A null world handler counts as no permission.
        AnjoPermissionsHandler handler = TekkitInspired.GROUPMANAGER.getWorldsHolder().getWorldPermissions(base);
        if (handler == null)
            return false;
        return handler.has(base, node);
    }

    public static boolean shouldAutoEquip(TekkitInspired plugin, Player player) {
        // The auto-equip config key defaults to true when it is absent. With a permission plugin,
        // both the key and the tekkitinspired.inventory.autoequip node must hold; with None, the
        // key alone decides. Example: auto-equip set to false returns false under every type, and
        // && short-circuits so the permission plugin is never asked.
        boolean should = true;
        if (plugin.getConfig().contains("auto-equip"))
            should = plugin.getConfig().getBoolean("auto-equip");
        String playerName = player.getName();
        if (TekkitInspired.PERMISSIONS == PermissionsType.bPermissions) {
            if (should && ApiLayer.hasPermission(player.getWorld().getName(), CalculableType.USER, playerName, "tekkitinspired.inventory.autoequip"))
                return true;
            else
                return false;
        }
        else if (TekkitInspired.PERMISSIONS == PermissionsType.GroupManager) {
            if (should && PluginUtility.hasPermission(player,"tekkitinspired.inventory.autoequip"))
                return true;
            else
                return false;
        }
        else if (TekkitInspired.PERMISSIONS == PermissionsType.PermissionsEx) {
            if (should && PermissionsEx.getUser(playerName).has("tekkitinspired.inventory.autoequip"))
                return true;
            else
                return false;
        }
        return should;
    }

    /**
     * Treats stacks as alike when they match apart from amount and durability. Both clones get
     * amount 1, and item1 takes item2's durability before equals is called. Example: five iron
     * pickaxes at durability 10 and one at durability 200 are similar but not the same.
     */
    public static boolean areItemsSimiliar(ItemStack item1, ItemStack item2) {
        if (item1 == null || item2 == null)
            return false;
        item1 = item1.clone();
        item2 = item2.clone();
        item1.setAmount(1);
        item2.setAmount(1);
        item1.setDurability(item2.getDurability());
        return item1.equals(item2);
    }

    /**
     * Like areItemsSimiliar, except durability must also match; only the amount is ignored.
     */
    public static boolean areItemsSame(ItemStack item1, ItemStack item2) {
        if (item1 == null || item2 == null)
            return false;
        item1 = item1.clone();
        item2 = item2.clone();
        item1.setAmount(1);
        item2.setAmount(1);
        return item1.equals(item2);
    }
}
