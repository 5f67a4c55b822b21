/*
 * Names the permission plugin detected at startup, or None.
 */
package me.altemex.bukkit;

public enum PermissionsType {
    PermissionsEx, bPermissions, GroupManager, None;
}
