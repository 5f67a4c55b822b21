// Stand-in for the Bukkit server API: a loaded plugin.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    File getDataFolder();

    Server getServer();

    FileConfiguration getConfig();

    boolean isEnabled();
}
