/*
 * A cancellable Bukkit event that carries the machine it concerns. Listeners read the machine with
 * getMachine and may cancel the event through setCancelled.
 */
package me.altemex.bukkit.machines.events;

import me.altemex.bukkit.machines.MachineBlock;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Cancellable event about a machine.
 */
public class MachineEvent extends Event implements Cancellable {
	/**
	 * Bukkit reaches the listeners through the static getHandlerList, so both it and getHandlers
	 * return this one shared list.
	 */
	private static final HandlerList handlers = new HandlerList();
	private MachineBlock machine;
	private boolean cancelled;
	
	public MachineEvent(MachineBlock machine) {
		this.machine = machine;
	}
	
	/**
	 * 
	 * Returns the machine of the event.
	 * @return
	 */
	public MachineBlock getMachine() {
		return this.machine;
	}
	
	@Override
	public boolean isCancelled() {
		return this.cancelled;
	}
	
	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	@Override
	public HandlerList getHandlers() {
		return MachineEvent.handlers;
	}
	
	public static HandlerList getHandlerList() {
		return MachineEvent.handlers;
	}
}
