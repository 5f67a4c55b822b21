// Stand-in for the Bukkit server API: a human, with a name.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {
    private final String name;
    private final PlayerInventory inventory;

    public HumanEntity(String name, Location location) {
        super(location);
        this.name = name;
        this.inventory = new PlayerInventory(this);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItemInHand(item);
    }

    public String getName() {
        return name;
    }
}
