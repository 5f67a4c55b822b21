// Stand-in for the Minecraft server's furnace: how long each fuel burns, in ticks. Each furnace
// block's state (org.bukkit.block.Furnace) keeps one, which holds its burn time and its name.
package net.minecraft.server.v1_7_R3;

public class TileEntityFurnace {
    public int burnTime;
    public int ticksForCurrentFuel;
    private String name;

    /** Names the furnace; its inventory window shows the name. */
    public void a(String name) {
        this.name = name;
    }

    public String getInventoryName() {
        return name != null ? name : "Furnace";
    }

    public static int fuelTime(ItemStack item) {
        if (item == null) {
            return 0;
        }
        switch (item.bukkit.getType()) {
        case WOOD: case LOG:
            return 300;
        case WOOD_STEP:
            return 150;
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
