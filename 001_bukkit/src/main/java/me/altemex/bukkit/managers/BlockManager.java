/*
 * Keeps the plugin's list of banned block ids in step with banned.txt in the plugin data folder,
 * stored as one integer per line. The constructor creates the data folders and file, then loads
 * the ids into the shared plugin.bannedBlocks list. saveBannedBlocks writes that same list back,
 * and isBlockBanned reads it.
 */
package me.altemex.bukkit.managers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import me.altemex.bukkit.iProtect;

public class BlockManager {
	private iProtect plugin;
	public BlockManager (iProtect plugin) {
		this.plugin = plugin;
		// createDataFiles must run first because it creates banned.txt, so loadBannedBlocks finds
		// a file to read even on first start.
		createDataFiles();
		loadBannedBlocks();
	}
	/**
	 * Makes the playerblocks and playergroups directories and an empty banned.txt under the data
	 * folder, leaving any that already exist. A failure on one item is printed and the next item
	 * is still tried.
	 */
	public void createDataFiles() {
		File playerBlocksDir = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator);
		playerBlocksDir.mkdir();
		try {
			if (!playerBlocksDir.exists()) {
				playerBlocksDir.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		File bannedFile = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "banned.txt");
		try {
			if (!bannedFile.exists()) {
				bannedFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		File playerGroupsDir = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playergroups" + File.separator);
		playerGroupsDir.mkdir();
		try {
			if (!playerGroupsDir.exists()) {
				playerGroupsDir.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void loadBannedBlocks() {
		File bannedFile = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "banned.txt");
		try {
			FileReader stream = new FileReader(bannedFile);
			BufferedReader in = new BufferedReader(stream);
			String str;
			// A fresh list is built and assigned only after the whole file is read. Blank lines
			// are skipped, and a non-numeric line is reported and dropped, so the lines "1",
			// "stone", "" and "46" give [1, 46].
			ArrayList<Integer> blocks = new ArrayList<Integer>();
			while ((str = in.readLine()) != null) {
				if (str.length() < 1) {
					continue;
				}
				try {
					int block = Integer.parseInt(str);
					blocks.add(block);
				} catch (NumberFormatException e) {
					System.out.println("ERROR FOUND: Banned block list contains string!");
				}
			}
			plugin.bannedBlocks = blocks;
			in.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// If the file cannot be opened or read, the list becomes empty instead of keeping the
			// earlier ids.
			plugin.bannedBlocks = new ArrayList<Integer>();
		}
	}
	public void saveBannedBlocks() {
		File bannedFile = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "banned.txt");
		try {
			// FileWriter truncates the file, so afterwards it holds exactly the current list.
			FileWriter stream = new FileWriter(bannedFile);
			BufferedWriter out = new BufferedWriter(stream);
			for (int blockId : plugin.bannedBlocks) {
				out.write(blockId + "");
				out.newLine();
			}
			out.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean isBlockBanned(int id) {
		// The int is boxed, so contains matches by value rather than treating the argument as an
		// index.
		return plugin.bannedBlocks.contains(id);
	}
}
