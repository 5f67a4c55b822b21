// Stand-in for the Bukkit server API: a dispenser and its 9 slots.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class Dispenser extends ContainerState {
    public Dispenser(Block block) {
        super(block);
        this.inventory = new Inventory(this, InventoryType.DISPENSER, 9, "Dispenser");
    }
}
