/*
 * Static helpers over MachineHub's two lists. They create placed instances from prototypes, remove
 * machines with their drops, and find machines by id, location or held item. Each lookup scans
 * linearly and returns the first match or null.
 */
package me.altemex.bukkit;

import me.altemex.bukkit.machines.MachineBlock;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public abstract class MachineUtility {

	public static MachineBlock addMachine(final MachineBlock machine, final Location location) {
		try {
			// Each machine class needs a public constructor taking the int id. A missing or
			// throwing constructor is printed and yields null.
			final MachineBlock newMachine = machine.getClass().getConstructor(int.class).newInstance(machine.getId());
			if (newMachine != null) {
				newMachine.setLocation(location);
				MachineHub.placedMachines.add(newMachine);
				// The tick task compares against this block type, so the new machine survives its
				// first check.
				location.getBlock().setType(newMachine.getBlockRepresentation());
				return newMachine;
			}
			return null;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void breakMachine(final MachineBlock machine) {
		final Block block = machine.getLocation().getBlock();
		// onRemove runs before the block is cleared, so it can still see the machine's block.
		machine.onRemove();
		MachineHub.placedMachines.remove(machine);
		block.setType(Material.AIR);
		block.setData((byte) 0);
		if (machine.getInventory() != null) {
			for (final ItemStack item : machine.getInventory()) {
				if (item != null) {
					block.getWorld().dropItemNaturally(block.getLocation(), item);
				}
			}
		}
		// The machine's own item drops last, after any inventory contents.
		block.getWorld().dropItemNaturally(block.getLocation(), machine.getItemRepresentation().getItem());
	}

	public static MachineBlock getMachineFromId(final int id) {
		for (final MachineBlock machine : MachineHub.registeredMachines) {
			if (machine.getId() == id) {
				return machine;
			}
		}
		return null;
	}

	public static MachineBlock getMachineFromLocation(final Location location) {
		for (final MachineBlock machine : MachineHub.placedMachines) {
			// Location.equals also compares world, yaw and pitch, so callers pass block locations
			// like the ones addMachine stores.
			if (machine.getLocation().equals(location)) {
				return machine;
			}
		}
		return null;
	}

	public static MachineBlock getMachineFromMachineItemstack(final ItemStack item) {
		for (final MachineBlock machine : MachineHub.registeredMachines) {
			if (MachineUtility.areItemsSimiliar(item, machine.getItemRepresentation().getItem())) {
				return machine;
			}
		}
		return null;
	}

	public static boolean areItemsSimiliar(ItemStack item1, ItemStack item2) {
		// Cloning leaves the callers' stacks unchanged. Copying item2's durability and amount onto
		// item1 makes equals compare only type and metadata, so a stack of 3 matches a prototype
		// of 1.
		item1 = item1.clone();
		item2 = item2.clone();
		item1.setDurability(item2.getDurability());
		item1.setAmount(item2.getAmount());
		return item1.equals(item2);
	}
}
