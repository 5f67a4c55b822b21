// Stand-in for the Bukkit server API: a player's 36 slots (0 to 8 the hotbar), the held slot and the
// armour.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private final ItemStack[] armor = new ItemStack[4];
    private int heldItemSlot;

    public PlayerInventory(HumanEntity holder) {
        super(null, InventoryType.PLAYER, 36, holder.getName());
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    /**
     * Any slot is kept here, unlike Bukkit, which refuses a slot outside 0 to 8.
     */
    public void setHeldItemSlot(int slot) {
        this.heldItemSlot = slot;
    }

    public ItemStack getItemInHand() {
        ItemStack item = getItem(heldItemSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public void setItemInHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    public ItemStack getChestplate() {
        return armor[2];
    }

    public void setChestplate(ItemStack item) {
        armor[2] = item == null ? null : item.clone();
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }
}
