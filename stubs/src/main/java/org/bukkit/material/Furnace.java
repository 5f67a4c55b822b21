// Stand-in for the Bukkit server API: a furnace faces north, south, west or east for data 2 to 5.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Furnace extends MaterialData {
    public Furnace(Material type, byte data) {
        super(type, data);
    }

    public BlockFace getFacing() {
        int data = getData();
        return data >= 2 && data <= 5 ? Dispenser.FACES[data] : BlockFace.NORTH;
    }

    public void setFacingDirection(BlockFace face) {
        for (byte i = 2; i < 6; i++) {
            if (Dispenser.FACES[i] == face) {
                setData(i);
            }
        }
    }
}
