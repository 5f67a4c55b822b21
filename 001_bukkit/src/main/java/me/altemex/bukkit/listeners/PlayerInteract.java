/*
 * Reads the plugin's flag and player manager afresh on each interaction, so a config change
 * applies from the next click on.
 */
package me.altemex.bukkit.listeners;

import me.altemex.bukkit.iProtect;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Tells a player who clicks a protected block who owns it, when displayOwnerOnClick is on.
 */
public class PlayerInteract implements Listener {
	
	private iProtect plugin;
	
	public PlayerInteract (iProtect plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerInteract (PlayerInteractEvent event) {
		// Clicking air leaves the clicked block null, so this check must come before getLocation.
		if (event.getClickedBlock () == null || !plugin.displayOwnerOnClick) {
			return;
		}
		Location location = event.getClickedBlock ().getLocation ();
		if (plugin.playerManager.isBlockProtected (location)) {
			// Either mouse button reaches here; the owner's name is looked up by the same location
			// that was just checked.
			event.getPlayer ().sendMessage (ChatColor.GREEN + "This block is owned by " + ChatColor.WHITE + plugin.playerManager.getBlockOwner (location));
		}
	}
}
