// Stand-in for the Bukkit server API: a player's tool wears out and breaks.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerItemBreakEvent extends PlayerEvent {
    private final ItemStack brokenItem;

    public PlayerItemBreakEvent(Player player, ItemStack brokenItem) {
        super(player);
        this.brokenItem = brokenItem;
    }

    public ItemStack getBrokenItem() {
        return brokenItem;
    }
}
