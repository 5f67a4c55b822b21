/*
 * Block event that adds a flag, fixed at construction, recording strong versus non-strong power to
 * BlockExpEvent's experience value.
 */
package me.altemex.bukkit.redstone;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockExpEvent;

public class BlockPowerUpEvent extends BlockExpEvent {
	private boolean strongPower;
	
	public BlockPowerUpEvent(Block theBlock, boolean strongPower, int exp) {
		super(theBlock, exp);
		this.strongPower = strongPower;
	}
	
	public boolean isStrongPower() {
		return this.strongPower;
	}
	
}
