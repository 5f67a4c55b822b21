/*
 * Loads four settings from the config, creates the player and block managers, and registers the
 * break, place, join and interact listeners. Each listener holds this plugin and reads its public
 * fields and managers when an event arrives. On shutdown it saves files for each player listed in
 * playerManager.playerBlocks, then calls saveBannedBlocks. The /protect command toggles a player's
 * protection mode and lets operators change settings and edit bannedBlocks. Each setting change is
 * written to the config and then reread by loadConfig. Any player can also manage and list their
 * group.
 */
package me.altemex.bukkit;

import java.util.ArrayList;

import me.altemex.bukkit.listeners.BlockBreak;
import me.altemex.bukkit.listeners.BlockPlace;
import me.altemex.bukkit.listeners.PlayerInteract;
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
	 * These are built when the plugin object is, before onEnable creates the managers; the shown
	 * listeners only store the plugin and read plugin.playerManager and plugin.blockManager inside
	 * their handlers, so they find the managers once events start.
	 */
	private Listener blockBreak = new BlockBreak (this);
	private Listener blockPlace = new BlockPlace (this);
	private Listener playerJoin = new PlayerJoin (this);
	private Listener playerInteract = new PlayerInteract (this);
	
	/**
	 * Copied from the config by loadConfig and read by the listeners on every event, so a change
	 * made through the config subcommand applies to the next event.
	 */
	public boolean displayBlockOwner;
	public boolean displayOwnerOnClick;
	public boolean opOverride;
	/**
	 * Filled from block-properties.blockLimit, or -1 when that key is absent.
	 */
	public int blockLimit;
	/**
	 * Holds Integer block ids; the banned subcommand adds and removes entries in memory, and the
	 * Integer type decides which remove overload is used below.
	 */
	public ArrayList<Integer> bannedBlocks;
	
	public void onEnable () {
		// Runs before the managers are created and the listeners registered, so the settings
		// fields are filled before any handler can read them.
		loadConfig ();
		playerManager = new PlayerManager (this);
		blockManager = new BlockManager (this);
		
		getServer ().getPluginManager ().registerEvents (blockBreak, this);
		getServer ().getPluginManager ().registerEvents (blockPlace, this);
		getServer ().getPluginManager ().registerEvents (playerJoin, this);
		getServer ().getPluginManager ().registerEvents (playerInteract, this);
	}
	
	public void onDisable () {
		// Only names that have an entry in playerBlocks get their files saved here.
		for (String playerName : playerManager.playerBlocks.keySet ()) {
			playerManager.savePlayerFiles (playerName);
		}
		blockManager.saveBannedBlocks ();
	}
	
	/**
	 * For each of the four keys, it reads the stored value if present, otherwise it uses a default
	 * and writes it back. A fresh config therefore ends with displayBlockOwner false, blockLimit
	 * -1, opOverride true and displayOwnerOnClick true. The config subcommand calls this again
	 * after each set, both to copy the new value into its field and to save it.
	 */
	public void loadConfig () {
		if (getConfig ().contains ("block-properties.displayBlockOwner")) {
			displayBlockOwner = getConfig ().getBoolean ("block-properties.displayBlockOwner");
		} else {
			displayBlockOwner = false;
			getConfig ().set ("block-properties.displayBlockOwner", false);
		}
		
		if (getConfig ().contains ("block-properties.blockLimit")) {
			blockLimit = getConfig ().getInt ("block-properties.blockLimit");
		} else {
			blockLimit = -1;
			getConfig ().set ("block-properties.blockLimit", -1);
		}
		
		if (getConfig ().contains ("player-properties.opOverride")) {
			opOverride = getConfig ().getBoolean ("player-properties.opOverride");
		} else {
			opOverride = true;
			getConfig ().set ("player-properties.opOverride", true);
		}
		
		if (getConfig ().contains ("player-properties.displayOwnerOnClick")) {
			displayOwnerOnClick = getConfig ().getBoolean ("player-properties.displayOwnerOnClick");
		} else {
			displayOwnerOnClick = true;
			getConfig ().set ("player-properties.displayOwnerOnClick", true);
		}
		
		// Persists the defaults added above together with any value onCommand set just before
		// calling this method.
		saveConfig ();
	}

	/**
	 * Every path returns true, so Bukkit never shows the command's usage text. Senders that are
	 * not players, and argument counts other than 0, 2 or 3, get no reply at all.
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
				// With no arguments, the sender's protection mode is flipped, and the reply
				// re-reads it to show the new state.
				playerManager.setProtectingBlocks(playerName, !playerManager.isProtectingBlocks(playerName));
				player.sendMessage(ChatColor.GREEN + "Protecting blocks: " + ChatColor.WHITE + playerManager.isProtectingBlocks(playerName));
			} else if (player != null && argsLength == 3) {
				// The op test shares the condition with the name test, so a non-op typing config
				// or banned falls through every branch and gets no message.
				if (args[0].equalsIgnoreCase("config") && player.isOp()) {
					if (args[1].equalsIgnoreCase("blockLimit")) {
						try {
							// Any int is accepted, including negatives. Text such as "ten" throws
							// NumberFormatException and gets the numbers-only reply.
							int newLimit = Integer.parseInt(args[2]);
							
							getConfig ().set ("block-properties.blockLimit", newLimit);
							loadConfig();
							player.sendMessage(ChatColor.GREEN + "Block limit set to: " + ChatColor.WHITE + newLimit);
						} catch (NumberFormatException e) {
							player.sendMessage(ChatColor.RED + "Please input numbers only!");
						}
					} else if (args[1].equalsIgnoreCase("displayowner")) {
						// Matching ignores case, so "TRUE" also works. Any other word leaves the
						// config untouched and only sends an error.
						if (args[2].equalsIgnoreCase("true")) {
							getConfig ().set ("block-properties.displayBlockOwner", true);
							loadConfig();
							player.sendMessage(ChatColor.GREEN + "Display block owner set to: " + ChatColor.WHITE + "true!");
						} else if (args[2].equalsIgnoreCase("false")) {
							getConfig ().set ("block-properties.displayBlockOwner", false);
							loadConfig();
							player.sendMessage(ChatColor.GREEN + "Display block owner set to: " + ChatColor.WHITE + "false!");
						} else {
							player.sendMessage(ChatColor.RED + "This variable only accepts 'true' or 'false'!");
						}
					} else if (args[1].equalsIgnoreCase("opoverride")) {
						if (args[2].equalsIgnoreCase("true")) {
							getConfig ().set ("player-properties.opOverride", true);
							loadConfig();
							player.sendMessage(ChatColor.GREEN + "OP Override set to: " + ChatColor.WHITE + "true!");
						} else if (args[2].equalsIgnoreCase("false")) {
							getConfig ().set ("player-properties.opOverride", false);
							loadConfig();
							player.sendMessage(ChatColor.GREEN + "OP Override set to: " + ChatColor.WHITE + "false!");
						} else {
							player.sendMessage(ChatColor.RED + "This variable only accepts 'true' or 'false'!");
						}
					} else if (args[1].equalsIgnoreCase("displayowneronclick")) {
						if (args[2].equalsIgnoreCase("true")) {
							getConfig ().set ("player-properties.displayOwnerOnClick", true);
							loadConfig();
							player.sendMessage(ChatColor.GREEN + "Display owner on block click set to: " + ChatColor.WHITE + "true!");
						} else if (args[2].equalsIgnoreCase("false")) {
							getConfig ().set ("player-properties.displayOwnerOnClick", false);
							loadConfig();
							player.sendMessage(ChatColor.GREEN + "Display owner on block click set to:" + ChatColor.WHITE + "false!");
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
							// The contains check keeps the list free of duplicate ids.
							if (bannedBlocks.contains (blockId)) {
								player.sendMessage (ChatColor.RED + "This block is already banned!");
							} else {
								bannedBlocks.add (blockId);
								player.sendMessage (ChatColor.GREEN + "Block Id '" + blockId + "' has been banned!");
							}
						} catch (NumberFormatException e) {
							player.sendMessage(ChatColor.RED + "Please input numbers only!");
						}
					} else if (args[1].equalsIgnoreCase("remove")) {
						try {
							Integer blockId = Integer.parseInt(args[2]);
							if (!bannedBlocks.contains (blockId)) {
								player.sendMessage (ChatColor.RED + "This block is not banned!");
							} else {
								// indexOf returns an int, so this calls ArrayList.remove(int) and
								// removes by position. The contains check above guarantees the
								// index is not -1. For example, with a list [7, 46] and blockId
								// 46, index 1 is removed.
								bannedBlocks.remove (bannedBlocks.indexOf (blockId));
								player.sendMessage (ChatColor.GREEN + "Block Id '" + blockId + "' is no longer banned!");
							}
						} catch (NumberFormatException e) {
							player.sendMessage(ChatColor.RED + "Please input numbers only!");
						}
					}
				} else if (args[0].equalsIgnoreCase("group")) {
					if (args[1].equalsIgnoreCase("add")) {
						if (playerManager.addGroup (playerName, args[2])) {
							player.sendMessage (ChatColor.GREEN + args[2] + " has been added to your group!");
						} else {
							player.sendMessage (ChatColor.RED + args[2] + " was not added, maybe he's already in your group?");
						}
					} else if (args[1].equalsIgnoreCase("remove")) {
						if (playerManager.removeGroup (playerName, args[2])) {
							player.sendMessage (ChatColor.GREEN + args[2] + " has been removed from your group!");
						} else {
							player.sendMessage (ChatColor.RED + args[2] + " was not remove, maybe he's not in your group?");
						}
					}
				}
			} else if (player != null && argsLength == 2) {
				// With two arguments, only "group list" is handled.
				if (args[0].equalsIgnoreCase ("group") && args[1].equalsIgnoreCase ("list")) {
					// Each name is appended as " name,", then everything from the last comma on is
					// cut. For [a, b], "Group:  a, b," becomes "Group:  a, b". An empty group
					// leaves "Group: " unchanged, because no comma is present.
					String message = "Group: ";
					for (String name : playerManager.playerGroup.get (playerName)) {
						message += (" " + name + ",");
					}
					if (message.contains (",")) {
						message = message.substring (0, message.lastIndexOf (","));
					}
					
					player.sendMessage (message);
					
					return true;
				}
			}
		}
		
		return true;
	}
}
