package me.altemex.bukkit.entities;

import net.minecraft.server.v1_7_R3.Block;
import net.minecraft.server.v1_7_R3.EntityBat;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R3.CraftWorld;

public class CustomBat extends EntityBat {

	public CustomFallingBlock block;

	/**
	 * Spawns the bat at the location, carrying a still block of the material.
	 */
	public CustomBat(final Location location, final Material material) {
		super(((CraftWorld) location.getWorld()).getHandle());
		this.block = new CustomFallingBlock(this.world, location.getX(), location.getY(), location.getZ(), Block.getById(material.getId()));
		this.setPosition(location.getX(), location.getY(), location.getZ());
		this.world.addEntity(this);
		this.world.addEntity(this.block);
	}

	// The carried block moves with the bat, once it exists: Entity's constructor calls this first
	@Override
	public void setPosition(final double x, final double y, final double z) {
		super.setPosition(x, y, z);
		if (this.block != null) {
			this.block.setPosition(x, y, z);
		}
	}

	@Override
	public void die() {
		super.die();
		this.block.die();
	}

}
