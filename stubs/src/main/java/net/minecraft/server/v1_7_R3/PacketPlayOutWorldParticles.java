// Stand-in for the Minecraft server's packet that shows particles of a name at a place. The spread
// and speed only change how a client draws them, so the stand-in keeps the name, place and count.
package net.minecraft.server.v1_7_R3;

public class PacketPlayOutWorldParticles {
    final String name;
    final float x, y, z;
    final int count;

    public PacketPlayOutWorldParticles(String name, float x, float y, float z, float offsetX, float offsetY, float offsetZ, float speed, int count) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.count = count;
    }
}
