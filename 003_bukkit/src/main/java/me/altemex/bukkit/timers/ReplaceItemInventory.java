/*
 * Moves a stack from a player's inventory into their empty hand. It prefers a stack that
 * PluginUtility.areItemsSame accepts and falls back to one that areItemsSimiliar accepts.
 */
package me.altemex.bukkit.timers;

import me.altemex.bukkit.PluginUtility;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ReplaceItemInventory implements Runnable {
	private Player player;
	private ItemStack toReplace;
	
	public ReplaceItemInventory(Player player, ItemStack toReplace) {
		this.player = player;
		this.toReplace = toReplace;
	}
	
	@Override
	public void run() {
		if(this.player != null) {
			ItemStack toUse = null;
			
			for(ItemStack item : player.getInventory().getContents()) {
				if(item == null) continue;
				if(PluginUtility.areItemsSame(this.toReplace, item)) {
					toUse = item;
					break;
				}
			}
			
			// This fallback pass runs only when the exact pass found nothing. In both passes the
			// first match in inventory order wins.
			if(toUse == null) {
				for(ItemStack item : player.getInventory().getContents()) {
					if(item == null) continue;
					if(PluginUtility.areItemsSimiliar(this.toReplace, item)) {
						toUse = item;
						break;
					}
				}
			}
			
			// A held item other than air is never replaced. The chosen stack is removed from the
			// inventory before being put in hand.
			if(toUse != null) {
				if(this.player.getItemInHand() == null) {
					this.player.getInventory().removeItem(toUse);
					this.player.setItemInHand(toUse);
				} else if(this.player.getItemInHand().getType() == Material.AIR) {
					this.player.getInventory().removeItem(toUse);
					this.player.setItemInHand(toUse);
				}
			}
		}
	}
}
