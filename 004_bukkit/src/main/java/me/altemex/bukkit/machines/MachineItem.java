package me.altemex.bukkit.machines;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Describes the item form of a machine: its material, display name and lore lines.
 */
public class MachineItem {
	/**
	 * The name of the machine.
	 */
	private String name;
	/**
	 * The description (lore) of the machine.
	 */
	private String[] description;
	/**
	 * The material of the machine's item.
	 */
	private Material material;
	
	/**
	 * Constructor for the Machine
	 * @param material
	 * @param name
	 * @param description
	 */
	public MachineItem(Material material, String name, String... description) {
		this.name = name;
		this.material = material;
		this.description = description;
	}
	
	/**
	 * Returns ItemStack representation of the machine item.
	 * @return ItemStack
	 */
	public ItemStack getItem() {
		// Builds a new stack of one item on every call, so callers can change the result without
		// affecting later calls.
		final ItemStack item = new ItemStack(this.material);
		final ItemMeta itemMeta = item.getItemMeta();
		
		itemMeta.setDisplayName(this.name);
		// If no description was passed, the lore is an empty list.
		itemMeta.setLore(Arrays.asList(this.description));
		item.setItemMeta(itemMeta);
		
		return item;
	}
	
	/**
	 * Called when machine ticks.
	 */
	public void onTick() {
		return;
	}
	
	/**
	 * Called when player interacts with block.
	 * @param player
	 * @param action
	 * @param clicked
	 */
	public void onInteract(Player player, Action action, Location clicked) {
		return;
	}
}
