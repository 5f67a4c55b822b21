// Stand-in for the bPermissions plugin: what a name in a question stands for.
package de.bananaco.bpermissions.api;

public enum CalculableType {
    USER
}
