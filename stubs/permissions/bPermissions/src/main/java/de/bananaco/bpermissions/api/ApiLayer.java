// Stand-in for the bPermissions plugin: its static questions about users' permissions. The same
// grants hold in every world; users are the only type of name.
package de.bananaco.bpermissions.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ApiLayer {
    static final Map<String, Set<String>> users = new HashMap<>();

    public static boolean hasPermission(String world, CalculableType type, String name, String node) {
        return users.containsKey(name) && users.get(name).contains(node);
    }
}
