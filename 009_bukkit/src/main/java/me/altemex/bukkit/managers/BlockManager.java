/*
 * Keeps the banned block id list. The constructor makes sure the playerblocks folder and
 * banned.txt exist, then reads banned.txt into plugin.bannedBlocks. saveBannedBlocks later writes
 * that list back one id per line.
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
	
	public BlockManager(iProtect plugin) {
		this.plugin = plugin;
		createDataFiles();
		loadBannedBlocks();
	}
	
	public void createDataFiles() {
		// mkdirs also creates the plugin data folder, which the banned.txt creation below needs as
		// its parent.
		File file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator);
		file.mkdirs();
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "banned.txt");
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadBannedBlocks() {
		File file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "banned.txt");
		try {
			FileReader stream = new FileReader(file);
			BufferedReader in = new BufferedReader(stream);
			String str;
			ArrayList<Integer> blocks = new ArrayList<Integer>();
			while ((str = in.readLine()) != null) {
				// Blank lines are skipped and non-numeric lines are reported and dropped, so one
				// bad line does not lose the others.
				if (str.length() < 1) continue;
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
			// A read failure still leaves an empty list, so bannedBlocks is not null after
			// loading.
			plugin.bannedBlocks = new ArrayList<Integer>();
		}
	}
	
	public void saveBannedBlocks() {
		File file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "banned.txt");
		try {
			// FileWriter truncates the file, so the list written here replaces its previous
			// contents entirely.
			FileWriter stream = new FileWriter(file);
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
		// The int is boxed to Integer, so contains compares by value against the stored ids.
		return plugin.bannedBlocks.contains(id);
	}
}
