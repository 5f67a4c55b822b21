// Stand-in for the PermissionsEx plugin: a player with the nodes granted to them.
package ru.tehkode.permissions;

import java.util.Set;

public class PermissionUser {
    private final Set<String> nodes;

    public PermissionUser(Set<String> nodes) {
        this.nodes = nodes;
    }

    public boolean has(String node) {
        return nodes.contains(node);
    }
}
