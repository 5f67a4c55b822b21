// Stand-in for the GroupManager plugin: answers whether a player was granted a node.
package org.anjocaido.groupmanager.permissions;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class AnjoPermissionsHandler {
    private final Map<String, Set<String>> grants;

    public AnjoPermissionsHandler(Map<String, Set<String>> grants) {
        this.grants = grants;
    }

    public boolean has(Player player, String node) {
        Set<String> nodes = grants.get(player.getName());
        return nodes != null && nodes.contains(node);
    }
}
