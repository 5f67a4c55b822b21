/*
 * The constructor sets the machine item, its iron block, a recipe of eight cobblestone around an
 * iron ingot and a nine-slot inventory. The hooks then work on that inventory and on a persistent
 * "made" counter: onPlace starts it at 0 and onTick raises it. onInteract reports the counter on
 * any click.
 */
package me.altemex.bukkit.cobblegenerator;

import me.altemex.bukkit.machines.MachineBlock;
import me.altemex.bukkit.machines.MachineItem;

import org.bukkit.Material;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

/**
 * A machine that makes a cobblestone into its inventory on every machine tick, and ejects one
 * when powered.
 */
public class CobbleGeneratorMachine extends MachineBlock {
	public CobbleGeneratorMachine(int id) {
		super(id);
		this.setItemRepresentation(new MachineItem(Material.PISTON_BASE, "Cobble Generator", "Makes cobblestone."));
		this.setBlockRepresentation(Material.IRON_BLOCK);
		this.setRecipe(new ShapedRecipe(this.getItemRepresentation().getItem()).shape("CCC", "CIC", "CCC").setIngredient('C', Material.COBBLESTONE).setIngredient('I', Material.IRON_INGOT));
		this.setInventory("Cobble Generator", 9);
	}
	
	@Override
	public void onPlace() {
		this.setPersistentData("made", 0);
	}
	
	@Override
	public void onTick() {
		// The returned leftovers are empty only when the stone fit, so the counter rises only for
		// stones actually stored.
		if (this.addItemToBlock(this.getLocation().getBlock(), new ItemStack(Material.COBBLESTONE), false).isEmpty()) {
			// The cast expects an Integer, which onPlace stores; the restart test shows a value
			// loaded from the file works too.
			this.setPersistentData("made", (Integer) this.getPersistentValue("made") + 1);
		}
	}
	
	@Override
	public void onPowered() {
		final ItemStack item = new ItemStack(Material.COBBLESTONE);
		
		// removeItem returns what it could not remove, so an empty result means a stone was taken.
		// An empty inventory therefore ejects nothing.
		if (this.getInventory().removeItem(item).isEmpty()) {
			this.ejectItem(item);
		}
	}
	
	@Override
	public void onInteract(PlayerInteractEvent event) {
		event.getPlayer().sendMessage("This Cobble Generator has made " + this.getPersistentValue("made") + " cobblestone.");
	}
}
