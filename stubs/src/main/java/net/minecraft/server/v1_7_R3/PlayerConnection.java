// Stand-in for the Minecraft server's connection to a player. It keeps what the particle packets sent
// to the player showed: for each particle name a count and the box that they span.
package net.minecraft.server.v1_7_R3;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PlayerConnection {
    private final Map<String, double[]> particles = new TreeMap<>();

    public void sendPacket(PacketPlayOutWorldParticles packet) {
        double[] seen = particles.computeIfAbsent(packet.name, k -> new double[] {0, packet.x, packet.y, packet.z, packet.x, packet.y, packet.z});
        seen[0] += packet.count;
        float[] at = {packet.x, packet.y, packet.z};
        for (int i = 0; i < 3; i++) {
            seen[1 + i] = Math.min(seen[1 + i], at[i]);
            seen[4 + i] = Math.max(seen[4 + i], at[i]);
        }
    }

    /** One line per particle name sent since the last call: "count name in x y z to x y z". */
    public String takeParticles() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, double[]> e : particles.entrySet()) {
            double[] s = e.getValue();
            out.append(String.format(Locale.ROOT, "\n%d %s in %.1f %.1f %.1f to %.1f %.1f %.1f", (long) s[0], e.getKey(), s[1], s[2], s[3], s[4], s[5], s[6]));
        }
        particles.clear();
        return out.toString();
    }
}
