// Stand-in for the Bukkit server API: a stack of items with its type, amount, durability (or data),
// meta and enchantments. Two stacks are equal when all of these are.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.material.MaterialData;

/**
 * For a stack with no meta, getItemMeta hands out a fresh meta for any type, air included, unlike
 * Bukkit, which gives null for air.
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public ItemStack(int typeId, int amount, short durability) {
        this(Material.getMaterial(typeId), amount, durability);
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount, stack.durability);
        if (stack.meta != null) {
            this.meta = stack.meta.clone();
        }
        this.enchantments.putAll(stack.enchantments);
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getTypeId() {
        return type.getId();
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public MaterialData getData() {
        return MaterialData.of(type, (byte) durability);
    }

    public void setData(MaterialData data) {
        this.durability = data.getData();
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public ItemMeta getItemMeta() {
        return meta == null ? newMeta() : meta.clone();
    }

    /** The meta kind that fits the type; leather armour has a colour. */
    protected ItemMeta newMeta() {
        return type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return new LinkedHashMap<>(enchantments);
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return enchantments.containsKey(enchantment);
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public void addUnsafeEnchantments(Map<Enchantment, Integer> enchantments) {
        this.enchantments.putAll(enchantments);
    }

    /** Equal but for the amount. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.type && durability == stack.durability && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta)) && enchantments.equals(stack.enchantments);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && ((ItemStack) o).amount == amount && isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, hasItemMeta() ? meta : null, enchantments);
    }

    /** The stack as a YAML file keeps it. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        // The "==" key is written by the stack itself here; in Bukkit, ConfigurationSerialization
        // adds it, not ItemStack.serialize.
        map.put("==", "org.bukkit.inventory.ItemStack");
        map.put("type", type.name());
        if (durability != 0) {
            map.put("damage", (int) durability);
        }
        if (amount != 1) {
            map.put("amount", amount);
        }
        if (hasItemMeta()) {
            // Only the display name and lore reach the map, so a leather colour is lost; Bukkit
            // writes the whole meta as its own serialized object.
            Map<String, Object> metaMap = new LinkedHashMap<>();
            if (meta.hasDisplayName()) {
                metaMap.put("display-name", meta.getDisplayName());
            }
            if (meta.hasLore()) {
                metaMap.put("lore", meta.getLore());
            }
            map.put("meta", metaMap);
        }
        if (!enchantments.isEmpty()) {
            Map<String, Object> enchants = new LinkedHashMap<>();
            for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
                enchants.put(e.getKey().name(), e.getValue());
            }
            map.put("enchantments", enchants);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), map.containsKey("amount") ? ((Number) map.get("amount")).intValue() : 1,
                map.containsKey("damage") ? ((Number) map.get("damage")).shortValue() : 0);
        Map<String, Object> metaMap = (Map<String, Object>) map.get("meta");
        if (metaMap != null) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName((String) metaMap.get("display-name"));
            meta.setLore((List<String>) metaMap.get("lore"));
            item.setItemMeta(meta);
        }
        Map<String, Object> enchants = (Map<String, Object>) map.get("enchantments");
        if (enchants != null) {
            for (Map.Entry<String, Object> e : enchants.entrySet()) {
                item.addUnsafeEnchantment(Enchantment.valueOf(e.getKey()), ((Number) e.getValue()).intValue());
            }
        }
        return item;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        String name = hasItemMeta() && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "";
        return type + (durability != 0 ? ":" + durability : "") + " x " + amount + name + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
