/*
 * Creates the playerblocks directory inside the plugin data folder when constructed; PlayerManager
 * reads and writes its per-player files there.
 */
package me.altemex.bukkit.managers;

import java.io.File;

import me.altemex.bukkit.iProtect;

public class BlockManager {
	private iProtect plugin;
	
	public BlockManager(iProtect plugin) {
		this.plugin = plugin;
		this.createDataFiles();
	}
	
	public void createDataFiles() {
		File file = new File(this.plugin.getDataFolder().getAbsolutePath() + File.separator + "playerblocks" + File.separator);
		file.mkdirs();
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
