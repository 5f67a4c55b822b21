package me.altemex.bukkit.machines.events;

import me.altemex.bukkit.machines.MachineBlock;

import org.bukkit.inventory.ItemStack;

/**
 * Fired by MachineBlock.ejectItem before it drops an item; cancelling it stops the drop.
 */
public class MachineEjectItemEvent extends MachineEvent {
	private ItemStack item;
	
	public MachineEjectItemEvent(MachineBlock machine, ItemStack item) {
		super(machine);
		this.item = item;
	}
	
	/**
	 * 
	 * Get the ItemStack for the event.
	 * @return
	 */
	public ItemStack getItem() {
		return this.item;
	}
	
	/**
	 * 
	 * Set the ItemStack for the event.
	 * @param item
	 */
	public void setItem(ItemStack item) {
		this.item = item;
	}
}
