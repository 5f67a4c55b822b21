/*
 * Bridges Bukkit events to the plugin's custom machines, which are ordinary dispensers, repeaters,
 * iron blocks and planks told apart by the item they were placed from and by their registration in
 * the plugin's per-type lists. Crafting and placing are checked against
 * "tekkitinspired.craft.<type>" or "tekkitinspired.place.<type>" using whichever permissions
 * backend TekkitInspired.PERMISSIONS names. A successful placement adds a new machine object to
 * the matching list. Later dispense, break, physics and interact events look the block up through
 * MachinesUtility to run, remove or open that machine. Breaking a machine cancels the vanilla
 * break and drops the custom item instead of the plain block.
 */
package me.altemex.bukkit.machines;

import de.bananaco.bpermissions.api.ApiLayer;
import de.bananaco.bpermissions.api.CalculableType;

import java.util.Iterator;

import me.altemex.bukkit.ConfigManager;
import me.altemex.bukkit.PermissionsType;
import me.altemex.bukkit.PluginUtility;
import me.altemex.bukkit.TekkitInspired;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Dispenser;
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
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ru.tehkode.permissions.bukkit.PermissionsEx;

/**
 * Every handler reads and changes the lists held by the plugin, so a machine exists only between
 * its placement here and its removal from that list.
 */
public class MachinesListener implements Listener {
    /**
     * Gives access to the plugin's machine lists (blockBreakers, filters, motors, deployers,
     * redstoneTimers, miningWells, quarries, frames); it is passed to every MachinesUtility lookup
     * and machine constructor.
     */
    private TekkitInspired plugin;

