// Stand-in for the Bukkit server API: a block state with an inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public abstract class ContainerState extends BlockState implements InventoryHolder {
    protected Inventory inventory;

    public ContainerState(Block block) {
        super(block);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
