/*
 * Holds per-player state in two maps keyed by player name: whether newly placed blocks should be
 * protected, and the list of protected block locations. createPlayerFiles loads a player's list
 * from playerblocks/<name>.txt, creating the file if it is missing. savePlayerFiles writes the
 * list back in the same world,x,y,z line format. Ownership lookups scan only the lists in the map,
 * so a block counts as protected only while its owner's list is loaded.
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
	public PlayerManager(iProtect plugin) {
		this.plugin = plugin;
		playerBlocks = new HashMap<String, ArrayList<Location>>();
		isPlacingProtected = new HashMap<String, Boolean>();
	}
	
	/**
	 * The lookups below call contains on every value, so each stored list must be non-null.
	 */
	public HashMap<String, ArrayList<Location>> playerBlocks;
	public HashMap<String, Boolean> isPlacingProtected;
	
	public boolean isProtectingBlocks(String playerName) {
		// A player who has never toggled has no entry and counts as not protecting.
		if (isPlacingProtected.get(playerName) == null) return false;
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
		// Linear scan over every player's list; the cost grows with the total number of protected
		// blocks.
		for (String playerName : playerBlocks.keySet()) {
			if (playerBlocks.get(playerName).contains(block)) {
				return true;
			}
		}
		return false;
	}
	
	public String getBlockOwner(Location block) {
		// Returns the first name whose list holds the location, or null when no loaded player
		// protects it.
		for (String playerName : playerBlocks.keySet()) {
			if (playerBlocks.get(playerName).contains(block)) {
				return playerName;
			}
		}
		return null;
	}
	
	public boolean isAtBlockLimit(String playerName) {
		// A limit of zero or below means unlimited, as with the default -1. With a limit of 5, a
		// player holding 5 blocks is at the limit, and a player with no loaded list never is.
		if (plugin.blockLimit <= 0) return false;
		ArrayList<Location> blocks = playerBlocks.get(playerName);
		if (blocks != null) {
			if (blocks.size() >= plugin.blockLimit) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public void createPlayerFiles(String playerName) {
		// The player name is used directly as the file name inside playerblocks.
		File file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator + playerName + ".txt");
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator + playerName + ".txt");
			FileReader stream = new FileReader(file);
			BufferedReader in = new BufferedReader(stream);
			String str;
			ArrayList<Location> blocks = new ArrayList<Location>();
			while ((str = in.readLine()) != null) {
				// Each line is "world,x,y,z", e.g. "world,10,64,-3"; empty or one-character lines
				// are skipped, and so are malformed lines and lines whose world is not loaded, while
				// the rest still load.
				if (str.length() <= 1) continue;
				try {
					String[] info = str.split(",");
					World world = plugin.getServer().getWorld(info[0]);
					if (world == null) continue;
					int x = Integer.parseInt(info[1]);
					int y = Integer.parseInt(info[2]);
					int z = Integer.parseInt(info[3]);
					Location block = new Location(world, x, y, z);
					blocks.add(block);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The loaded list replaces whatever the map held for this player.
			setProtectedBlocks(playerName, blocks);
			in.close();
			stream.close();
		} catch (Exception e) {
			// A file that cannot be read leaves the player with an empty list.
			e.printStackTrace();
			setProtectedBlocks(playerName, new ArrayList<Location>());
		}
	}
	
	public void savePlayerFiles(String playerName) {
		try {
			File file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator + playerName + ".txt");
			// FileWriter truncates first, so the file ends up holding exactly the current list.
			FileWriter stream = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(stream);
			// Only whole block coordinates are written, as lines that createPlayerFiles parses
			// back into the same locations.
			for (Location block : getProtectedBlocks(playerName)) {
				String world = block.getWorld().getName();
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
	}
}
