// Stand-in for the bPermissions plugin: on enable it reads grants.yml from its data folder, a list
// of granted nodes under each player's name, for ApiLayer to answer from.
package de.bananaco.bpermissions.api;

import java.io.File;
import java.util.HashSet;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class BPermissionsPlugin extends JavaPlugin {
    public void onEnable() {
        ApiLayer.users.clear();
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "grants.yml"));
        for (String name : file.getKeys(false)) {
            ApiLayer.users.put(name, new HashSet<>(file.getStringList(name)));
        }
    }
}
