// Stand-in for the Bukkit server: the server's world, with the Minecraft server's world behind it,
// whose entities move on each tick.
package org.bukkit.craftbukkit.v1_7_R3;

import org.bukkit.World;

public class CraftWorld extends World {
    private final net.minecraft.server.v1_7_R3.World handle = new net.minecraft.server.v1_7_R3.World(this);

    public CraftWorld(String name) {
        super(name);
    }

    public net.minecraft.server.v1_7_R3.World getHandle() {
        return handle;
    }

    @Override
    public void tick() {
        super.tick();
        handle.tickEntities();
    }
}
