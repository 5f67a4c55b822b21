/*
 * Holds per-player state in memory, keyed by player name: the block locations each player
 * protects, the names each player has put in their group, and whether the player is placing
 * protected blocks. createPlayerFiles loads a player's block and group lists from text files under
 * playerblocks and playergroups, creating empty files first. savePlayerFiles writes both lists
 * back. A name's lists must therefore be loaded before the group methods or saving are used for
 * it. Ownership lookups scan every player's list, and the block limit comes from
 * plugin.blockLimit.
 */
package me.altemex.bukkit.managers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import me.altemex.bukkit.iProtect;

import org.bukkit.Location;
import org.bukkit.World;

public class PlayerManager {
	private iProtect plugin;
	/**
	 * Maps each player name to the locations that player protects; isBlockProtected and
	 * getBlockOwner search all of these lists.
	 */
	public HashMap<String, ArrayList<Location>> playerBlocks;
	/**
	 * Maps each player to the names that player has added. It is one-directional, so A listing B
	 * does not mean B lists A.
	 */
	public HashMap<String, ArrayList<String>> playerGroup;
	public HashMap<String, Boolean> isPlacingProtected;
	public PlayerManager(iProtect plugin) {
		this.plugin = plugin;
		this.playerBlocks = new HashMap<String, ArrayList<Location>>();
		this.isPlacingProtected = new HashMap<String, Boolean>();
		this.playerGroup = new HashMap<String, ArrayList<String>>();
	}
	/**
	 * True if either player lists the other, so A listing B while B lists nobody still gives true.
	 * Both names need a loaded group list.
	 */
	public boolean isInGroup(String player1, String player2) {
		ArrayList<String> group1 = playerGroup.get(player1);
		ArrayList<String> group2 = playerGroup.get(player2);
		if (!group1.contains(player2) && !group2.contains(player1)) {
			return false;
		}
		return true;
	}
	/**
	 * Needs both directions: true only when A lists B and B lists A.
	 */
	public boolean isInSameGroup(String player1, String player2) {
		ArrayList<String> group1 = playerGroup.get(player1);
		ArrayList<String> group2 = playerGroup.get(player2);
		if (group1.contains(player2) && group2.contains(player1)) {
			return true;
		}
		return false;
	}
	/**
	 * Adds player2 to player1's list unless the name is already there or is player1's own name
	 * ignoring case, so "Steve" adding "steve" returns false.
	 */
	public boolean addGroup(String player1, String player2) {
		ArrayList<String> group = playerGroup.get(player1);
		if (!group.contains(player2) && !player1.equalsIgnoreCase(player2)) {
			group.add(player2);
			playerGroup.put(player1, group);
			return true;
		}
		return false;
	}
	/**
	 * Removes by exact, case-sensitive string equality and returns false when the name is absent.
	 */
	public boolean removeGroup(String player1, String player2) {
		ArrayList<String> group = playerGroup.get(player1);
		if (group.contains(player2)) {
			group.remove(player2);
			playerGroup.put(player1, group);
			return true;
		}
		return false;
	}
	public boolean isProtectingBlocks(String playerName) {
		// Checking for null first avoids unboxing a missing entry, so a player who was never set
		// counts as not protecting.
		if (isPlacingProtected.get(playerName) == null) {
			return false;
		}
		return isPlacingProtected.get(playerName);
	}
	public void setProtectingBlocks(String playerName, boolean flag) {
		isPlacingProtected.put(playerName, flag);
	}
	public ArrayList<Location> getProtectedBlocks(String playerName) {
		return playerBlocks.get(playerName);
	}
	public void setProtectedBlocks(String playerName, ArrayList<Location> blocks) {
		playerBlocks.put(playerName, blocks);
	}
	public boolean isBlockProtected(Location block) {
		// Checks every player's list in turn, so the cost grows with the total number of protected
		// blocks.
		for (String playerName : playerBlocks.keySet()) {
			if (playerBlocks.get(playerName).contains(block)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the first player whose list contains the location, or null when no list does.
	 */
	public String getBlockOwner(Location block) {
		for (String playerName : playerBlocks.keySet()) {
			if (playerBlocks.get(playerName).contains(block)) {
				return playerName;
			}
		}
		return null;
	}
	/**
	 * A limit of zero or less means no limit, and a player without a loaded list is never at the
	 * limit. With a limit of 50, a player holding 50 locations gets true.
	 */
	public boolean isAtBlockLimit(String playerName) {
		if (plugin.blockLimit <= 0) {
			return false;
		}
		ArrayList<Location> blocks = playerBlocks.get(playerName);
		if (blocks != null) {
			if (blocks.size() >= plugin.blockLimit) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}
	/**
	 * Makes sure the player's block file exists, then replaces the in-memory list with the file's
	 * contents. On a read failure the player gets an empty list, and the group file is loaded
	 * afterwards either way.
	 */
	public void createPlayerFiles(String playerName) {
		File playerFile = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator + playerName + ".txt");
		try {
			if (!playerFile.exists()) {
				playerFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			playerFile = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator + playerName + ".txt");
			FileReader stream = new FileReader(playerFile);
			BufferedReader in = new BufferedReader(stream);
			String str;
			ArrayList<Location> blocks = new ArrayList<Location>();
			while ((str = in.readLine()) != null) {
				// Lines are world,x,y,z, e.g. "world,10,64,-3". A bad line is skipped and the rest
				// still load.
				if (str.length() <= 1) {
					continue;
				}
				try {
					String[] info = str.split(",");
					// A line whose world is not loaded is skipped too, as savePlayerFiles could not
					// write a location without a world.
					World world = plugin.getServer().getWorld(info[0]);
					if (world == null) {
						continue;
					}
					// Coordinates must be whole numbers. A value like "10.5", or a line with fewer
					// than four fields, throws and is caught below.
					int x = Integer.parseInt(info[1]);
					int y = Integer.parseInt(info[2]);
					int z = Integer.parseInt(info[3]);
					Location block = new Location(world, x, y, z);
					blocks.add(block);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setProtectedBlocks(playerName, blocks);
			in.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			setProtectedBlocks(playerName, new ArrayList<Location>());
		}
		createGroupFile(playerName);
	}
	/**
	 * Group files hold one name per line. Lines of zero or one character are skipped, and a read
	 * failure leaves the player with an empty group.
	 */
	private void createGroupFile(String playerName) {
		File groupFile = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playergroups" + File.separator + playerName + ".txt");
		try {
			if (!groupFile.exists()) {
				groupFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			FileReader stream = new FileReader(groupFile);
			BufferedReader in = new BufferedReader(stream);
			String str;
			ArrayList<String> players = new ArrayList<String>();
			while ((str = in.readLine()) != null) {
				if (str.length() <= 1) {
					continue;
				}
				players.add(str);
			}
			playerGroup.put(playerName, players);
			in.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			playerGroup.put(playerName, new ArrayList<String>());
		}
	}
	/**
	 * Overwrites the player's block file with the current list and then saves the group file.
	 * getProtectedBlocks must return a list for this name, which createPlayerFiles sets up.
	 */
	public void savePlayerFiles(String playerName) {
		try {
			File playerFile = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator + playerName + ".txt");
			FileWriter stream = new FileWriter(playerFile);
			BufferedWriter out = new BufferedWriter(stream);
			for (Location block : getProtectedBlocks(playerName)) {
				String world = block.getWorld().getName();
				// Block coordinates are whole numbers, matching the ints that createPlayerFiles
				// parses back.
				int x = block.getBlockX();
				int y = block.getBlockY();
				int z = block.getBlockZ();
				out.write(world + "," + x + "," + y + "," + z);
				out.newLine();
			}
			out.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if writing the block file failed, because that failure is caught above.
		saveGroupFile(playerName);
	}
	private void saveGroupFile(String playerName) {
		File groupFile = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playergroups" + File.separator + playerName + ".txt");
		try {
			FileWriter stream = new FileWriter(groupFile);
			BufferedWriter out = new BufferedWriter(stream);
			// Writes exactly the current names, since FileWriter truncates the old contents.
			for (String name : playerGroup.get(playerName)) {
				out.write(name);
				out.newLine();
			}
			out.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
