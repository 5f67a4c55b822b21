// Stand-in for the Bukkit server API: a block's state. The stand-in keeps one live state object per
// container block, so an inventory taken from it is the block's own.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.material.MaterialData;

public class BlockState {
    protected final Block block;
    private Material type;
    private byte data;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
        this.data = block.getData();
    }

    /** Takes the type and data from the block again. */
    public void refresh() {
        this.type = block.getType();
        this.data = block.getData();
    }

    public Block getBlock() {
        return block;
    }

    public World getWorld() {
        return block.getWorld();
    }

    public Location getLocation() {
        return block.getLocation();
    }

    public int getX() {
        return block.getX();
    }

    public int getY() {
        return block.getY();
    }

    public int getZ() {
        return block.getZ();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public byte getRawData() {
        return data;
    }

    public MaterialData getData() {
        return MaterialData.of(type, data);
    }

    public void setData(MaterialData data) {
        this.type = data.getItemType();
        this.data = data.getData();
    }

    /** Writes the type and data back to the block. */
    public boolean update() {
        return update(false);
    }

    public boolean update(boolean force) {
        if (block.getType() != type || block.getData() != data) {
            block.getWorld().setBlockAt(block.getX(), block.getY(), block.getZ(), type.getId(), data, false);
        }
        return true;
    }
}
