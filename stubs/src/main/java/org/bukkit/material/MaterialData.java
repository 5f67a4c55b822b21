// Stand-in for the Bukkit server API: a type with its data value.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
    private final Material type;
    private byte data;

    public MaterialData(Material type, byte data) {
        this.type = type;
        this.data = data;
    }

    /** The data class that fits the type: dispensers and furnaces know their facing. */
    public static MaterialData of(Material type, byte data) {
        switch (type) {
        case DISPENSER:
            return new Dispenser(type, data);
        case FURNACE: case BURNING_FURNACE:
            return new Furnace(type, data);
        default:
            return new MaterialData(type, data);
        }
    }

    public Material getItemType() {
        return type;
    }

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return type + "(" + data + ")";
    }
}
