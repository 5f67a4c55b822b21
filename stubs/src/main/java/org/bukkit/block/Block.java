// Stand-in for the Bukkit server API: a place in the world's block grid. Its type and data live in
// the World; two Blocks at the same place are equal.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    /** The six sides, for whatever looks at the blocks beside one. */
    public static final BlockFace[] FACES = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN};
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return Material.getMaterial(getTypeId());
    }

    public int getTypeId() {
        return world.getTypeIdAt(x, y, z);
    }

    public byte getData() {
        return world.getDataAt(x, y, z);
    }

    public void setType(Material type) {
        setTypeIdAndData(type.getId(), (byte) 0, true);
    }

    public boolean setTypeId(int type) {
        return setTypeIdAndData(type, (byte) 0, true);
    }

    /**
     * applyPhysics is ignored and true comes back even when nothing changes; Bukkit can run
     * physics for the neighbours and returns whether the block changed.
     */
    public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
        world.setBlockAt(x, y, z, type, data);
        return true;
    }

    public void setData(byte data) {
        world.setBlockAt(x, y, z, getTypeId(), data);
    }

    /**
     * applyPhysics is ignored here, unlike Bukkit.
     */
    public void setData(byte data, boolean applyPhysics) {
        setData(data);
    }

    public boolean isEmpty() {
        return getType() == Material.AIR;
    }

    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.STATIONARY_WATER || type == Material.LAVA || type == Material.STATIONARY_LAVA;
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    /** Redstone reaches this block or one beside it. */
    public boolean isBlockPowered() {
        if (world.isPowered(x, y, z)) {
            return true;
        }
        for (BlockFace face : FACES) {
            if (world.isPowered(x + face.getModX(), y + face.getModY(), z + face.getModZ())) {
                return true;
            }
        }
        return false;
    }

    /** This block is powered, or one beside it is. */
    public boolean isBlockIndirectlyPowered() {
        if (isBlockPowered()) {
            return true;
        }
        for (BlockFace face : FACES) {
            if (getRelative(face).isBlockPowered()) {
                return true;
            }
        }
        return false;
    }

    public BlockState getState() {
        return world.getStateAt(x, y, z);
    }

    /** What breaking this block by hand drops. */
    public Collection<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        Material type = getType();
        switch (type) {
        case AIR: case BEDROCK: case WATER: case STATIONARY_WATER: case LAVA: case STATIONARY_LAVA:
        case GLASS: case LEAVES:
            break;
        case STONE:
            drops.add(new ItemStack(Material.COBBLESTONE, 1));
            break;
        case GRASS: case SOIL:
            drops.add(new ItemStack(Material.DIRT, 1));
            break;
        case COAL_ORE:
            drops.add(new ItemStack(Material.COAL, 1));
            break;
        case DIAMOND_ORE:
            drops.add(new ItemStack(Material.DIAMOND, 1));
            break;
        case BURNING_FURNACE:
            drops.add(new ItemStack(Material.FURNACE, 1));
            break;
        case DIODE_BLOCK_OFF: case DIODE_BLOCK_ON:
            drops.add(new ItemStack(Material.DIODE, 1));
            break;
        case CROPS:
            drops.add(new ItemStack(getData() >= 7 ? Material.WHEAT : Material.SEEDS, 1));
            break;
        case WOOL: case LOG: case WOOD: case SAPLING: case INK_SACK:
            drops.add(new ItemStack(type, 1, getData()));
            break;
        // Types not listed drop one of themselves, so redstone ore or glowstone drops itself here,
        // where the game drops redstone or glowstone dust.
        default:
            drops.add(new ItemStack(type, 1));
        }
        return drops;
    }

    /**
     * The tool is ignored, so a bare hand gets the same drops as a pickaxe; in Bukkit the tool
     * decides, and stone broken by hand drops nothing.
     */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        return getDrops();
    }

    /** Breaks the block as a player would, dropping its drops; false for air. */
    public boolean breakNaturally() {
        if (isEmpty()) {
            return false;
        }
        for (ItemStack drop : getDrops()) {
            world.dropItemNaturally(getLocation(), drop);
        }
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Block)) {
            return false;
        }
        Block b = (Block) o;
        return world == b.world && x == b.x && y == b.y && z == b.z;
    }

    @Override
    public int hashCode() {
        return ((y << 24) ^ (x << 12) ^ z) + world.getName().hashCode();
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z + " " + getType() + (getData() != 0 ? ":" + getData() : "");
    }
}
