/*
 * Reacts to server events for the two machines, each identified by looking its block location up
 * in the plugin's lists. A dispense from a registered breaker is cancelled and turned into
 * breaking the block in front, with the drops going to a chest behind or into the air. Placing a
 * dispenser or repeater with the matching named item registers a machine, and breaking one
 * unregisters it and drops that item back. Physics and right-click handling keep vanilla behaviour
 * off registered blocks, and right-clicks on a timer change its speed.
 */
package me.altemex.bukkit.machines;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class MachinesListener implements Listener {
	
	private TekkitInspired plugin;
	
	public MachinesListener(TekkitInspired plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Dispenser events
	 */

	@EventHandler
	public void onBlockDispense(BlockDispenseEvent event) {
		Block block = event.getBlock();
		
		// Check if it's a block breaker
		BlockBreaker blockBreaker = MachinesUtility.getBlockBreaker(block, this.plugin);
		// Cancelling stops the dispenser from firing its item, so the dispense only acts as a
		// trigger.
		if (blockBreaker != null) {
			event.setCancelled(true);
			
			// Get locations of blocks
			BlockFace face = blockBreaker.getFacing();
			Block facing = block.getRelative(face);
			BlockFace oppositeface = face.getOppositeFace();
			Block oppositeFacing = block.getRelative(oppositeface);
			
			// Break the block if it's not air or unbreakable
			if (facing.getType() != Material.AIR && !this.plugin.getMachinesManager().unbreakableBlocks.contains(facing.getType())) {
				// Add items to chest
				for (ItemStack itemDrop : facing.getDrops()) {
					// The chest check runs per drop, so with a nearly full chest some drops can go
					// in while others are thrown out.
					if (oppositeFacing.getType() == Material.CHEST || oppositeFacing.getType() == Material.TRAPPED_CHEST) {
						Chest chest = (Chest) oppositeFacing.getState();
						if (MachinesUtility.willItemFitIntoInventory(chest.getInventory(), itemDrop)) {
							chest.getInventory().addItem(itemDrop);
						} else {
							Item item = block.getWorld().dropItem(block.getLocation(), itemDrop);
							item.setVelocity(new Vector(0, 1, 0));
						}
					} else {
						Item item = block.getWorld().dropItem(block.getLocation(), itemDrop);
						item.setVelocity(new Vector(0, 1, 0));
					}
				}
				
				// Set to air
				facing.setType(Material.AIR);
			}
		}
	}
	
	/**
	 * Block place event
	 */
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) {
		// Grab basic event data
		Block block = event.getBlock();
		Location location = block.getLocation();

		// Block breaker
		if (block.getType() == Material.DISPENSER) {
			if (MachinesUtility.isItemBlockBreaker(event.getItemInHand())) {
				BlockBreaker blockBreaker = new BlockBreaker(location);
				this.plugin.blockBreakers.add(blockBreaker);
			}
		
		// Redstone timer (a freshly placed repeater is the unpowered type)
		} else if (block.getType() == Material.DIODE_BLOCK_OFF) {
			if (MachinesUtility.isItemRedstoneTimer(event.getItemInHand())) {
				// The placed repeater's data value seeds the timer's count, so run() continues its
				// cycle from the placed state instead of from 0.
				RedstoneTimer timer = new RedstoneTimer(this.plugin, location, block.getData());
				this.plugin.redstoneTimers.add(timer);
			}
		}
	}
	
	/**
	 * Block break events
	 */
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		// Grab basic event data
		Block block = event.getBlock();
		
		// Block breaker
		if (block.getType() == Material.DISPENSER) {
			BlockBreaker blockBreaker = MachinesUtility.getBlockBreaker(block, this.plugin);
			if (blockBreaker != null) {
				// The inventory, which holds the info paper, is cleared before the block is
				// removed. Cancelling the event stops the vanilla drop, and the named item dropped
				// instead lets the breaker be placed again as a machine.
				Dispenser dispenser = (Dispenser) block.getState();
				dispenser.getInventory().clear();
				event.setCancelled(true);
				this.plugin.blockBreakers.remove(blockBreaker);
				block.setType(Material.AIR);
				block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getBlockBreakerItemStack());
			}
			
		// Redstone timer
		} else if (block.getType() == Material.DIODE_BLOCK_OFF || block.getType() == Material.DIODE_BLOCK_ON) {
			RedstoneTimer timer = MachinesUtility.getRedstoneTimer(block, this.plugin);
			if (timer != null) {
				event.setCancelled(true);
				this.plugin.redstoneTimers.remove(timer);
				// The task must be cancelled, or run() would keep turning this location back into
				// a powered repeater after it is set to air.
				timer.cancelTimer();
				block.setType(Material.AIR);
				block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getRedstoneTimerItemStack());
			}
		}
	}
	
	/**
	 * Block physics events
	 */
	
	@EventHandler
	public void onBlockPhysics(BlockPhysicsEvent event) {
		Block block = event.getBlock();
		
		// Redstone timer
		if (block.getType() == Material.DIODE_BLOCK_OFF || block.getType() == Material.DIODE_BLOCK_ON) {
			// Check if it's a redstone timer
			RedstoneTimer timer = MachinesUtility.getRedstoneTimer(block, this.plugin);
			if (timer != null) {
				// Cancelling keeps block updates from changing a registered timer's block, so only
				// its scheduled task alters it.
				event.setCancelled(true);
			}
		}
	}
	
	/**
	 * Interaction events
	 */
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		Action action = event.getAction();
		// Looks up to 5 blocks along the player's line of sight; computed for every interaction,
		// though only the right-click-air branch uses it.
		Block targetBlock = player.getTargetBlock(null, 5);
		
		// Right clicking a block
		if (action == Action.RIGHT_CLICK_BLOCK) {
			Block block = event.getClickedBlock();
			Material blockType = block.getType();
			
			// Block breaker
			if (blockType == Material.DISPENSER) {
				// Check if it's a block breaker
				BlockBreaker blockBreaker = MachinesUtility.getBlockBreaker(block, this.plugin);
				if (blockBreaker != null) {
					// Cancelling keeps the breaker's inventory from opening on right-click.
					event.setCancelled(true);
				}
			
			// Redstone timer
			} else if (blockType == Material.DIODE_BLOCK_OFF || blockType == Material.DIODE_BLOCK_ON) {
				RedstoneTimer timer = MachinesUtility.getRedstoneTimer(block, this.plugin);
				if (timer != null) {
					double timerSpeed = timer.getTimerSpeed();
					
					if (!player.isSneaking()) {
						// Steps of 0.05 within 0.25 to 2.0. The speed multiplies a 20-tick period,
						// so 1.0 becomes 1.05 and the timer fires every 21 ticks instead of 20.
						timerSpeed = Math.min(timerSpeed + 0.05, 2.0);
					} else {
						timerSpeed = Math.max(timerSpeed - 0.05, 0.25);
					}
					
					timer.setTimerSpeed(timerSpeed);
					
					event.setCancelled(true);
				}
			}
			
		// Right clicking the air
		} else if (action == Action.RIGHT_CLICK_AIR && targetBlock != null) {
			Material blockType = targetBlock.getType();
			
			// Redstone timer
			if (blockType == Material.DIODE_BLOCK_OFF || blockType == Material.DIODE_BLOCK_ON) {
				// Get timer
				RedstoneTimer timer = MachinesUtility.getRedstoneTimer(targetBlock, this.plugin);
				if (timer != null) {
					double timerSpeed = timer.getTimerSpeed();
					
					// Right-clicking air while looking at a timer only lowers the speed value,
					// sneaking or not, down to 0.25, which is a 5-tick period.
					timerSpeed = Math.max(timerSpeed - 0.05, 0.25);
					
					timer.setTimerSpeed(timerSpeed);
					
					event.setCancelled(true);
				}
			}
		}
	}

}
