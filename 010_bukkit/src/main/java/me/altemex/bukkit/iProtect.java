/*
 * Main class of the Bukkit plugin; it wires the managers, listeners and config together. On enable
 * it builds the player and block managers, registers three listeners and reads two block settings
 * from the config, writing defaults for any that are missing. On disable it writes every player
 * list held in playerManager.playerBlocks to disk. The /protect command, run by a player with no
 * arguments, toggles that player's protecting flag and reports the new value.
 */
package me.altemex.bukkit;

import me.altemex.bukkit.listeners.BlockBreak;
import me.altemex.bukkit.listeners.BlockPlace;
import me.altemex.bukkit.listeners.PlayerJoin;
import me.altemex.bukkit.managers.BlockManager;
import me.altemex.bukkit.managers.PlayerManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class iProtect extends JavaPlugin {
	public PlayerManager playerManager;
	public BlockManager blockManager;
	/**
	 * These listeners are built during field initialisation, before onEnable, so both manager
	 * fields are still null when each constructor receives this plugin.
	 */
	private Listener blockBreak = new BlockBreak(this);
	private Listener blockPlace = new BlockPlace(this);
	private Listener playerJoin = new PlayerJoin(this);
	
	
	public boolean displayBlockOwner;
	public int blockLimit;

	@Override
	public void onEnable() {
		this.playerManager = new PlayerManager(this);
		this.blockManager = new BlockManager(this);
		
		this.getServer().getPluginManager().registerEvents(blockBreak, this);
		this.getServer().getPluginManager().registerEvents(blockPlace, this);
		this.getServer().getPluginManager().registerEvents(playerJoin, this);
		// Until this runs, displayBlockOwner is false and blockLimit is 0, the Java defaults.
		this.loadConfig();
	}

	@Override
	public void onDisable() {
		// Only players with an entry in playerBlocks are saved.
		for (String playerName : this.playerManager.playerBlocks.keySet()) {
			this.playerManager.savePlayerFiles(playerName);
		}
	}
	
	/**
	 * Each key is read if present; otherwise the default (false, -1) is stored in the config, and
	 * saveConfig writes it so the file holds the defaults after the first run.
	 */
	public void loadConfig() {
		if (this.getConfig().contains("block-properties.displayBlockOwner")) {
			this.displayBlockOwner = this.getConfig().getBoolean("block-properties.displayBlockOwner");
		} else {
			this.displayBlockOwner = false;
			this.getConfig().set("block-properties.displayBlockOwner", false);
		}
		
		if (this.getConfig().contains("block-properties.blockLimit")) {
			this.blockLimit = this.getConfig().getInt("block-properties.blockLimit");
		} else {
			this.blockLimit = -1;
			this.getConfig().set("block-properties.blockLimit", -1);
		}
		
		this.saveConfig();
	}

	/**
	 * Always returns true, so Bukkit never prints the command's usage text; console senders and
	 * calls with arguments do nothing.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}
		String playerName = "";
		if (player != null) {
			playerName = player.getName();
		}

		String commandName = command.getName();
		int argsLength = args.length;
		
		if (commandName.equalsIgnoreCase("protect")) {
			if (player != null && argsLength == 0) {
				// An unset flag reads as false, so the first /protect turns protecting on.
				this.playerManager.setProtectingBlocks(playerName, !this.playerManager.isProtectingBlocks(playerName));
				player.sendMessage(ChatColor.GREEN + "Protecting blocks: " + ChatColor.WHITE + this.playerManager.isProtectingBlocks(playerName));
			}
		}
		return true;
	}
}
