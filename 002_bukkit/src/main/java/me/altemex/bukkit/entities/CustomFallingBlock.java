package me.altemex.bukkit.entities;

import net.minecraft.server.v1_7_R3.Block;
import net.minecraft.server.v1_7_R3.EntityFallingBlock;
import net.minecraft.server.v1_7_R3.World;

public class CustomFallingBlock extends EntityFallingBlock {

	public CustomFallingBlock(final World world, final double x, final double y, final double z, final Block block) {
		super(world, x, y, z, block);
	}

	// Replaces the tick update so the block stays in place
	public void h() {
		// Motion is zeroed on every call and nothing else is updated.
		this.motZ = 0;
		this.motY = 0;
		this.motX = 0;
	}

}
