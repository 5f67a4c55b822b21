// Stand-in for the Bukkit server API: kinds of tree.
package org.bukkit;

public enum TreeType {
    TREE, REDWOOD, BIRCH, JUNGLE
}
