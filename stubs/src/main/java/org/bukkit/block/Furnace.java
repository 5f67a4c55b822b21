// Stand-in for the Bukkit server API: a furnace, its three slots and its burn and cook times.
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

public class Furnace extends ContainerState {
    private short burnTime;
    private short cookTime;

    public Furnace(Block block) {
        super(block);
        this.inventory = new FurnaceInventory(this);
    }

    @Override
    public FurnaceInventory getInventory() {
        return (FurnaceInventory) inventory;
    }

    public short getBurnTime() {
        return burnTime;
    }

    public void setBurnTime(short burnTime) {
        this.burnTime = burnTime;
    }

    public short getCookTime() {
        return cookTime;
    }

    public void setCookTime(short cookTime) {
        this.cookTime = cookTime;
    }
}
