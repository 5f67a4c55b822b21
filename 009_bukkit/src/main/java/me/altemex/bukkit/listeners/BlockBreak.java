/*
 * Stops players from breaking blocks that another player protects, naming the owner when
 * displayBlockOwner is on. When the owner breaks the block, it is dropped from the owner's
 * protected list.
 */
package me.altemex.bukkit.listeners;

import java.util.ArrayList;

import me.altemex.bukkit.iProtect;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockBreak implements Listener {

	private iProtect plugin;
	
	public BlockBreak(iProtect plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		String playerName = player.getName();
		Block block = event.getBlock();
		Location location = block.getLocation();
		if (plugin.playerManager.isBlockProtected(location)) {
			// getBlockOwner returns the first player whose list holds this location; for anyone
			// else the event is cancelled, so the block stays.
			if (!playerName.equals(plugin.playerManager.getBlockOwner(location))) {
				event.setCancelled(true);
				if (plugin.displayBlockOwner) {
					player.sendMessage(ChatColor.RED + "This block is protected by " + plugin.playerManager.getBlockOwner(location));
				} else {
					player.sendMessage(ChatColor.RED + "This block is protected by another player!");
				}
			} else {
				
				// This is the list stored in the map, so the remove already changes it; the put
				// below stores the same list again.
				ArrayList<Location> blocks = plugin.playerManager.getProtectedBlocks(playerName);
				blocks.remove(location);
				plugin.playerManager.setProtectedBlocks(playerName, blocks);
			}
		}
	}
}
