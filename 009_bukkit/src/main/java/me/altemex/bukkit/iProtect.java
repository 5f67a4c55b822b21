/*
 * Runs the block-protection plugin. On enable it builds the player and block managers, registers
 * the break, place and join listeners and reads two settings from the config. On disable it writes
 * each loaded player's protected blocks and the banned block ids to disk. The /protect command
 * toggles protection for a player, and lets operators change the settings or the banned list.
 * Other classes read these through the public fields.
 */
package me.altemex.bukkit;

import java.util.ArrayList;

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
	 * The listeners are built at field initialisation, before onEnable, so they hold only this
	 * reference and must reach the managers through it when an event arrives.
	 */
	private Listener blockBreak = new BlockBreak(this);
	private Listener blockPlace = new BlockPlace(this);
	private Listener playerJoin = new PlayerJoin(this);
	
	public boolean displayBlockOwner;
	
	/**
	 * Filled by loadConfig; PlayerManager.isAtBlockLimit treats zero or less as no limit.
	 */
	public int blockLimit;
	
	/**
	 * Assigned by BlockManager.loadBannedBlocks during onEnable; edits made by the command stay in
	 * memory until onDisable writes them out.
	 */
	public ArrayList<Integer> bannedBlocks;
	
	public void onEnable() {
		playerManager = new PlayerManager(this);
		// BlockManager's constructor creates the data files and loads the banned list, so
		// bannedBlocks is set once this returns.
		blockManager = new BlockManager(this);
		getServer().getPluginManager().registerEvents(blockBreak, this);
		getServer().getPluginManager().registerEvents(blockPlace, this);
		getServer().getPluginManager().registerEvents(playerJoin, this);
		loadConfig();
	}
	
	 public void onDisable() {
		 // Only players that have an entry in playerBlocks get their file written.
		 for (String playerName : playerManager.playerBlocks.keySet()) {
			 playerManager.savePlayerFiles(playerName);
		 }
		 blockManager.saveBannedBlocks();
	 }
	 
	 public void loadConfig() {
		 // A missing key is written back with its default (false here, and -1 meaning no limit
		 // below) and then saved, so the config lists both settings after the first run.
		 if (getConfig().contains("block-properties.displayBlockOwner")) {
			 displayBlockOwner = getConfig().getBoolean("block-properties.displayBlockOwner");
		 } else {
			 displayBlockOwner = false;
			 getConfig().set("block-properties.displayBlockOwner", false);
		 }
		 
		 if (getConfig().contains("block-properties.blockLimit")) {
			 blockLimit = getConfig().getInt("block-properties.blockLimit");
		 } else {
			 blockLimit = -1;
			 getConfig().set("block-properties.blockLimit", -1);
		 }
		 saveConfig();
	 }
	 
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
			 // With no arguments the flag is flipped, e.g. false becomes true, and the new value
			 // is reported; console senders match no branch and get no reply.
			 if (player != null && argsLength == 0) {
				 playerManager.setProtectingBlocks(playerName, !playerManager.isProtectingBlocks(playerName));
				 player.sendMessage(ChatColor.GREEN + "Protecting blocks: " + ChatColor.WHITE + playerManager.isProtectingBlocks(playerName));
			 } else if (player != null && argsLength == 3) {
				 // Sub-commands need operator status; a non-operator or an unknown first word gets
				 // no reply.
				 if (args[0].equalsIgnoreCase("config") && player.isOp()) {
					 if (args[1].equalsIgnoreCase("blockLimit")) {
						 try {
							 int newLimit = Integer.parseInt(args[2]);
							 getConfig().set("block-properties.blockLimit", newLimit);
							 // loadConfig reads the new value back into the field and saves the
							 // config to disk.
							 loadConfig();
							 player.sendMessage(ChatColor.GREEN + "Block limit set to: " + ChatColor.WHITE + newLimit);
						 } catch (NumberFormatException e) {
							 player.sendMessage(ChatColor.RED + "Please input numbers only!");
						 }
					 } else if (args[1].equalsIgnoreCase("displayowner")) {
						 if (args[2].equalsIgnoreCase("true")) {
							 getConfig().set("block-properties.displayBlockOwner", true);
							 loadConfig();
							 player.sendMessage(ChatColor.GREEN + "Display block owner set to: " + ChatColor.WHITE + "true!");
						 } else if (args[2].equalsIgnoreCase("false")) {
							 getConfig().set("block-properties.displayBlockOwner", false);
							 loadConfig();
							 player.sendMessage(ChatColor.GREEN + "Display block owner set to: " + ChatColor.WHITE + "false!");
						 } else {
							 player.sendMessage(ChatColor.RED + "This variable only accepts 'true' or 'false'!");
						 }
					 } else {
						 player.sendMessage(ChatColor.RED + "This variable does not exist!");
					 }
				 } else if (args[0].equalsIgnoreCase("banned") && player.isOp()) {
					 if (args[1].equalsIgnoreCase("add")) {
						 try {
							 Integer blockId = Integer.parseInt(args[2]);
							 if (bannedBlocks.contains(blockId)) {
								 player.sendMessage(ChatColor.RED + "This block is already banned!");
							 } else {
								 bannedBlocks.add(blockId);
								 player.sendMessage(ChatColor.GREEN + "Block Id '" + blockId + "' has been banned!");
							 }
						 } catch (NumberFormatException e) {
							 player.sendMessage(ChatColor.RED + "Please input numbers only!");
						 }
					 } else if (args[1].equalsIgnoreCase("remove")) {
						 try {
							 Integer blockId = Integer.parseInt(args[2]);
							 if (!bannedBlocks.contains(blockId)) {
								 player.sendMessage(ChatColor.RED + "This block is not banned!");
							 } else {
								 // Passing the index selects remove(int), dropping the first entry
								 // equal to the id.
								 bannedBlocks.remove(bannedBlocks.indexOf(blockId));
								 player.sendMessage(ChatColor.GREEN + "Block Id '" + blockId + "' is no longer banned!");
							 }
						 } catch (NumberFormatException e) {
							 player.sendMessage(ChatColor.RED + "Please input numbers only!");
						 }
					 }
				 }
			 }
		 }
		 // Returning true in every case keeps Bukkit from printing the command's usage text.
		 return true;
	 }
}
