// Stand-in for the Bukkit server: turns a Bukkit item stack into the server's own.
package org.bukkit.craftbukkit.v1_7_R3.inventory;

import org.bukkit.inventory.ItemStack;

public class CraftItemStack {
    public static net.minecraft.server.v1_7_R3.ItemStack asNMSCopy(ItemStack original) {
        return original == null ? null : new net.minecraft.server.v1_7_R3.ItemStack(original.clone());
    }
}
