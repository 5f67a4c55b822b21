// Stand-in for the Bukkit server: the server's player, with the Minecraft server's player behind it.
package org.bukkit.craftbukkit.v1_7_R3.entity;

import net.minecraft.server.v1_7_R3.EntityPlayer;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class CraftPlayer extends Player {
    private final EntityPlayer handle = new EntityPlayer();

    public CraftPlayer(String name, Location location, boolean op) {
        super(name, location, op);
    }

    public EntityPlayer getHandle() {
        return handle;
    }
}
