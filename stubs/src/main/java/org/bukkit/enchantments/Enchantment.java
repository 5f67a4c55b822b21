// Stand-in for the Bukkit server API: the enchantments that the plugins read off tools.
package org.bukkit.enchantments;

public enum Enchantment {
    DIG_SPEED, DURABILITY, LOOT_BONUS_BLOCKS, SILK_TOUCH;

    public String getName() {
        return name();
    }
}
