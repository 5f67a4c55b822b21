// Stand-in for the Bukkit server API: a powered dispenser is about to shoot out an item.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class BlockDispenseEvent extends BlockEvent implements Cancellable {
    private ItemStack item;
    private Vector velocity;
    private boolean cancel;

    public BlockDispenseEvent(Block block, ItemStack item, Vector velocity) {
        super(block);
        this.item = item;
        this.velocity = velocity;
    }

    public ItemStack getItem() {
        return item.clone();
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    /**
     * Hands back the stored vector itself, so changing it changes the event, unlike Bukkit, which
     * returns a copy.
     */
    public Vector getVelocity() {
        return velocity;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
