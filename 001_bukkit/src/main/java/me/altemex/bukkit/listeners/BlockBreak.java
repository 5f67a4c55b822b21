/*
 * Guards block breaking when playerManager reports the location as protected. The break goes ahead
 * for the owner (name compared ignoring case), for operators while opOverride is on, and for
 * players in the same group as the owner. In those cases the location is dropped from both the
 * breaker's and the owner's protected lists. Any other player has the event cancelled and is told
 * the block is protected, with the owner named only when displayBlockOwner is set. Breaks of
 * unprotected blocks are not touched.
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
	
	public BlockBreak (iProtect plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onBlockBreak (BlockBreakEvent event) {
		Player player = event.getPlayer ();
		String playerName = player.getName ();
		
		Block block = event.getBlock ();
		Location location = block.getLocation ();
		
		if (plugin.playerManager.isBlockProtected (location)) {
			// Trimming lets an owner name stored with surrounding spaces still match the breaker's
			// name below.
			String owner = plugin.playerManager.getBlockOwner (location).trim ();
			
			if (owner.equalsIgnoreCase (playerName) || (player.isOp () && plugin.opOverride)) {
				// The breaker's and the owner's lists differ when an operator breaks the block.
				// Each list is cleared of the location and written back through
				// setProtectedBlocks.
				ArrayList<Location> blocks = plugin.playerManager.getProtectedBlocks (playerName);
				if (blocks.contains (location)) {
					blocks.remove (location);
				}
				plugin.playerManager.setProtectedBlocks (playerName, blocks);
				
				ArrayList<Location> ownerBlocks = plugin.playerManager.getProtectedBlocks (owner);
				if (ownerBlocks.contains (location)) {
					ownerBlocks.remove (location);
				}
				plugin.playerManager.setProtectedBlocks (owner, ownerBlocks);
			} else {
				//Players in the same group as the owner may break the block as well.
				if (plugin.playerManager.isInSameGroup (playerName, owner)) {
					ArrayList<Location> blocks = plugin.playerManager.getProtectedBlocks (playerName);
					if (blocks.contains (location)) {
						blocks.remove (location);
					}
					plugin.playerManager.setProtectedBlocks (playerName, blocks);
					
					ArrayList<Location> ownerBlocks = plugin.playerManager.getProtectedBlocks (owner);
					if (ownerBlocks.contains (location)) {
						ownerBlocks.remove (location);
					}
					plugin.playerManager.setProtectedBlocks (owner, ownerBlocks);
				} else {
					// Cancelling keeps the block in the world, and its protection entries stay as
					// they were.
					event.setCancelled (true);
					if (!plugin.displayBlockOwner) {
						player.sendMessage (ChatColor.RED + "This block is protected by another player!");
					} else {
						player.sendMessage (ChatColor.RED + "This block is protected by " + owner);
					}
				}
			}
		}
	}
}
