// Stand-in for the Minecraft server's player: its connection.
package net.minecraft.server.v1_7_R3;

public class EntityPlayer {
    public final PlayerConnection playerConnection = new PlayerConnection();
}
