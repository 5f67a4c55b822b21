// Stand-in for the Bukkit server API: the one flat world "world": bedrock at y 0, stone up to y 59,
// dirt up to 62, grass at 63 and air above. Changed blocks, container states, dropped items and
// other entities are kept in memory, and so are the players and the clock. The changed blocks, with
// what their chests, furnaces and dispensers hold, are saved to a file when the server stops and
// read back when it starts.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.ContainerState;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<Player> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, int[]> blocks = new HashMap<>();
    private final Map<Long, BlockState> states = new HashMap<>();
    private final Set<Long> powered = new HashSet<>();
    private long time;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = ((time % 24000) + 24000) % 24000;
        ((CraftServer) Bukkit.getServer()).print("world time set to " + this.time);
    }

    /** One server tick passes. */
    public void tick() {
        time = (time + 1) % 24000;
    }

    // ---- blocks ----

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static int generated(int y) {
        if (y == 0) {
            return Material.BEDROCK.getId();
        } else if (y > 0 && y <= 59) {
            return Material.STONE.getId();
        } else if (y > 59 && y <= 62) {
            return Material.DIRT.getId();
        } else if (y == 63) {
            return Material.GRASS.getId();
        }
        return Material.AIR.getId();
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public int getTypeIdAt(int x, int y, int z) {
        int[] block = blocks.get(key(x, y, z));
        return block == null ? generated(y) : block[0];
    }

    public byte getDataAt(int x, int y, int z) {
        int[] block = blocks.get(key(x, y, z));
        return block == null ? 0 : (byte) block[1];
    }

    public void setBlockAt(int x, int y, int z, int type, byte data) {
        setBlockAt(x, y, z, type, data, true);
    }

    /** Sets a block; a new type drops the old container state, unless dropState is false. */
    public void setBlockAt(int x, int y, int z, int type, byte data, boolean dropState) {
        long key = key(x, y, z);
        int old = getTypeIdAt(x, y, z);
        if (dropState && old != type && !(isFurnace(old) && isFurnace(type))) {
            states.remove(key);
        }
        blocks.put(key, new int[] {type, data});
    }

    private static boolean isFurnace(int type) {
        return type == Material.FURNACE.getId() || type == Material.BURNING_FURNACE.getId();
    }

    /** The block's live state: the same object each time for a container. */
    public BlockState getStateAt(int x, int y, int z) {
        Block block = getBlockAt(x, y, z);
        long key = key(x, y, z);
        BlockState state = states.get(key);
        if (state != null) {
            state.refresh();
            return state;
        }
        switch (block.getType()) {
        case CHEST: case TRAPPED_CHEST:
            state = new Chest(block);
            break;
        case DISPENSER:
            state = new Dispenser(block);
            break;
        case FURNACE: case BURNING_FURNACE:
            state = new Furnace(block);
            break;
        default:
            return new BlockState(block);
        }
        states.put(key, state);
        return state;
    }

    // ---- redstone ----

    /** Redstone reaching the block at x y z turns on or off; false when nothing changed. */
    public boolean setPowered(int x, int y, int z, boolean on) {
        return on ? powered.add(key(x, y, z)) : powered.remove(key(x, y, z));
    }

    public boolean isPowered(int x, int y, int z) {
        return powered.contains(key(x, y, z));
    }

    // ---- entities ----

    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players);
        return all;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Item dropItem(Location location, ItemStack item) {
        Item drop = new Item(location.clone(), item.clone());
        entities.add(drop);
        ((CraftServer) Bukkit.getServer()).print("dropped " + item + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
        return drop;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        return dropItem(location, item);
    }

    // ---- saving ----

    /**
     * Writes the changed blocks, one "x y z type data" line each, as a server saves its world; a
     * container's line is followed by one "  slot TYPE damage amount [ENCHANTMENT=level...]" line
     * for each stack it holds.
     */
    public void save(File file) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<Long, int[]> e : blocks.entrySet()) {
            long key = e.getKey();
            int x = (int) (key >> 38) << 6 >> 6, z = (int) ((key >> 12) & 0x3FFFFFF) << 6 >> 6, y = (int) (key & 0xFFF);
            out.append(x).append(' ').append(y).append(' ').append(z).append(' ').append(e.getValue()[0]).append(' ').append(e.getValue()[1]).append('\n');
            if (states.get(key) instanceof ContainerState) {
                Inventory inventory = ((ContainerState) states.get(key)).getInventory();
                for (int i = 0; i < inventory.getSize(); i++) {
                    ItemStack item = inventory.getItem(i);
                    if (item != null) {
                        out.append("  ").append(i).append(' ').append(item.getType()).append(' ').append(item.getDurability()).append(' ').append(item.getAmount());
                        for (Map.Entry<Enchantment, Integer> en : item.getEnchantments().entrySet()) {
                            out.append(' ').append(en.getKey().name()).append('=').append(en.getValue());
                        }
                        out.append('\n');
                    }
                }
            }
        }
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads back the blocks and container contents that save wrote, if the file is there. */
    public void load(File file) {
        if (!file.exists()) {
            return;
        }
        try {
            int[] at = null;
            for (String line : Files.readAllLines(file.toPath())) {
                String[] w = line.trim().split(" ");
                if (line.startsWith(" ")) {
                    ItemStack item = new ItemStack(Material.valueOf(w[1]), Integer.parseInt(w[3]), Short.parseShort(w[2]));
                    for (int i = 4; i < w.length; i++) {
                        String[] enchantment = w[i].split("=");
                        item.addUnsafeEnchantment(Enchantment.valueOf(enchantment[0]), Integer.parseInt(enchantment[1]));
                    }
                    ((ContainerState) getStateAt(at[0], at[1], at[2])).getInventory().setItem(Integer.parseInt(w[0]), item);
                    continue;
                }
                at = new int[] {Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])};
                setBlockAt(at[0], at[1], at[2], Integer.parseInt(w[3]), Byte.parseByte(w[4]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Effects are only seen and heard by players; nothing in the world changes. */
    public void playEffect(Location location, Effect effect, int data) {
    }

    @Override
    public String toString() {
        return name;
    }
}
