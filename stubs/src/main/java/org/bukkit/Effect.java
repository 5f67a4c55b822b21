// Stand-in for the Bukkit server API: effects that players see or hear at a place.
package org.bukkit;

public enum Effect {
    SMOKE
}
