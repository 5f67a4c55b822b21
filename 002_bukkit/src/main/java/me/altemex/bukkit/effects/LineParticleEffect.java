/*
 * Shows flame particles at 50 evenly spaced points on the line from start toward stop.
 */
package me.altemex.bukkit.effects;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class LineParticleEffect extends ParticleEffect {

	private final Vector vector;
	private final float length;

	public LineParticleEffect(final Location start, final Location stop) {
		super(start, stop);
		this.vector = stop.toVector().subtract(start.toVector());
		this.length = (float) this.vector.length();
		this.vector.normalize();
	}

	@Override
	public void run() {
		for (int i = 0; i < 50; i++) {
			// Steps run from 0 to 49/50 of the length. For a length of 10, the points fall at 0,
			// 0.2, up to 9.8, so stop itself is not drawn.
			final float ratio = i * this.length / 50.0f;
			final Vector vec = this.vector.clone().multiply(ratio);
			// Shifts start to the point and shifts it back after display, leaving start where it
			// was.
			this.start.add(vec);
			this.display(this.start, "flame");
			this.start.subtract(vec);
		}
	}
}