    public MachinesListener(TekkitInspired plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerCraftItem(CraftItemEvent event) {
        // Only players are checked; any other HumanEntity crafts a machine item without a
        // permission test.
        HumanEntity clicked = event.getWhoClicked();
        if (clicked instanceof Player) {
            Player player = (Player) clicked;
            String playerName = player.getName();
            // The recipe's result is compared, not the item on the cursor, so the check runs
            // before the item reaches the player.
            ItemStack itemStack = event.getRecipe().getResult();

            // Stays null for any result that is not a machine item, and ordinary crafting then
            // passes through untouched.
            String itemType = null;

            // ItemStack.equals compares type, amount, durability and meta, so the recipe result
            // must match the stored machine stack exactly to be recognised.
            if (itemStack.equals(MachinesUtility.getBlockBreakerItemStack())) {
                itemType = "blockbreaker";
            } else if (itemStack.equals(MachinesUtility.getDeployerItemStack())) {
                itemType = "deployer";
            } else if (itemStack.equals(MachinesUtility.getFilterItemStack())) {
                itemType = "filter";
            } else if (itemStack.equals(MachinesUtility.getQuarryFrameItemStack())) {
                itemType = "frame";
            } else if (itemStack.equals(MachinesUtility.getMiningWellItemStack())) {
                itemType = "miningwell";
            } else if (itemStack.equals(MachinesUtility.getMiningWellUpgradeOneItemStack())) {
                itemType = "miningwell1";
            } else if (itemStack.equals(MachinesUtility.getMiningWellUpgradeTwoItemStack())) {
                itemType = "miningwell2";
            } else if (itemStack.equals(MachinesUtility.getMiningWellUpgradeThreeItemStack())) {
                itemType = "miningwell3";
            } else if (itemStack.equals(MachinesUtility.getMotorItemStack())) {
                itemType = "motor";
            } else if (itemStack.equals(MachinesUtility.getQuarryItemStack())) {
                itemType = "quarry";
            } else if (itemStack.equals(MachinesUtility.getQuarryUpgradeOneItemStack())) {
                itemType = "quarry1";
            } else if (itemStack.equals(MachinesUtility.getQuarryUpgradeTwoItemStack())) {
                itemType = "quarry2";
            } else if (itemStack.equals(MachinesUtility.getQuarryUpgradeThreeItemStack())) {
                itemType = "quarry3";
            } else if (itemStack.equals(MachinesUtility.getRedstoneTimerItemStack())) {
                itemType = "redstonetimer";
            }

            // The permission node is built from the type, e.g. crafting a motor checks
            // "tekkitinspired.craft.motor".
            if (itemType != null) {
                // Exactly one backend is consulted, chosen by the static setting; if PERMISSIONS
                // is none of these three values, no branch runs and crafting is allowed.
                if (TekkitInspired.PERMISSIONS == PermissionsType.bPermissions) {
                    // bPermissions needs the world name, so the check is made against the world
                    // the player is standing in.
                    if (ApiLayer.hasPermission(player.getWorld().getName(), CalculableType.USER, playerName,
                            "tekkitinspired.craft." + itemType) != true) {
                        player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to craft this item!");
                        event.setCancelled(true);
                    }
                } else if (TekkitInspired.PERMISSIONS == PermissionsType.GroupManager) {
                    if (PluginUtility.hasPermission(player, "tekkitinspired.craft." + itemType) != true) {
                        player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to craft this item!");
                        event.setCancelled(true);
                    }
                } else if (TekkitInspired.PERMISSIONS == PermissionsType.PermissionsEx) {
                    // PermissionsEx is looked up by player name rather than by the Player object.
                    if (PermissionsEx.getUser(playerName).has("tekkitinspired.craft." + itemType) != true) {
                        player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to craft this item!");
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onBlockDispense(BlockDispenseEvent event) {
        // A dispense means the block received redstone power; for a registered machine the vanilla
        // item shot is cancelled and the machine's own action runs in its place.
        Block block = event.getBlock();

        // The four lookups run independently, so each machine type registered at this location is
        // cancelled and run in turn.
        MachineBlockBreaker blockBreaker = MachinesUtility.getBlockBreaker(block, plugin);
        if (blockBreaker != null) {
            event.setCancelled(true);
            blockBreaker.runMachine();
        }

        MachineFilter filter = MachinesUtility.getFilter(block, plugin);
        if (filter != null) {
            event.setCancelled(true);
            filter.runMachine();
        }

        MachineMotor motor = MachinesUtility.getMachineMotor(block, plugin);
        if (motor != null) {
            event.setCancelled(true);
            motor.runMachine();
        }

        MachineDeployer deployer = MachinesUtility.getDeployer(block, plugin);
        if (deployer != null) {
            event.setCancelled(true);
            deployer.runMachine();
        }
    }

    /**
     * MONITOR priority lets this handler see the cancellations of every other listener, so a
     * placement another plugin blocked is never registered as a machine.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (event.isCancelled())
            return;

        Block block = event.getBlock();
        Location location = block.getLocation();
        Player player = event.getPlayer();
        String playerName = player.getName();

        // Set only when both the placed block type and the held item match, e.g. a dispenser
        // placed from the filter item gives "filter", while a plain dispenser leaves it null.
        String machineType = null;

        if (block.getType() == Material.DISPENSER) {
            if (MachinesUtility.isItemBlockBreaker(event.getItemInHand()))
                machineType = "blockbreaker";
            else if (MachinesUtility.isItemFilter(event.getItemInHand()))
                machineType = "filter";
            else if (MachinesUtility.isItemMotor(event.getItemInHand()))
                machineType = "motor";
            else if (MachinesUtility.isItemDeployer(event.getItemInHand()))
                machineType = "deployer";
        } else if (block.getType() == Material.DIODE_BLOCK_ON) {
            if (MachinesUtility.isItemRedstoneTimer(event.getItemInHand()))
                machineType = "redstonetimer";
        } else if (block.getType() == Material.IRON_BLOCK) {
            if (MachinesUtility.isItemMiningWell(event.getItemInHand()))
                machineType = "miningwell";
            else if (MachinesUtility.isItemQuarry(event.getItemInHand()))
                machineType = "quarry";
        } else if (block.getType() == Material.WOOD && block.getData() == 0) {
            if (MachinesUtility.isItemFrame(event.getItemInHand()))
                machineType = "frame";
        }

        // Same backend choice as for crafting, with the "place" node, e.g.
        // "tekkitinspired.place.quarry".
        if (machineType != null) {
            if (TekkitInspired.PERMISSIONS == PermissionsType.bPermissions) {
                if (ApiLayer.hasPermission(player.getWorld().getName(), CalculableType.USER, playerName,
                        "tekkitinspired.place." + machineType) != true) {
                    player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to place this item!");
                    event.setCancelled(true);
                }
            } else if (TekkitInspired.PERMISSIONS == PermissionsType.GroupManager) {
                if (PluginUtility.hasPermission(player, "tekkitinspired.place." + machineType) != true) {
                    player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to place this item!");
                    event.setCancelled(true);
                }
            } else if (TekkitInspired.PERMISSIONS == PermissionsType.PermissionsEx) {
                if (PermissionsEx.getUser(playerName).has("tekkitinspired.place." + machineType) != true) {
                    player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to place this item!");
                    event.setCancelled(true);
                }
            }
        }

        // isCancelled is read again because the permission checks above may have just cancelled
        // the placement; only a still-valid placement creates a machine.
        if (event.isCancelled() == false && machineType != null) {
            if (machineType.equalsIgnoreCase("blockbreaker")) {
                // Each machine records the block location and the placing player's name.
                MachineBlockBreaker blockBreaker = new MachineBlockBreaker(plugin, location, playerName);
                plugin.blockBreakers.add(blockBreaker);
            } else if (machineType.equalsIgnoreCase("filter")) {
                MachineFilter filter = new MachineFilter(plugin, location, playerName);
                plugin.filters.add(filter);
            } else if (machineType.equalsIgnoreCase("motor")) {
                MachineMotor motor = new MachineMotor(plugin, location, playerName);
                plugin.motors.add(motor);
            } else if (machineType.equalsIgnoreCase("deployer")) {
                MachineDeployer deployer = new MachineDeployer(plugin, location, playerName);
                plugin.deployers.add(deployer);
            } else if (machineType.equalsIgnoreCase("redstonetimer")) {
                MachineRedstoneTimer timer = new MachineRedstoneTimer(plugin, location, playerName);
                plugin.redstoneTimers.add(timer);
            } else if (machineType.equalsIgnoreCase("miningwell")) {
                MachineMiningWell miningWell = new MachineMiningWell(plugin, location, playerName);
                plugin.miningWells.add(miningWell);
            } else if (machineType.equalsIgnoreCase("quarry")) {
                // The quarry also receives the direction the player faces at the moment of
                // placement.
                MachineQuarry quarry = new MachineQuarry(plugin, location, playerName,
                        MachinesUtility.getCardinalDirection(player));
                plugin.quarries.add(quarry);
            } else if (machineType.equalsIgnoreCase("frame")) {
                MachineFrame frame = new MachineFrame(plugin, location, playerName);
                plugin.frames.add(frame);
            }
        }
    }

    /**
     * MONITOR priority again, so breaks already cancelled by another plugin leave the machine
     * registered and the block in place.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockBreak(BlockBreakEvent event) {
        if (event.isCancelled())
            return;

        Block block = event.getBlock();

        // The matching block type narrows which lookups run; within each branch every lookup is
        // still tried.
        if (block.getType() == Material.DISPENSER) {
            MachineBlockBreaker blockBreaker = MachinesUtility.getBlockBreaker(block, plugin);
            if (blockBreaker != null) {
                // The dispenser's own contents are cleared before the block becomes air, so only
                // the explicit drops below appear.
                Dispenser dispenser = (Dispenser) block.getState();
                dispenser.getInventory().clear();
                // The vanilla break is cancelled and the block set to air by hand, so the drop is
                // the custom machine item and not a plain dispenser.
                event.setCancelled(true);
                // Block breakers and filters are taken out of the list directly, while motors and
                // deployers go through removeMachine.
                plugin.blockBreakers.remove(blockBreaker);
                block.setType(Material.AIR);
                block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getBlockBreakerItemStack());
            }

            MachineFilter filter = MachinesUtility.getFilter(block, plugin);
            if (filter != null) {
                Dispenser dispenser = (Dispenser) block.getState();
                dispenser.getInventory().clear();
                event.setCancelled(true);
                plugin.filters.remove(filter);
                block.setType(Material.AIR);

                // The filter's items live in a separate inventory object; empty slots come back as
                // null and are skipped.
                for (ItemStack item : filter.getInventory()) {
                    if (item == null)
                        continue;

                    block.getWorld().dropItemNaturally(block.getLocation(), item);
                }

                block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getFilterItemStack());
            }

            MachineMotor motor = MachinesUtility.getMachineMotor(block, plugin);
            if (motor != null) {
                Dispenser dispenser = (Dispenser) block.getState();
                dispenser.getInventory().clear();
                event.setCancelled(true);
                motor.removeMachine();
                block.setType(Material.AIR);
                block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getMotorItemStack());
            }

            MachineDeployer deployer = MachinesUtility.getDeployer(block, plugin);
            if (deployer != null) {
                Dispenser dispenser = (Dispenser) block.getState();
                dispenser.getInventory().clear();
                event.setCancelled(true);
                deployer.removeMachine();
                block.setType(Material.AIR);
                block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getDeployerItemStack());
            }
        } else if (block.getType() == Material.DIODE_BLOCK_ON) {
            MachineRedstoneTimer timer = MachinesUtility.getRedstoneTimer(block, plugin);
            if (timer != null) {
                // The timer is unregistered and its timer stopped before the block is cleared, so
                // the scheduled task no longer acts on this location.
                event.setCancelled(true);
                plugin.redstoneTimers.remove(timer);
                timer.stopTimer();
                block.setType(Material.AIR);
                block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getRedstoneTimerItemStack());
            }
        } else if (block.getType() == Material.IRON_BLOCK) {
            MachineMiningWell miningWell = MachinesUtility.getMiningWell(block, plugin);
            if (miningWell != null) {
                event.setCancelled(true);
                plugin.miningWells.remove(miningWell);
                // Same order as the redstone timer: unregister, stop the timer, then clear the
                // block and drop the mining well's stored items plus the well itself.
                miningWell.stopTimer();
                block.setType(Material.AIR);

                for (ItemStack item : miningWell.getInventory()) {
                    if (item == null)
                        continue;

                    block.getWorld().dropItemNaturally(block.getLocation(), item);
                }

                block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getMiningWellItemStack());
            }

            MachineQuarry quarry = MachinesUtility.getQuarry(block, plugin);
            if (quarry != null) {
                event.setCancelled(true);
                // The quarry's breakMachine carries out its own removal, block change and drops;
                // this handler only cancels the vanilla break.
                quarry.breakMachine();
            }
        } else if (block.getType() == Material.WOOD) {
            MachineFrame frame = MachinesUtility.getMachineFrame(block, plugin);
            if (frame != null) {
                event.setCancelled(true);
                frame.removeMachine();
                block.setType(Material.AIR);
                block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getFrameItemStack());
            }
        }
        // The type is read again after the branches above, so a block they already set to air is
        // not examined here; any other iron block or cobblestone wall is checked against every
        // registered quarry.
        if (block.getType() == Material.IRON_BLOCK || block.getType() == Material.COBBLE_WALL) {
            for (MachineQuarry quarry : plugin.quarries) {
                // A block that belongs to any quarry's frame or arm cannot be broken by hand; the
                // first matching quarry ends the search.
                if (quarry.getFrameBlocks().contains(block.getLocation())) {
                    event.setCancelled(true);
                    return;
                } else if (quarry.getArmBlocks().contains(block.getLocation())) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    @EventHandler
    public void onBlockPhysics(BlockPhysicsEvent event) {
        Block block = event.getBlock();

        // Physics updates on a registered timer's repeater are always cancelled, so neighbouring
        // changes do not alter the diode the timer drives.
        if (block.getType() == Material.DIODE_BLOCK_ON) {
            MachineRedstoneTimer timer = MachinesUtility.getRedstoneTimer(block, plugin);
            if (timer != null) {
                event.setCancelled(true);
                // When the changed type is air, the timer is unregistered, stopped and dropped as
                // its item, as on a normal break.
                if (event.getChangedType() == Material.AIR) {
                    plugin.redstoneTimers.remove(timer);
                    timer.stopTimer();
                    block.setType(Material.AIR);
                    block.getWorld().dropItemNaturally(block.getLocation(), MachinesUtility.getRedstoneTimerItemStack());
                }
            }
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Action action = event.getAction();
        ItemStack item = event.getItem();
        // Computed on every interaction, up to 5 blocks away; the null argument leaves only air as
        // see-through. It is used only for right-clicks in the air.
        @SuppressWarnings("deprecation")
        Block targetBlock = player.getTargetBlock(null, 5);

        if (action == Action.RIGHT_CLICK_BLOCK) {
            Block block = event.getClickedBlock();
            Material blockType = block.getType();

            // For dispenser machines, sneaking with a block in hand leaves the event uncancelled
            // so a block can be placed against the machine; an empty hand or any non-block item
            // cancels it.
            if (blockType == Material.DISPENSER) {
                MachineBlockBreaker blockBreaker = MachinesUtility.getBlockBreaker(block, plugin);
                // Block breakers and motors have no window of their own; cancelling only keeps the
                // vanilla dispenser window from opening.
                if (blockBreaker != null) {
                    if (item != null) {
                        if (item.getType().isBlock()) {
                            if (player.isSneaking() != true)
                                event.setCancelled(true);
                        } else {
                            event.setCancelled(true);
                        }
                    } else {
                        event.setCancelled(true);
                    }
                }

                MachineFilter filter = MachinesUtility.getFilter(block, plugin);
                if (filter != null) {
                    if (item != null) {
                        if (item.getType().isBlock()) {
                            if (player.isSneaking() != true) {
                                event.setCancelled(true);
                                // The filter's own inventory is opened, not the dispenser's, so it
                                // is what the filter's drop loop on break gives back.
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
                if (motor != null) {
                    if (item != null) {
                        if (item.getType().isBlock()) {
                            if (player.isSneaking() != true)
                                event.setCancelled(true);
                        } else {
                            event.setCancelled(true);
                        }
                    } else {
                        event.setCancelled(true);
                    }
                }

                MachineDeployer deployer = MachinesUtility.getDeployer(block, plugin);
                if (deployer != null) {
                    if (item != null) {
                        if (item.getType().isBlock()) {
                            // Deployers follow the filter pattern: the deployer's inventory opens
                            // unless the player is sneaking with a block.
                            if (player.isSneaking() != true) {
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
            } else if (blockType == Material.DIODE_BLOCK_ON) {
                MachineRedstoneTimer timer = MachinesUtility.getRedstoneTimer(block, plugin);
                if (timer != null) {
                    // If message is blank, don't send it
                    String msg = ConfigManager.increaseTimerSpeed;

                    // A plain right-click speeds the timer up and a sneaking right-click slows it
                    // down.
                    if (player.isSneaking() != true)
                        timer.increaseTimerSpeed();
                    else {
                        timer.decreaseTimerSpeed();
                        msg = ConfigManager.decreaseTimerSpeed;
                    }

                    msg = ConfigManager.getFormat(msg);
                    // Every "%s" in the formatted message is replaced with the current speed after
                    // the change, e.g. "Speed: %s" becomes "Speed: 4" when getSpeed returns 4.
                    msg = msg.replace("%s", "" + timer.getSpeed());
                    if (msg.length() > 0)
                        player.sendMessage(msg);
                    // Cancelling keeps the vanilla repeater delay from also changing on this
                    // click.
                    event.setCancelled(true);
                }
            } else if (blockType == Material.IRON_BLOCK) {
                MachineMiningWell miningWell = MachinesUtility.getMiningWell(block, plugin);
                if (miningWell != null) {
                    if (item != null) {
                        if (item.getType().isBlock()) {
                            if (player.isSneaking() != true) {
                                event.setCancelled(true);
                                player.openInventory(miningWell.getInventory());
                            }
                        } else {
                            event.setCancelled(true);
                            player.openInventory(miningWell.getInventory());
                        }
                    } else {
                        // With an empty hand the inventory opens without cancelling the event,
                        // unlike the dispenser machines.
                        player.openInventory(miningWell.getInventory());
                    }
                }

                // Quarries share the iron block type with mining wells and follow the same
                // inventory rules.
                MachineQuarry quarry = MachinesUtility.getQuarry(block, plugin);
                if (quarry != null) {
                    if (item != null) {
                        if (item.getType().isBlock()) {
                            if (player.isSneaking() != true) {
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
            }
        } else if (action == Action.RIGHT_CLICK_AIR && targetBlock != null) {
            Material blockType = targetBlock.getType();

            if (blockType == Material.DIODE_BLOCK_ON) {
                MachineRedstoneTimer timer = MachinesUtility.getRedstoneTimer(targetBlock, plugin);
                if (timer != null) {
                    // In the air a click only ever slows the timer down, whether or not the player
                    // is sneaking.
                    timer.decreaseTimerSpeed();
                    String msg = ConfigManager.decreaseTimerSpeed;

                    msg = ConfigManager.getFormat(msg);
                    msg = msg.replace("%s", "" + timer.getSpeed());
                    if (msg.length() > 0)
                        player.sendMessage(msg);
                    event.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The cursor is the stack held by the mouse and the current item the one in the clicked
        // slot; either being a filler blocks the click.
        ItemStack cursor = event.getCursor();
        ItemStack current = event.getCurrentItem();

        // The guard is rebuilt on each click and compared with ItemStack.equals, which also
        // compares the amount. A stack of 2 fillers therefore does not match. The guard is on the
        // left, as a click outside the window has no current item.
        ItemStack slotGuard = new ItemStack(Material.IRON_FENCE, 1);
        ItemMeta slotMeta = slotGuard.getItemMeta();
        // The guard is an iron fence with a white "Filler" display name; any inventory click on
        // such a stack, or made while holding one, is cancelled so it cannot be moved or taken.
        slotMeta.setDisplayName(ChatColor.WHITE + "Filler");
        slotGuard.setItemMeta(slotMeta);

        if (slotGuard.equals(cursor) || slotGuard.equals(current))
            event.setCancelled(true);
    }
}
