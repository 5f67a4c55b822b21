// Stand-in for the PermissionsEx plugin: on enable it reads grants.yml from its data folder, a
// list of granted nodes under each player's name, and answers for those players' users.
package ru.tehkode.permissions.bukkit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx extends JavaPlugin {
    private static final Map<String, Set<String>> grants = new HashMap<>();

    public void onEnable() {
        grants.clear();
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "grants.yml"));
        for (String name : file.getKeys(false)) {
            grants.put(name, new TreeSet<>(file.getStringList(name)));
        }
    }

    public static PermissionUser getUser(Player player) {
        return getUser(player.getName());
    }

    public static PermissionUser getUser(String name) {
        return new PermissionUser(grants.getOrDefault(name, new TreeSet<>()));
    }
}
