// Stand-in for the Bukkit server API: a beacon and its one payment slot.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class Beacon extends ContainerState {
    public Beacon(Block block) {
        super(block);
        this.inventory = new Inventory(this, InventoryType.BEACON, 1, "Beacon");
    }
}
