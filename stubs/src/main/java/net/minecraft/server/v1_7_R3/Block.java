// Stand-in for the Minecraft server's block types, one for each block id.
package net.minecraft.server.v1_7_R3;

import org.bukkit.Material;

public class Block {
    private final Material material;

    private Block(Material material) {
        this.material = material;
    }

    public static Block getById(int id) {
        return new Block(Material.getMaterial(id));
    }

    @Override
    public String toString() {
        return String.valueOf(material);
    }
}
