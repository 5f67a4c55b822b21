/*
 * Handles the Bukkit events for the plugin's machines, its jetpack and its auto crafting table.
 * Crafting or placing a machine item needs a node such as tekkitinspired.craft.<item> or
 * tekkitinspired.place.<type>, checked through whichever permissions plugin
 * TekkitInspired.PERMISSIONS selects. A placement that stays allowed creates a machine object and
 * adds it to the matching list on the plugin. Later handlers find machines per block through
 * MachinesUtility, or scan the plugin's anchors, quarries and autoCrafters lists. They then run a
 * machine on dispense, open its inventory on right-click, tear it down on break or physics
 * updates, or keep anchored chunks loaded. Inventory handlers recognise machine screens only by
 * their titles.
 */
package me.altemex.bukkit.machines;

import de.bananaco.bpermissions.api.ApiLayer;
import de.bananaco.bpermissions.api.CalculableType;

import java.util.Iterator;

import me.altemex.bukkit.ConfigManager;
import me.altemex.bukkit.PermissionsType;
import me.altemex.bukkit.PluginUtility;
import me.altemex.bukkit.TekkitInspired;
import me.altemex.bukkit.timers.ReplaceItemInventory;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class MachinesListener implements Listener {
	/**
	 * Owning plugin; it supplies the scheduler and the shared machine lists that this listener
	 * adds to and scans.
	 */
	private TekkitInspired plugin;
	
	public MachinesListener(TekkitInspired plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Blocks crafting of a machine item the player lacks permission for. The recipe result is
	 * compared with each machine's item stack in order, and the first match names the node; a
	 * quarry result, for example, checks tekkitinspired.craft.quarry. The jetpack and the auto
	 * crafter are matched with predicates instead of equals. Results that match nothing pass
	 * through, and so does every result when PERMISSIONS is none of the three supported types.
	 */
	@EventHandler
	public void onPlayerCraftItem(CraftItemEvent event) {
		HumanEntity clicked = event.getWhoClicked();
		if(clicked instanceof Player) {
			Player player = (Player)clicked;
			String playerName = player.getName();
			ItemStack itemStack = event.getRecipe().getResult();
			String item = null;
			if(itemStack.equals(MachinesUtility.getBlockBreakerItemStack())) {
				item = "blockbreaker";
			} else if(itemStack.equals(MachinesUtility.getDeployerItemStack())) {
				item = "deployer";
			} else if(itemStack.equals(MachinesUtility.getFilterItemStack())) {
				item = "filter";
			} else if(itemStack.equals(MachinesUtility.getFrameItemStack())) {
				item = "frame";
			} else if(itemStack.equals(MachinesUtility.getMiningWellItemStack())) {
				item = "miningwell";
			} else if(itemStack.equals(MachinesUtility.getMiningWellUpgradeOneItemStack())) {
				item = "miningwell1";
			} else if(itemStack.equals(MachinesUtility.getMiningWellUpgradeTwoItemStack())) {
				item = "miningwell2";
			} else if(itemStack.equals(MachinesUtility.getMiningWellUpgradeThreeItemStack())) {
				item = "miningwell3";
			} else if(itemStack.equals(MachinesUtility.getMotorItemStack())) {
				item = "motor";
			} else if(itemStack.equals(MachinesUtility.getQuarryItemStack())) {
				item = "quarry";
			} else if(itemStack.equals(MachinesUtility.getQuarryUpgradeOneItemStack())) {
				item = "quarry1";
			} else if(itemStack.equals(MachinesUtility.getQuarryUpgradeTwoItemStack())) {
				item = "quarry2";
			} else if(itemStack.equals(MachinesUtility.getQuarryUpgradeThreeItemStack())) {
				item = "quarry3";
			} else if(itemStack.equals(MachinesUtility.getRedstoneTimerItemStack())) {
				item = "redstonetimer";
			} else if(itemStack.equals(MachinesUtility.getWorldAnchorItemStack())) {
				item = "anchor";
			} else if(MachinesUtility.isItemJetpack(itemStack)) {
				item = "jetpack";
			} else if(MachinesUtility.isItemAutoCrafter(itemStack)) {
				item = "crafter";
			}
			if(item != null) {
				// Each branch asks a different permissions plugin for the same node; if it
				// refuses, the player is told and the craft is cancelled.
				if(TekkitInspired.PERMISSIONS == PermissionsType.bPermissions) {
					if(!ApiLayer.hasPermission(player.getWorld().getName(), CalculableType.USER, playerName,
							"tekkitinspired.craft." + item)) {
						player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to craft this item!");
						event.setCancelled(true);
					}
				} else if(TekkitInspired.PERMISSIONS == PermissionsType.GroupManager) {
					if(!PluginUtility.hasPermission(player, "tekkitinspired.craft." + item)) {
						player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to craft this item!");
						event.setCancelled(true);
					}
				} else if(TekkitInspired.PERMISSIONS == PermissionsType.PermissionsEx) {
					if(!PermissionsEx.getUser(playerName).has("tekkitinspired.craft." + item)) {
						player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to craft this item!");
						event.setCancelled(true);
					}
				}
			}
		}
	}
	
	/*
	 * Machine handling
	 */
	
	@EventHandler
	public void onBlockDispense(BlockDispenseEvent event) {
		// A dispenser that is a registered machine never dispenses normally: the event is
		// cancelled and the machine's runMachine does the work instead. All four lookups run, so a
		// block that matched several kinds would run each of them.
		Block block = event.getBlock();
		MachineBlockBreaker blockBreaker = MachinesUtility.getBlockBreaker(block, plugin);
		if(blockBreaker != null) {
			event.setCancelled(true);
			blockBreaker.runMachine();
		}
		MachineFilter filter = MachinesUtility.getFilter(block, plugin);
		if(filter != null) {
			event.setCancelled(true);
			filter.runMachine();
		}
		MachineMotor motor = MachinesUtility.getMachineMotor(block, plugin);
		if(motor != null) {
			event.setCancelled(true);
			motor.runMachine();
		}
		MachineDeployer deployer = MachinesUtility.getDeployer(block, plugin);
		if(deployer != null) {
			event.setCancelled(true);
			deployer.runMachine();
		}
	}
	
	/**
	 * Runs at MONITOR and ignores placements already cancelled. The machine type comes from the
	 * placed block's material together with the item in hand; an IRON_BLOCK placed from a quarry
	 * item, for example, becomes quarry. The node tekkitinspired.place.<type> is then checked, and
	 * only a placement that is still uncancelled registers a new machine at that location under
	 * the placer's name.
	 */
	@EventHandler(priority=EventPriority.MONITOR)
	public void onBlockPlace(BlockPlaceEvent event) {
		if(event.isCancelled()) {
			return;
		}
		Block block = event.getBlock();
		Location location = block.getLocation();
		Player player = event.getPlayer();
		String playerName = player.getName();
		String machineType = null;
		if(block.getType() == Material.DISPENSER) {
			if(MachinesUtility.isItemBlockBreaker(event.getItemInHand())) {
				machineType = "blockbreaker";
			} else if(MachinesUtility.isItemFilter(event.getItemInHand())) {
				machineType = "filter";
			} else if(MachinesUtility.isItemMotor(event.getItemInHand())) {
				machineType = "motor";
			} else if(MachinesUtility.isItemDeployer(event.getItemInHand())) {
				machineType = "deployer";
			}
		} else if(block.getType() == Material.DIODE_BLOCK_ON) {
			if(MachinesUtility.isItemRedstoneTimer(event.getItemInHand())) {
				machineType = "redstonetimer";
			}
		} else if(block.getType() == Material.IRON_BLOCK) {
			if(MachinesUtility.isItemMiningWell(event.getItemInHand())) {
				machineType = "miningwell";
			} else if(MachinesUtility.isItemQuarry(event.getItemInHand())) {
				machineType = "quarry";
			}
		} else if(block.getType() == Material.WOOD && block.getData() == 0x0) {
			if(MachinesUtility.isItemFrame(event.getItemInHand())) {
				machineType = "frame";
			}
		} else if(block.getType() == Material.OBSIDIAN) {
			if(MachinesUtility.isItemWorldAnchor(event.getItemInHand())) {
				machineType = "anchor";
			}
		} else if(block.getType() == Material.WORKBENCH) {
			if(MachinesUtility.isItemAutoCrafter(event.getItemInHand())) {
				machineType = "crafter";
			}
		}
		
		/*
		 * Permissions check
		 */
		
		if(machineType != null) {
			if(TekkitInspired.PERMISSIONS == PermissionsType.bPermissions) {
				if(!ApiLayer.hasPermission(player.getWorld().getName(), CalculableType.USER, playerName,
						"tekkitinspired.place." + machineType)) {
					player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to place this item!");
					event.setCancelled(true);
				}
			} else if(TekkitInspired.PERMISSIONS == PermissionsType.GroupManager) {
				if(!PluginUtility.hasPermission(player, "tekkitinspired.place." + machineType)) {
					player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to place this item!");
					event.setCancelled(true);
				}
			} else if(TekkitInspired.PERMISSIONS == PermissionsType.PermissionsEx) {
				if(!PermissionsEx.getUser(playerName).has("tekkitinspired.place." + machineType)) {
					player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to place this item!");
					event.setCancelled(true);
				}
			}
		}
		
		/*
		 * Fires up machines
		 */
		
		if(!event.isCancelled() && machineType != null) {
			if(machineType.equalsIgnoreCase("blockbreaker")) {
				MachineBlockBreaker blockBreaker = new MachineBlockBreaker(plugin, location, playerName);
				plugin.blockBreakers.add(blockBreaker);
			} else if(machineType.equalsIgnoreCase("filter")) {
				MachineFilter filter = new MachineFilter(plugin, location, playerName);
				plugin.filters.add(filter);
			} else if(machineType.equalsIgnoreCase("motor")) {
				MachineMotor motor = new MachineMotor(plugin, location, playerName);
				plugin.motors.add(motor);
			} else if(machineType.equalsIgnoreCase("deployer")) {
				MachineDeployer deployer = new MachineDeployer(plugin, location, playerName);
				plugin.deployers.add(deployer);
			} else if(machineType.equalsIgnoreCase("redstonetimer")) {
				MachineRedstoneTimer timer = new MachineRedstoneTimer(plugin, location, playerName);
				plugin.redstoneTimers.add(timer);
			} else if(machineType.equalsIgnoreCase("miningwell")) {
				MachineMiningWell miningWell = new MachineMiningWell(plugin, location, playerName);
				plugin.miningWells.add(miningWell);
			} else if(machineType.equalsIgnoreCase("quarry")) {
				// The quarry also stores the cardinal direction the player faces while placing it.
				MachineQuarry quarry = new MachineQuarry(plugin, location, playerName, MachinesUtility.getCardinalDirection(player));
				plugin.quarries.add(quarry);
			} else if(machineType.equalsIgnoreCase("frame")) {
				MachineFrame frame = new MachineFrame(plugin, location, playerName);
				plugin.frames.add(frame);
			} else if(machineType.equalsIgnoreCase("anchor")) {
				MachineWorldAnchor anchor = new MachineWorldAnchor(plugin, location, playerName);
				plugin.anchors.add(anchor);
			} else if(machineType.equalsIgnoreCase("crafter")) {
				MachineAutoCrafter crafter = new MachineAutoCrafter(plugin, location, playerName);
				plugin.autoCrafters.add(crafter);
			}
		}
		ItemStack item = event.getItemInHand();
		// Separate from machines: when a non-creative player places the last item of a stack and
		// auto-equip applies to them, ReplaceItemInventory is scheduled one tick later, after this
		// placement has finished. This happens whether or not a machine was made.
		if(player.getGameMode() != GameMode.CREATIVE && item.getAmount() == 1 && PluginUtility.shouldAutoEquip(plugin, player)) {
			plugin.getServer().getScheduler().runTaskLater(plugin, new ReplaceItemInventory(player, item), 1L);
		}
	}
	
	/**
	 * Also runs at MONITOR and skips cancelled breaks. Any machine at the block is torn down
	 * through breakMachine first. After that, an iron block or cobble wall that lies in some
	 * quarry's frame or arm set is protected by cancelling the break.
	 */
	@EventHandler(priority=EventPriority.MONITOR)
	public void onBlockBreak(BlockBreakEvent event) {
		if(event.isCancelled()) {
			return;
		}
		Block block = event.getBlock();
		Machine machine = MachinesUtility.getMachine(block, plugin);
		if(machine != null) {
			machine.breakMachine();
		}
		if(block.getType() == Material.IRON_BLOCK || block.getType() == Material.COBBLE_WALL) {
			for(MachineQuarry quarry : plugin.quarries) {
				// Frame and arm positions are compared as Location objects, and the scan stops at
				// the first quarry that owns the position.
				if(quarry.getFrameBlocks().contains(block.getLocation())) {
					event.setCancelled(true);
					break;
				}
				if(quarry.getArmBlocks().contains(block.getLocation())) {
					event.setCancelled(true);
					break;
				}
			}
		}
	}
	
	/**
	 * Suppresses physics updates on registered redstone timer blocks. When an update reports AIR
	 * as the changed type, the timer is taken out of the plugin list and stopped. Its block is
	 * then cleared and the timer item dropped in its place.
	 */
	@EventHandler
	public void onBlockPhysics(BlockPhysicsEvent event) {
		Block block = event.getBlock();
		if(block.getType() == Material.DIODE_BLOCK_ON) {
			MachineRedstoneTimer timer = MachinesUtility.getRedstoneTimer(block, plugin);
			if(timer != null) {
				// Cancelling blocks the vanilla update for the timer's block in every case, not
				// only when it is removed.
				event.setCancelled(true);
				if(event.getChangedType() == Material.AIR) {
					plugin.redstoneTimers.remove(timer);
					timer.stopTimer();
					block.setType(Material.AIR);
					block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getRedstoneTimerItemStack());
					return;
				}
			}
		}
	}

	/**
	 * Whenever a held item breaks, ReplaceItemInventory is scheduled one tick later with the
	 * broken stack. Unlike block placement, there is no game-mode or auto-equip check.
	 */
	@EventHandler
	public void onPlayerItemBreak(PlayerItemBreakEvent event) {
		Player player = event.getPlayer();
		ItemStack item = event.getBrokenItem();
		if(item != null) {
			plugin.getServer().getScheduler().runTaskLater(plugin, new ReplaceItemInventory(player, item), 1L);
		}
	}
	
	/*
	 * Jetpack handling
	 */
	
	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) {
		// A jetpack worn as the chestplate cancels only fall damage; damage from every other cause
		// passes through.
		Entity entity = event.getEntity();
		if(entity instanceof Player) {
			Player player = (Player)entity;
			ItemStack item = player.getInventory().getChestplate();
			if(MachinesUtility.isItemJetpack(item) && event.getCause() == EntityDamageEvent.DamageCause.FALL) {
				event.setCancelled(true);
			}
		}
	}
	
	/**
	 * Keeps loaded every chunk within 2 chunks of an anchor's chunk on both axes, a 5x5 square, in
	 * the anchor's world.
	 * For example, an anchor in chunk (10, -3) holds x 8..12 and z -5..-1.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onChunkUnload(ChunkUnloadEvent event) {
		Chunk chunk = event.getChunk();
		int x = chunk.getX();
		int z = chunk.getZ();
		for(MachineWorldAnchor anchor : plugin.anchors) {
			int anchorX = anchor.getLocation().getChunk().getX();
			int anchorZ = anchor.getLocation().getChunk().getZ();
			int diffX = Math.abs(x - anchorX);
			int diffZ = Math.abs(z - anchorZ);
			if(diffX <= 2 && diffZ <= 2 && anchor.getLocation().getWorld().equals(chunk.getWorld())) {
				event.setCancelled(true);
				// One matching anchor is enough to keep the chunk, so the scan stops there.
				break;
			}
		}
	}
	
	/**
	 * The event fires both when sneaking starts and when it stops, and this handler does not check
	 * which. Each press and each release therefore sets a jetpack wearer's vertical velocity to
	 * 0.5 and keeps their horizontal motion.
	 */
	@EventHandler
	public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
		Player player = event.getPlayer();
		ItemStack item = player.getInventory().getChestplate();
		if(MachinesUtility.isItemJetpack(item)) {
			player.setVelocity(player.getVelocity().setY(0.5));
		}
	}
	
	/*
	 * Player interaction
	 */
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		// Right-clicking a machine block usually replaces the vanilla action with the machine's
		// inventory. The common rule is that holding a block or redstone while sneaking lets
		// vanilla handling run, so blocks can still be placed against the machine. Holding them
		// without sneaking, or holding any other item, cancels the event. Redstone timers change
		// speed instead of opening anything.
		Player player = event.getPlayer();
		Action action = event.getAction();
		ItemStack item = event.getItem();
		// Looked up for every interaction but used only for right-clicks in air. A null first
		// argument leaves only air transparent, and the reach is 5 blocks.
		Block targetBlock = player.getTargetBlock(null, 5);
		
		/*
		 * Block interaction
		 */
		
		if(action == Action.RIGHT_CLICK_BLOCK) {
			Block block = event.getClickedBlock();
			Material blockType = block.getType();
			// A non-creative player using an INK_SACK with durability 15 on any block gets
			// ReplaceItemInventory scheduled one tick later, whether or not a machine is involved.
			if(item != null && item.getType() == Material.INK_SACK && item.getDurability() == 15 && player.getGameMode() != GameMode.CREATIVE) {
				plugin.getServer().getScheduler().runTaskLater(plugin, new ReplaceItemInventory(player, item), 1L);
			}
			if(blockType == Material.DISPENSER) {
				MachineBlockBreaker blockBreaker = MachinesUtility.getBlockBreaker(block, plugin);
				// Block breakers and motors have no screen here, so qualifying clicks are only
				// cancelled.
				if(blockBreaker != null) {
					if(item != null) {
						if(item.getType().isBlock() || item.getType() == Material.REDSTONE) {
							if(!player.isSneaking()) {
								event.setCancelled(true);
							}
						} else {
							event.setCancelled(true);
						}
					} else {
						event.setCancelled(true);
					}
				}
				MachineFilter filter = MachinesUtility.getFilter(block, plugin);
				if(filter != null) {
					if(item != null) {
						if(item.getType().isBlock() || item.getType() == Material.REDSTONE) {
							if(!player.isSneaking()) {
								event.setCancelled(true);
								player.openInventory(filter.getInventory());
							}
						} else {
							event.setCancelled(true);
							player.openInventory(filter.getInventory());
						}
					} else {
						event.setCancelled(true);
						player.openInventory(filter.getInventory());
					}
				}
				MachineMotor motor = MachinesUtility.getMachineMotor(block, plugin);
				if(motor != null) {
					if(item != null) {
						if(item.getType().isBlock() || item.getType() == Material.REDSTONE) {
							if(!player.isSneaking()) {
								event.setCancelled(true);
							}
						} else {
							event.setCancelled(true);
						}
					} else {
						event.setCancelled(true);
					}
				}
				MachineDeployer deployer = MachinesUtility.getDeployer(block, plugin);
				if(deployer != null) {
					if(item != null) {
						if(item.getType().isBlock() || item.getType() == Material.REDSTONE) {
							if(!player.isSneaking()) {
								event.setCancelled(true);
								player.openInventory(deployer.getInventory());
							}
						} else {
							event.setCancelled(true);
							player.openInventory(deployer.getInventory());
						}
					} else {
						event.setCancelled(true);
						player.openInventory(deployer.getInventory());
					}
				}
			} else if(blockType == Material.DIODE_BLOCK_ON) {
				MachineRedstoneTimer timer = MachinesUtility.getRedstoneTimer(block, plugin);
				if(timer != null) {
					// A plain right-click speeds the timer up and a sneaking right-click slows it
					// down. The chosen configured format has %s replaced with getSpeed() after the
					// change, and a format that comes out empty sends no message. The click is
					// always cancelled.
					String message = ConfigManager.increaseTimerSpeed;
					if(!player.isSneaking()) {
						timer.increaseTimerSpeed();
					} else {
						timer.decreaseTimerSpeed();
						message = ConfigManager.decreaseTimerSpeed;
					}
					message = ConfigManager.getFormat(message);
					message = message.replace("%s", String.valueOf(timer.getSpeed()));
					if(message.length() > 0) {
						player.sendMessage(message);
					}
					event.setCancelled(true);
				}
			} else if(blockType == Material.IRON_BLOCK) {
				MachineMiningWell miningWell = MachinesUtility.getMiningWell(block, plugin);
				if(miningWell != null) {
					if(item != null) {
						if(item.getType().isBlock() || item.getType() == Material.REDSTONE) {
							if(!player.isSneaking()) {
								event.setCancelled(true);
								player.openInventory(miningWell.getInventory());
							}
						} else {
							event.setCancelled(true);
							player.openInventory(miningWell.getInventory());
						}
					} else {
						// With an empty hand, the mining well and the quarry open their inventory
						// without cancelling the event.
						player.openInventory(miningWell.getInventory());
					}
				}
				MachineQuarry quarry = MachinesUtility.getQuarry(block, plugin);
				if(quarry != null) {
					if(item != null) {
						if(item.getType().isBlock() || item.getType() == Material.REDSTONE) {
							if(!player.isSneaking()) {
								event.setCancelled(true);
								player.openInventory(quarry.getInventory());
							}
						} else {
							event.setCancelled(true);
							player.openInventory(quarry.getInventory());
						}
					} else {
						player.openInventory(quarry.getInventory());
					}
				}
			} else if(blockType == Material.WORKBENCH) {
				MachineAutoCrafter crafter = MachinesUtility.getAutoCrafter(block, plugin);
				if(crafter != null) {
					if(item != null) {
						if(item.getType().isBlock() || item.getType() == Material.REDSTONE) {
							if(!player.isSneaking()) {
								event.setCancelled(true);
								player.openInventory(crafter.getInventory());
							}
						} else {
							event.setCancelled(true);
							player.openInventory(crafter.getInventory());
						}
					} else {
						event.setCancelled(true);
						player.openInventory(crafter.getInventory());
					}
				}
			}
		
		/*
		 * Air interaction
		 */
			
		} else if(action == Action.RIGHT_CLICK_AIR && targetBlock != null) {
			// Right-clicking air while looking at a timer within reach only ever decreases its
			// speed, whether or not the player is sneaking.
			Material blockType = targetBlock.getType();
			if(blockType == Material.DIODE_BLOCK_ON) {
				MachineRedstoneTimer timer = MachinesUtility.getRedstoneTimer(targetBlock, plugin);
				if(timer != null) {
					timer.decreaseTimerSpeed();
					String message = ConfigManager.decreaseTimerSpeed;
					message = ConfigManager.getFormat(message);
					message = message.replace("%s", String.valueOf(timer.getSpeed()));
					if(message.length() > 0) {
						player.sendMessage(message);
					}
					event.setCancelled(true);
				}
			}
		}
	}
	
	/*
	 * Inventory interaction
	 */
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// Guards the auto crafting table's fixed slots and the filter's mode slot. Machine screens
		// are told apart only by their inventory titles.
		ItemStack cursor = event.getCursor();
		ItemStack current = event.getCurrentItem();
		Inventory inventory = event.getInventory();
		// Auto crafting screens are expected to be titled "<name> | <number>". Requiring indexOf
		// to be above 0 means the separator must come after at least one character.
		if(inventory.getName().indexOf(" | ") > 0) {
			if(inventory.getName().startsWith("Auto Crafting Table")) {
				/*
				 * Dividers
				 */
				ItemStack divider = new ItemStack(Material.IRON_FENCE, 1);
				// The divider is rebuilt on every click as one IRON_FENCE named Divider.
				// ItemStack.equals compares amount as well as type and meta, so only a stack
				// identical to it counts. A matching divider is locked in place whether it sits on
				// the cursor or in the clicked slot.
				ItemMeta itemMeta = divider.getItemMeta();
				itemMeta.setDisplayName("Divider");
				divider.setItemMeta(itemMeta);
				if(cursor != null && cursor.equals(divider)) {
					event.setCancelled(true);
				}
				if(current != null && current.equals(divider)) {
					event.setCancelled(true);
				}
				/*
				 * Output slot
				 */
				if(event.getRawSlot() == 16) {
					// Raw slot 16 is the output slot. Nothing held on the cursor may be put into
					// it, and taking a non-empty result reports that stack to the matching
					// crafter.
					if(cursor != null && cursor.getType() != Material.AIR) {
						event.setCancelled(true);
					} else if(current != null && current.getType() != Material.AIR) {
						// The number after " | " identifies the crafter: the title "Auto Crafting
						// Table | 7" gives invId "7", which is compared numerically with each
						// registered crafter's own title suffix. A suffix that fails to parse
						// prints a stack trace and the scan moves on. If no crafter matches,
						// tookResult is not called.
						String invId = inventory.getName().substring(inventory.getName().indexOf(" | ") + 3, inventory.getName().length());
						MachineAutoCrafter crafter = null;
						for(MachineAutoCrafter c : plugin.autoCrafters) {
							String cId = c.getInventory().getName().substring(c.getInventory().getName().indexOf(" | ") + 3, c.getInventory().getName().length());
							try {
								int cNum = Integer.parseInt(cId);
								int invNum = Integer.parseInt(invId);
								if(cNum == invNum) {
									crafter = c;
									break;
								}
							} catch(NumberFormatException e) {
								e.printStackTrace();
							}
						}
						if(crafter != null) {
							crafter.tookResult(current);
						}
					}
				}
			}
		} else if(inventory.getName().equalsIgnoreCase("Filter")) {
			// In the Filter screen, raw slot 8 is a mode toggle rather than storage. Every click
			// on it is cancelled and the item's name flips between Full Stack and Single Item; any
			// other name becomes Full Stack.
			if(event.getRawSlot() == 8) {
				event.setCancelled(true);
				ItemMeta itemMeta = current.getItemMeta();
				String displayName = itemMeta.getDisplayName();
				if(displayName.equalsIgnoreCase("Full Stack")) {
					itemMeta.setDisplayName("Single Item");
				} else {
					itemMeta.setDisplayName("Full Stack");
				}
				current.setItemMeta(itemMeta);
			}
		}
	}
	
	/**
	 * Dragging items does not raise a click event, so a drag that touches raw slot 16 of an auto
	 * crafting table is cancelled as a whole. This keeps the output slot take-only.
	 */
	@EventHandler
	public void onInventoryDrag(InventoryDragEvent event) {
		Inventory inventory = event.getInventory();
		if(inventory.getName().indexOf(" | ") > 0) {
			if(inventory.getName().startsWith("Auto Crafting Table")) {
				if(event.getRawSlots().contains(16)) {
					event.setCancelled(true);
				}
			}
		}
	}
}
