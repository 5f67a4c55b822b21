// Stand-in for the Bukkit server API: a chest and its 27 slots.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class Chest extends ContainerState {
    public Chest(Block block) {
        super(block);
        this.inventory = new Inventory(this, InventoryType.CHEST, 27, "Chest");
    }
}
