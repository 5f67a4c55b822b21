// Stand-in for the GroupManager plugin: the permission handlers by world. The same grants hold in
// every world.
package org.anjocaido.groupmanager;

import java.util.Map;
import java.util.Set;

import org.anjocaido.groupmanager.permissions.AnjoPermissionsHandler;
import org.bukkit.entity.Player;

public class WorldsHolder {
    private final Map<String, Set<String>> grants;

    WorldsHolder(Map<String, Set<String>> grants) {
        this.grants = grants;
    }

    public AnjoPermissionsHandler getWorldPermissions(Player player) {
        return new AnjoPermissionsHandler(grants);
    }
}
