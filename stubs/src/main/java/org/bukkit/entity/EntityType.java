// Stand-in for the Bukkit server API: the kinds of entity, with their type ids.
package org.bukkit.entity;

public enum EntityType {
    BAT(65);

    private final short typeId;

    EntityType(int typeId) {
        this.typeId = (short) typeId;
    }

    public short getTypeId() {
        return typeId;
    }
}
