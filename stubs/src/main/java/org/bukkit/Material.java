// Stand-in for the Bukkit server API: the block and item types that the plugins and the flat world
// use, with their numeric ids, stack sizes and tool durabilities.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public enum Material {
    AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAPLING(6), BEDROCK(7), WATER(8),
    STATIONARY_WATER(9), LAVA(10), STATIONARY_LAVA(11), SAND(12), GRAVEL(13), GOLD_ORE(14),
    IRON_ORE(15), COAL_ORE(16), LOG(17), LEAVES(18), GLASS(20), DISPENSER(23), BED_BLOCK(26),
    PISTON_BASE(33), WOOL(35), GOLD_BLOCK(41), IRON_BLOCK(42), BRICK(45), TNT(46), OBSIDIAN(49),
    TORCH(50), CHEST(54), REDSTONE_WIRE(55), DIAMOND_ORE(56), DIAMOND_BLOCK(57), WORKBENCH(58),
    CROPS(59), SOIL(60), FURNACE(61), BURNING_FURNACE(62), LEVER(69), REDSTONE_ORE(73),
    REDSTONE_TORCH_ON(76), STONE_BUTTON(77), GLOWSTONE(89), DIODE_BLOCK_OFF(93), DIODE_BLOCK_ON(94),
    IRON_FENCE(101), PUMPKIN_STEM(104), MELON_STEM(105), WOOD_STEP(126), BEACON(138),
    COBBLE_WALL(139), CARROT(141), POTATO(142), TRAPPED_CHEST(146), REDSTONE_BLOCK(152), HOPPER(154),
    IRON_SPADE(256, 1, 250), IRON_PICKAXE(257, 1, 250), IRON_AXE(258, 1, 250), APPLE(260),
    COAL(263), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), IRON_SWORD(267, 1, 250),
    WOOD_SWORD(268, 1, 59), WOOD_SPADE(269, 1, 59), WOOD_PICKAXE(270, 1, 59), WOOD_AXE(271, 1, 59),
    STONE_SWORD(272, 1, 131), STONE_SPADE(273, 1, 131), STONE_PICKAXE(274, 1, 131),
    STONE_AXE(275, 1, 131), DIAMOND_SWORD(276, 1, 1561), DIAMOND_SPADE(277, 1, 1561),
    DIAMOND_PICKAXE(278, 1, 1561), DIAMOND_AXE(279, 1, 1561), STICK(280), GOLD_SWORD(283, 1, 32),
    GOLD_SPADE(284, 1, 32), GOLD_PICKAXE(285, 1, 32), GOLD_AXE(286, 1, 32), SEEDS(295), WHEAT(296),
    LEATHER_CHESTPLATE(299, 1, 80), FLINT(318), BUCKET(325, 16), WATER_BUCKET(326, 1),
    LAVA_BUCKET(327, 1), REDSTONE(331), PAPER(339), BOOK(340), GLOWSTONE_DUST(348), INK_SACK(351),
    DIODE(356), PUMPKIN_SEEDS(361), MELON_SEEDS(362), ENDER_PEARL(368, 16), GOLD_NUGGET(371),
    CARROT_ITEM(391), POTATO_ITEM(392), NETHER_STAR(399), REDSTONE_COMPARATOR(404);

    private static final Map<Integer, Material> BY_ID = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_ID.put(material.id, material);
        }
    }

    private final int id;
    private final int maxStack;
    private final short durability;

    Material(int id) {
        this(id, 64, 0);
    }

    Material(int id, int maxStack) {
        this(id, maxStack, 0);
    }

    Material(int id, int maxStack, int durability) {
        this.id = id;
        this.maxStack = maxStack;
        this.durability = (short) durability;
    }

    public int getId() {
        return id;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public short getMaxDurability() {
        return durability;
    }

    public boolean isBlock() {
        return id < 256;
    }

    /** Blocks that an entity cannot pass. */
    public boolean isSolid() {
        switch (this) {
        case AIR: case WATER: case STATIONARY_WATER: case LAVA: case STATIONARY_LAVA: case SAPLING:
        case TORCH: case REDSTONE_WIRE: case CROPS: case LEVER: case REDSTONE_TORCH_ON:
        case STONE_BUTTON: case DIODE_BLOCK_OFF: case DIODE_BLOCK_ON: case PUMPKIN_STEM:
        case MELON_STEM: case CARROT: case POTATO:
            return false;
        default:
            return isBlock();
        }
    }

    public static Material getMaterial(int id) {
        return BY_ID.get(id);
    }

    /**
     * A null name throws NullPointerException here, where Bukkit returns null; an unknown name
     * gives null in both.
     */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * This stub reads the number from the filtered key, so "-1" loses its minus sign and gives
     * STONE, where Bukkit parses the raw name and finds nothing. A null name throws
     * NullPointerException rather than Bukkit's IllegalArgumentException.
     */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase().replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return getMaterial(Integer.parseInt(key));
        } catch (NumberFormatException e) {
            return getMaterial(key);
        }
    }
}
