// Stand-in for the Bukkit server API: a furnace's slots: 0 smelting, 1 fuel, 2 result.
package org.bukkit.inventory;

import org.bukkit.block.Furnace;
import org.bukkit.event.inventory.InventoryType;

public class FurnaceInventory extends Inventory {
    public FurnaceInventory(Furnace holder) {
        super(holder, InventoryType.FURNACE, 3, "Furnace");
    }

    @Override
    public Furnace getHolder() {
        return (Furnace) super.getHolder();
    }

    /** The furnace's name, as its window shows it. */
    @Override
    public String getTitle() {
        return getHolder().getTileEntity().getInventoryName();
    }

    public ItemStack getSmelting() {
        return getItem(0);
    }

    public void setSmelting(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack getFuel() {
        return getItem(1);
    }

    public void setFuel(ItemStack item) {
        setItem(1, item);
    }

    public ItemStack getResult() {
        return getItem(2);
    }

    public void setResult(ItemStack item) {
        setItem(2, item);
    }
}
