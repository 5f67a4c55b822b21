// Stand-in for the Bukkit server API: a block is updated because something next to it changed.
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockPhysicsEvent extends BlockEvent implements Cancellable {
    private final int changed;
    private boolean cancel;

    public BlockPhysicsEvent(Block block, int changed) {
        super(block);
        this.changed = changed;
    }

    public Material getChangedType() {
        return Material.getMaterial(changed);
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
