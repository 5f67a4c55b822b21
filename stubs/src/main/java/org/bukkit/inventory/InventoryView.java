// Stand-in for the Bukkit server API: an open inventory window: the top inventory over the player's
// own. Raw slots count the top slots first, then the player's.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private ItemStack cursor;

    public InventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    public int countSlots() {
        return top.getSize() + 36;
    }

    public Inventory inventoryOf(int rawSlot) {
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /**
     * Bottom slots map straight through here, so the hotbar is the first nine; Bukkit's window
     * lists the hotbar last, mapping raw bottom slots 0–26 to 9–35 and 27–35 to 0–8.
     */
    public int convertSlot(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }

    public ItemStack getItem(int rawSlot) {
        return inventoryOf(rawSlot).getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        inventoryOf(rawSlot).setItem(convertSlot(rawSlot), item);
    }

    public SlotType getSlotType(int rawSlot) {
        if (rawSlot < 0) {
            return SlotType.OUTSIDE;
        }
        if (rawSlot >= top.getSize()) {
            return convertSlot(rawSlot) < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        }
        if (top.getType() == InventoryType.FURNACE) {
            return rawSlot == 2 ? SlotType.RESULT : rawSlot == 1 ? SlotType.FUEL : SlotType.CRAFTING;
        }
        if (top.getType() == InventoryType.WORKBENCH) {
            return rawSlot == 0 ? SlotType.RESULT : SlotType.CRAFTING;
        }
        return SlotType.CONTAINER;
    }
}
