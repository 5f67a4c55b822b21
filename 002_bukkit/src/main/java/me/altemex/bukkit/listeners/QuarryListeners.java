/*
 * Links player actions to quarries. Placing the quarry item creates a quarry. Breaking a quarry's
 * furnace removes the quarry, and its frame and arm blocks can't be broken. In each quarry's
 * furnace inventory, only certain clicks may change its contents. Every handler scans
 * Quarry.QUARRIES and matches events to a quarry by its block, its frame or arm locations, or its
 * furnace inventory.
 */
package me.altemex.bukkit.listeners;

import me.altemex.bukkit.machines.Quarry;
import me.altemex.bukkit.machines.QuarryUtility;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public class QuarryListeners implements Listener {

    @EventHandler
    public void onBlockPlace(final BlockPlaceEvent event) {
        final Player player = event.getPlayer();
        final Block block = event.getBlock();

        // isSimilar compares the item and its meta but not the amount, so any stack of the quarry
        // item matches.
        if (event.getItemInHand().isSimilar(Quarry.getItemstack())) {
            // Sets the block data to the face opposite the player's facing, so the front of the
            // placed block points back at the player. Then it creates a quarry with the default
            // size.
            block.setData(QuarryUtility.blockFaceToData(QuarryUtility.yawToFace(player.getLocation().getYaw()).getOppositeFace()), true);
            Quarry.createQuarry(player.getName(), event.getBlock().getLocation(), Quarry.DEFAULT_WIDTH, Quarry.DEFAULT_HEIGHT, Quarry.DEFAULT_LENGTH);
        }
    }

    @EventHandler
    public void onBlockBreak(final BlockBreakEvent event) {
        final Block block = event.getBlock();
        if (block.getType() == Material.FURNACE) {
            final Quarry quarry = Quarry.getQuarry(block);
            if (quarry != null) {
                // The break is cancelled and the quarry removes itself instead.
                event.setCancelled(true);
                quarry.remove();
            }
        }
        // Blocks of the frame material or hopper blocks at any quarry's frame or arm locations are
        // protected. The first match cancels the event and stops the scan.
        if (block.getType() == Quarry.FRAME_MATERIAL || block.getType() == Material.HOPPER) {
            for (final Quarry quarry : Quarry.QUARRIES) {
                if (quarry.getFrameLocations().contains(block.getLocation())) {
                    event.setCancelled(true);
                    return;
                }
                if (quarry.getArmLocations().contains(block.getLocation())) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClick(final InventoryClickEvent event) {
        for (final Quarry quarry : Quarry.QUARRIES) {
            // Reads every quarry's furnace state on each click to find the one whose inventory is
            // open.
            final Furnace furnace = (Furnace) quarry.getBlock().getState();
            if (furnace.getInventory().equals(event.getInventory())) {
                final ClickType clickType = event.getClick();
                // On a shift-click, a pickaxe goes to the empty smelting slot first. Otherwise
                // fuel goes to the empty fuel slot, and the item is taken from the clicked slot.
                // Any other item from the player's inventory that smelts would go to the empty
                // smelting slot, so that click is cancelled.
                if (clickType == ClickType.SHIFT_LEFT || clickType == ClickType.SHIFT_RIGHT) {
                    final ItemStack clicked = event.getCurrentItem();
                    final ItemStack upgrade = furnace.getInventory().getSmelting();
                    final ItemStack fuel = furnace.getInventory().getFuel();
                    if (upgrade == null && clicked.getType().toString().contains("PICKAXE")) {
                        furnace.getInventory().setSmelting(clicked);
                        event.setCurrentItem(null);
                    } else if (fuel == null && QuarryUtility.isFuel(clicked)) {
                        furnace.getInventory().setFuel(clicked);
                        event.setCurrentItem(null);
                    } else if (upgrade == null && event.getRawSlot() >= furnace.getInventory().getSize() && QuarryUtility.isSmeltable(clicked)) {
                        event.setCancelled(true);
                    }
                    // Runs after any shift-click in this furnace, whichever branch applied.
                    quarry.updateTimerDelayed();
                    break;
                }
                final InventoryType.SlotType slotType = event.getSlotType();
                // Items are never taken out of the result slot by a click.
                if (slotType == InventoryType.SlotType.RESULT) {
                    event.setCancelled(true);
                    break;
                }
                // In a furnace inventory, the smelting slot reports CRAFTING. The cursor must hold
                // a pickaxe, or be empty to take the item out, before the timer is updated. Clicks
                // on the fuel slot pass through with no timer update.
                if (slotType == InventoryType.SlotType.CRAFTING) {
                    final ItemStack item = event.getCursor();
                    if (!item.getType().toString().contains("PICKAXE") && item.getType() != Material.AIR) {
                        event.setCancelled(true);
                        break;
                    }
                    quarry.updateTimerDelayed();
                }
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(final InventoryDragEvent event) {
        for (final Quarry quarry : Quarry.QUARRIES) {
            final Furnace furnace = (Furnace) quarry.getBlock().getState();
            if (furnace.getInventory().equals(event.getInventory())) {
                // Every drag into a quarry furnace is cancelled, so items get in only through the
                // click rules above.
                event.setCancelled(true);
                break;
            }
        }
    }

}
