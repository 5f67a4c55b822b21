/*
 * Holds a block Location together with its owner's name; both are set once in the constructor and
 * read through getters.
 */
package me.altemex.bukkit;

import org.bukkit.Location;

public class ProtectBlock {
	
	private Location location;
	private String owner;
	
	public ProtectBlock(Location loc, String owner) {
		location = loc;
		this.owner = owner;
	}
	
	public String getOwner() {
		return owner;
	}
	
	public Location getLocation() {
		return location;
	}
}
