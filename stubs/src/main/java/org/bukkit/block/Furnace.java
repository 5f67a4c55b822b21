// Stand-in for the Bukkit server API: a furnace, its three slots and its burn and cook times.
package org.bukkit.block;

import net.minecraft.server.v1_7_R3.TileEntityFurnace;
import org.bukkit.inventory.FurnaceInventory;

public class Furnace extends ContainerState {
    private final TileEntityFurnace tile = new TileEntityFurnace();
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
        return (short) tile.burnTime;
    }

    public void setBurnTime(short burnTime) {
        tile.burnTime = burnTime;
    }

    /** The server's furnace, which holds the burn time. */
    public TileEntityFurnace getTileEntity() {
        return tile;
    }

    public short getCookTime() {
        return cookTime;
    }

    public void setCookTime(short cookTime) {
        this.cookTime = cookTime;
    }
}
