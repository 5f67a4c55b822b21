/*
 * Each run rereads the quarry's frame locations, takes their bounding box and runs a new
 * LineParticleEffect at once for each edge, in the quarry block's world, so the outline follows
 * any change to the frame.
 */
package me.altemex.bukkit.machines;

import me.altemex.bukkit.effects.LineParticleEffect;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each run draws the twelve edges of the box around the quarry's frame blocks as lines of
 * particles.
 */
public class QuarryFrameDisplayTimer extends BukkitRunnable {
	private Quarry quarry;

	public QuarryFrameDisplayTimer(Quarry quarry) {
		this.quarry = quarry;
	}

	@Override
	public void run() {
		// With no frame blocks there is no box, and get(0) below would fail.
		if(quarry.getFrameLocations().isEmpty()) return;

		// Clones, so widening min and max leaves the quarry's stored locations unmoved.
		Location min = quarry.getFrameLocations().get(0).clone();
		Location max = min.clone();
		for(Location loc : quarry.getFrameLocations()) {
			min.setX(Math.min(min.getX(), loc.getX()));
			min.setY(Math.min(min.getY(), loc.getY()));
			min.setZ(Math.min(min.getZ(), loc.getZ()));
			max.setX(Math.max(max.getX(), loc.getX()));
			max.setY(Math.max(max.getY(), loc.getY()));
			max.setZ(Math.max(max.getZ(), loc.getZ()));
		}
		// The outline runs along the outer faces of the frame blocks.
		max.add(1, 1, 1);

		double[] xs = {min.getX(), max.getX()};
		double[] ys = {min.getY(), max.getY()};
		double[] zs = {min.getZ(), max.getZ()};
		// Each of the four (a, b) pairs gives one edge along each axis, 4 × 3 = 12 in all; for
		// example, a=0 and b=1 give the x edge at min y and max z.
		for(int a = 0; a < 2; a++) {
			for(int b = 0; b < 2; b++) {
				line(xs[0], ys[a], zs[b], xs[1], ys[a], zs[b]);
				line(xs[a], ys[0], zs[b], xs[a], ys[1], zs[b]);
				line(xs[a], ys[b], zs[0], xs[a], ys[b], zs[1]);
			}
		}
	}

	private void line(double x1, double y1, double z1, double x2, double y2, double z2) {
		new LineParticleEffect(new Location(quarry.getBlock().getWorld(), x1, y1, z1), new Location(quarry.getBlock().getWorld(), x2, y2, z2)).run();
	}
}
