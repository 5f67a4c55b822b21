// Stand-in for the Bukkit server API: the kinds of inventory, and the kinds of slot in them.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, DISPENSER, FURNACE, WORKBENCH, PLAYER, BEACON;

    public enum SlotType {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
    }
}
