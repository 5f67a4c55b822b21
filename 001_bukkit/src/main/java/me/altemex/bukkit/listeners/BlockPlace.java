/*
 * Enforces the banned-block list and records protected placements. onBlockPlace first cancels a
 * banned block type, unless an operator places it while opOverride is on. Then, for players in
 * protection mode, it either stops at the block limit or adds the location to that player's list
 * in playerManager.playerBlocks. onBucketPlaced applies the banned list to emptied buckets.
 */
package me.altemex.bukkit.listeners;

import java.util.ArrayList;

import me.altemex.bukkit.iProtect;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;

public class BlockPlace implements Listener {
	
	private iProtect plugin;
	
	public BlockPlace (iProtect plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onBlockPlace (BlockPlaceEvent event) {
		Player player = event.getPlayer ();
		String playerName = player.getName ();
		
		Block block = event.getBlockPlaced ();
		Location location = block.getLocation ();
		int blockId = block.getTypeId ();
		
		if (plugin.blockManager.isBlockBanned (blockId)) {
			// Operators skip the ban only while opOverride is true. Everyone else is cancelled and
			// returns before any protection bookkeeping.
			if (!(player.isOp () && plugin.opOverride)) {
				event.setCancelled (true);
				player.sendMessage (ChatColor.RED + block.getType ().name () + " is not allowed on this server!");
				return;
			}
		}
		if (plugin.playerManager.isProtectingBlocks (playerName)) {
			if (plugin.playerManager.isAtBlockLimit (playerName)) {
				// This is the same test as !(isOp && opOverride), written out by De Morgan. The
				// return below runs either way, so an operator at the limit places the block, but
				// it is not recorded as protected.
				if ((!player.isOp () || !plugin.opOverride)) {
					event.setCancelled (true);
					player.sendMessage (ChatColor.RED + "You have reached the max block limit for protected blocks!");
				}
				return;
			}
			// Reads the map directly. The contains check keeps a location from being listed twice
			// when the same spot is placed on again.
			ArrayList<Location> blocks = plugin.playerManager.playerBlocks.get (playerName);
			
			if (!blocks.contains (location)) {
				blocks.add (location);
			}
			plugin.playerManager.setProtectedBlocks (playerName, blocks);
		}
	}
	
	@EventHandler
	public void onBucketPlaced (PlayerBucketEmptyEvent event) {
		Player player = event.getPlayer ();
		
		//The bucket's material id is checked against the banned list.
		Material bucket = event.getBucket ();
		int blockId = bucket.getId ();
		
		if (plugin.blockManager.isBlockBanned (blockId)) {
			// There is no operator bypass here, unlike block placement, so a banned bucket is
			// refused for every player.
			event.setCancelled (true);
			player.sendMessage (ChatColor.RED + bucket.name () + " is not allowed on this server!");
			return;
		}
	}
}
