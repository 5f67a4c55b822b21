// Stand-in for the Bukkit server API: a row of item slots. setItem keeps a copy, and getItem hands
// back the kept stack itself, so changing it changes the inventory.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * Bukkit's Inventory is an interface; this stub is a concrete class over a single array of slots.
 */
public class Inventory implements Iterable<ItemStack> {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    protected final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    public String getName() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    /**
     * This is a fixed 64 here, whatever the inventory; in Bukkit the limit can be changed through
     * setMaxStackSize.
     */
    public int getMaxStackSize() {
        return 64;
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    public void clear() {
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }
    }

    public void clear(int index) {
        items[index] = null;
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public int first(Material type) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getType() == type) {
                return i;
            }
        }
        return -1;
    }

    public int first(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (item.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Material type) {
        return first(type) >= 0;
    }

    public boolean contains(ItemStack item) {
        return item != null && first(item) >= 0;
    }

    public boolean contains(Material type, int amount) {
        int found = 0;
        for (ItemStack stack : items) {
            if (stack != null && stack.getType() == type) {
                found += stack.getAmount();
            }
        }
        return found >= amount;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (ItemStack stack : items) {
            if (item.isSimilar(stack)) {
                found += stack.getAmount();
            }
        }
        return found >= amount;
    }

    public HashMap<Integer, ItemStack> all(Material type) {
        HashMap<Integer, ItemStack> found = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getType() == type) {
                found.put(i, items[i]);
            }
        }
        return found;
    }

    public void remove(Material type) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getType() == type) {
                items[i] = null;
            }
        }
    }

    public void remove(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (item.equals(items[i])) {
                items[i] = null;
            }
        }
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            int amount = item.getAmount();
            int max = Math.min(item.getMaxStackSize(), getMaxStackSize());
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                if (item.isSimilar(items[slot]) && items[slot].getAmount() < max) {
                    int moved = Math.min(amount, max - items[slot].getAmount());
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = firstEmpty(); slot >= 0 && amount > 0; slot = firstEmpty()) {
                ItemStack stack = item.clone();
                stack.setAmount(Math.min(amount, max));
                items[slot] = stack;
                amount -= stack.getAmount();
            }
            if (amount > 0) {
                item.setAmount(amount);
                left.put(i, item);
            }
        }
        return left;
    }

    /**
     * Takes away similar items up to each amount; returns what was not found, by argument index. A
     * stack taken whole leaves its slot and keeps its amount, as on a server.
     */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < remove.length; i++) {
            ItemStack item = remove[i];
            int amount = item.getAmount();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                if (item.isSimilar(items[slot])) {
                    int taken = Math.min(amount, items[slot].getAmount());
                    if (taken == items[slot].getAmount()) {
                        items[slot] = null;
                    } else {
                        items[slot].setAmount(items[slot].getAmount() - taken);
                    }
                    amount -= taken;
                }
            }
            // Leftovers here are fresh copies, and the argument stacks keep their amounts, unlike
            // Bukkit, which sets the missing amount on the argument stack itself and returns that
            // stack.
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    /** Every slot in order, empty ones as null. */
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(items).iterator();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(title == null ? String.valueOf(type) : title);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                out.append("\n  ").append(i).append(": ").append(items[i]);
            }
        }
        return out.toString();
    }
}
