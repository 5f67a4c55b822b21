/*
 * Bukkit event that carries a block and whether the power it received is strong or weak; one
 * static HandlerList is shared by all instances and returned by both handler getters.
 */
package me.altemex.bukkit.machines.events;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockEvent;

public class BlockPoweredEvent extends BlockEvent {
	private static final HandlerList handlers = new HandlerList();
	private boolean strongPower;
	
	public BlockPoweredEvent(Block block, boolean strongPower) {
		super(block);
		this.strongPower = strongPower;
	}
	
	/**
	 * 
	 * Returns a boolean indicating if the power is strong or weak.
	 * @return
	 */
	public boolean isStrongPower() {
		return this.strongPower;
	}
	
	@Override
	public HandlerList getHandlers() {
		return BlockPoweredEvent.handlers;
	}
	
	/**
	 * Bukkit looks up this static method when listeners register for this event type.
	 */
	public static HandlerList getHandlerList() {
		return BlockPoweredEvent.handlers;
	}
}
