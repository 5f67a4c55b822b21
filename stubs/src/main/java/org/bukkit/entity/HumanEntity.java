// Stand-in for the Bukkit server API: a human, with a name.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Opening here always yields a view, and neither opening nor closing fires the inventory events
 * that Bukkit fires.
 */
public class HumanEntity extends Entity {
    private final String name;
    private final PlayerInventory inventory;
    private InventoryView view;

    public HumanEntity(String name, Location location) {
        super(location);
        this.name = name;
        this.inventory = new PlayerInventory(this);
    }

    /** The window the player has open, or null. */
    public InventoryView getOpenInventory() {
        return view;
    }

    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new InventoryView(inventory, this);
        inventory.getViewers().add(this);
        ((CraftServer) Bukkit.getServer()).print(name + " opened " + inventory.getTitle());
        return view;
    }

    public void closeInventory() {
        if (view != null) {
            view.getTopInventory().getViewers().remove(this);
            if (view.getCursor() != null) {
                inventory.addItem(view.getCursor());
            }
            view = null;
        }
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
