package me.altemex.bukkit.entities;

import net.minecraft.server.v1_7_R3.Block;
import net.minecraft.server.v1_7_R3.EntityFallingBlock;
import net.minecraft.server.v1_7_R3.World;

public class CustomFallingBlock extends EntityFallingBlock {

	public CustomFallingBlock(final World world, final double d0, final double d1, final double d2, final Block block) {
		super(world, d0, d1, d2, block);
	}

	// Replaces the tick update so the block stays in place
	public void h() {
		// Motion is zeroed on every call and nothing else is updated.
		this.motZ = 0;
		this.motY = 0;
		this.motX = 0;
	}

}
