/*
 * Holds per-player state keyed by player name: a list of protected block locations and a
 * protecting-mode flag. createPlayerFiles loads a player's list from playerblocks/<name>.txt,
 * creating the file if absent, and savePlayerFiles writes the list back as one "world,x,y,z" line
 * per block. isBlockProtected and getBlockOwner scan every player's list in turn. savePlayerFiles
 * needs a list already stored for that name, by createPlayerFiles or setProtectedBlocks.
 */
package me.altemex.bukkit.managers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import me.altemex.bukkit.iProtect;

import org.bukkit.Location;
import org.bukkit.World;

public class PlayerManager {
	private iProtect plugin;
	public HashMap<String, ArrayList<Location>> playerBlocks;
	public HashMap<String, Boolean> isPlacingProtected;

	public PlayerManager(iProtect plugin) {
		this.plugin = plugin;
		this.playerBlocks = new HashMap<String, ArrayList<Location>>();
		this.isPlacingProtected = new HashMap<String, Boolean>();
	}

	public boolean isProtectingBlocks(String playerName) {
		// A missing entry reads as false, which also avoids unboxing a null Boolean.
		if (this.isPlacingProtected.get(playerName) == null) {
			return false;
		}
		return this.isPlacingProtected.get(playerName);
	}

	public void setProtectingBlocks(String playerName, boolean flag) {
		this.isPlacingProtected.put(playerName, flag);
	}

	/**
	 * Returns null for a player whose list was never loaded or set.
	 */
	public ArrayList<Location> getProtectedBlocks(String playerName) {
		return this.playerBlocks.get(playerName);
	}

	public void setProtectedBlocks(String playerName, ArrayList<Location> blocks) {
		this.playerBlocks.put(playerName, blocks);
	}

	/**
	 * Matching uses Location.equals, so the query must have the same world and coordinates; loaded
	 * entries have whole-number coordinates and zero yaw and pitch.
	 */
	public boolean isBlockProtected(Location block) {
		for (Iterator<String> iterator = this.playerBlocks.keySet().iterator(); iterator.hasNext();) {
			String playerName = iterator.next();
			if (this.playerBlocks.get(playerName).contains(block)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * If several players list the same location, the owner returned depends on HashMap iteration
	 * order.
	 */
	public String getBlockOwner(Location block) {
		for (Iterator<String> iterator = this.playerBlocks.keySet().iterator(); iterator.hasNext();) {
			String playerName = iterator.next();
			if (this.playerBlocks.get(playerName).contains(block)) {
				return playerName;
			}
		}
		return null;
	}

	/**
	 * Besides creating the file, this reads it and replaces the player's in-memory list.
	 */
	public void createPlayerFiles(String playerName) {
		File playerFile = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator + playerName + ".txt");
		try {
			if (!playerFile.exists()) {
				playerFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			File file = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator + playerName + ".txt");
			FileReader stream = new FileReader(file);
			BufferedReader in = new BufferedReader(stream);

			ArrayList<Location> blocks = new ArrayList<Location>();

			String str;
			while ((str = in.readLine()) != null) {
				// Empty and one-character lines are skipped.
				if (str.length() <= 1) {
					continue;
				}
				// A malformed line is logged and skipped; for example "world,10,64" throws on
				// info[3] and adds nothing.
				try {
					String[] info = str.split(",");

					World world = this.plugin.getServer().getWorld(info[0]);
					// Entries for worlds not loaded are dropped, and the next save rewrites the
					// file without them.
					if (world == null) {
						continue;
					}
					int x = Integer.parseInt(info[1]);
					int y = Integer.parseInt(info[2]);
					int z = Integer.parseInt(info[3]);

					Location block = new Location(world, x, y, z);
					blocks.add(block);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.setProtectedBlocks(playerName, blocks);
			in.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On a read failure the player still gets an empty list, so later lookups find a list.
			this.setProtectedBlocks(playerName, new ArrayList<Location>());
		}
	}

	public void savePlayerFiles(String playerName) {
		try {
			File file = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator + playerName + ".txt");
			// FileWriter without append truncates, so the file always holds exactly the in-memory
			// list.
			FileWriter stream = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(stream);

			for (Location block : this.getProtectedBlocks(playerName)) {
				String world = block.getWorld().getName();
				int x = block.getBlockX();
				int y = block.getBlockY();
				int z = block.getBlockZ();
				// A block at 10, 64, -3 in world "world" becomes the line "world,10,64,-3", the
				// format createPlayerFiles parses.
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
