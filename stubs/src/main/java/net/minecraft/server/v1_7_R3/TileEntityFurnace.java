// Stand-in for the Minecraft server's furnace: how long each fuel burns, in ticks.
package net.minecraft.server.v1_7_R3;

public class TileEntityFurnace {
    public static int fuelTime(ItemStack item) {
        if (item == null) {
            return 0;
        }
        switch (item.bukkit.getType()) {
        case WOOD: case LOG: case WOOD_STEP:
            return item.bukkit.getType() == org.bukkit.Material.WOOD_STEP ? 150 : 300;
        case STICK: case SAPLING:
            return 100;
        case WOOD_SWORD: case WOOD_SPADE: case WOOD_PICKAXE: case WOOD_AXE:
            return 200;
        case COAL:
            return 1600;
        case LAVA_BUCKET:
            return 20000;
        default:
            return 0;
        }
    }

    public static boolean isFuel(ItemStack item) {
        return fuelTime(item) > 0;
    }
}
