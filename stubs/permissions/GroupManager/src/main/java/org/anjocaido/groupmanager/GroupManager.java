// Stand-in for the GroupManager plugin: on enable it reads grants.yml from its data folder, a list
// of granted nodes under each player's name, and hands out their handler through its worlds.
package org.anjocaido.groupmanager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class GroupManager extends JavaPlugin {
    private final Map<String, Set<String>> grants = new HashMap<>();
    private final WorldsHolder worldsHolder = new WorldsHolder(grants);

    public void onEnable() {
        grants.clear();
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "grants.yml"));
        for (String name : file.getKeys(false)) {
            grants.put(name, new HashSet<>(file.getStringList(name)));
        }
    }

    public WorldsHolder getWorldsHolder() {
        return worldsHolder;
    }
}
