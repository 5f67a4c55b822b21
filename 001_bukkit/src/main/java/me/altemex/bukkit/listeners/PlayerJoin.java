package me.altemex.bukkit.listeners;

import me.altemex.bukkit.iProtect;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Loads or creates the joining player's block and group files, on the first join since start;
 * a later join keeps what is in memory.
 */
public class PlayerJoin implements Listener {
	
	private iProtect plugin;
	
	public PlayerJoin (iProtect plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerJoin (PlayerJoinEvent event) {
		if (plugin.playerManager.getProtectedBlocks (event.getPlayer ().getName ()) == null) {
			plugin.playerManager.createPlayerFiles (event.getPlayer ().getName ());
		}
	}
}
