// Stand-in for the Bukkit server API: a dispenser faces down, up, north, south, west or east for data
// 0 to 5.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Dispenser extends MaterialData {
    static final BlockFace[] FACES = {BlockFace.DOWN, BlockFace.UP, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.WEST, BlockFace.EAST};

    public Dispenser(Material type, byte data) {
        super(type, data);
    }

    public BlockFace getFacing() {
        return FACES[(getData() & 7) % 6];
    }

    public void setFacingDirection(BlockFace face) {
        for (byte i = 0; i < FACES.length; i++) {
            if (FACES[i] == face) {
                setData((byte) ((getData() & 8) | i));
            }
        }
    }
}
