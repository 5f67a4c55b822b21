// Stand-in for the Minecraft server's own item stack, which plugins reach by reflection.
package net.minecraft.server.v1_7_R3;

public class ItemStack {
    public final org.bukkit.inventory.ItemStack bukkit;

    public ItemStack(org.bukkit.inventory.ItemStack bukkit) {
        this.bukkit = bukkit;
    }

    public int getMaxStackSize() {
        return bukkit.getType().getMaxStackSize();
    }
}
