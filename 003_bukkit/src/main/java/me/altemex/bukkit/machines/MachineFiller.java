/*
 * A machine type whose only code passes plugin, location and owner to Machine.
 */
package me.altemex.bukkit.machines;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;

public class MachineFiller extends Machine {
	public MachineFiller(final TekkitInspired plugin, final Location location, final String ownerName) {
		super(plugin, location, ownerName);
	}
}
