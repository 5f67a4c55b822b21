/*
 * Gives particle effects a shared start point and a way to show particles: a subclass's run
 * decides where particles go and calls display for each point, which sends a packet through the
 * v1_7_R3 server internals by casting each player to CraftPlayer.
 */
package me.altemex.bukkit.effects;

import net.minecraft.server.v1_7_R3.PacketPlayOutWorldParticles;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public abstract class ParticleEffect implements Runnable {

	protected Location start;

	public ParticleEffect(final Location start, final Location stop) {
		this.start = start;
	}

	@Override
	public abstract void run();

	/**
	 * Sends one particle of the name at the location to every player in its world.
	 */
	public void display(final Location location, final String particleName) {
		// The packet is built once, and the same object goes to every player.
		final PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(particleName, (float) location.getX(), (float) location.getY(), (float) location.getZ(), 0, 0, 0, 0, 1);
		for (final Player player : location.getWorld().getPlayers()) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}
}
