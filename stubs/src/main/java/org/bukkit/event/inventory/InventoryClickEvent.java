// Stand-in for the Bukkit server API: a click on a slot of an open inventory window.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click) {
        super(view);
        this.slotType = slotType;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        return view.convertSlot(rawSlot);
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The stack in the clicked slot; AIR when it is empty, null outside the window. */
    public ItemStack getCurrentItem() {
        if (rawSlot < 0) {
            return null;
        }
        return view.getItem(rawSlot) == null ? new ItemStack(Material.AIR) : view.getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack item) {
        view.setItem(rawSlot, item);
    }

    /** The stack on the cursor; AIR when it is empty. */
    public ItemStack getCursor() {
        return view.getCursor() == null ? new ItemStack(Material.AIR) : view.getCursor();
    }
}
