package me.altemex.bukkit.redstone;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.plugin.Plugin;

/**
 * A redstone change marks nearby blocks, and a later physics update on a marked block fires the
 * power-up events.
 */
public class RedstoneListener implements Listener {
	private Plugin plugin;
	/**
	 * Blocks marked by a redstone change and waiting for their physics update.
	 */
	private Set<Block> redstoneBlocks;
	
	public RedstoneListener(Plugin plugin) {
		this.plugin = plugin;
		this.redstoneBlocks = new HashSet<>();
	}
	
	/**
	 * MONITOR runs last, so the handler sees the current that other plugins left.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockRedstone(BlockRedstoneEvent event) {
		//	Block that is having redstone added to its location
		Block block = event.getBlock();
		Location loc = block.getLocation();
		
		//	Ignore if it already has some sort of redstone power
		if(event.getOldCurrent() != 0) return;
		//	Ignore, no new redstone
		if(event.getNewCurrent() <= 0) return;
		
		for(Block b : this.getAdjacentBlocks(loc, true)) {
			// Blocks already powered are skipped, so only a block that becomes powered fires an
			// event.
			if(b.isBlockPowered() == true) continue;
			if(!this.isValidMaterial(b.getType())) continue;
			
			this.redstoneBlocks.add(b);
		}
		
		this.plugin.getServer().broadcastMessage("" + block.getType());
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockPhysics(BlockPhysicsEvent event) {
		Block block = event.getBlock();
		
		// if it was triggered on a redstone adjacent block
		if(this.redstoneBlocks.contains(block)) {
			// Unmarked before the power check, so each mark fires at most once, and an unpowered
			// block is dropped without firing.
			this.redstoneBlocks.remove(block);
			
			//	The redstone actually made the block powered
			if(block.isBlockPowered()) {
				BlockPowerUpEvent powerUpEvent = new BlockPowerUpEvent(block, true, 0);
				this.plugin.getServer().getPluginManager().callEvent(powerUpEvent);
				
				// The array also holds the block itself, which the isBlockPowered check below
				// skips.
				for(Block b : this.getAdjacentBlocks(block.getLocation(), false)) {
					if(!this.isValidMaterial(b.getType())) continue;
					if(b.isBlockPowered()) continue;
					// Still-marked blocks get their own strong event on their own physics update.
					if(this.redstoneBlocks.contains(b)) continue;
					if(!b.isBlockIndirectlyPowered()) continue;
					// false means weak power, since the block is only indirectly powered.
					powerUpEvent = new BlockPowerUpEvent(b, false, 0);
					this.plugin.getServer().getPluginManager().callEvent(powerUpEvent);
				}
			}
		}
	}
	
	/**
	 * Get an array of the blocks adjacent to the location in the NESW Up and Down directions,
	 * followed by the block at the location itself
	 * @param loc Location to get the adjacent blocks from
	 * @param inc Whether to include the block at the location (the returned array is not changed by it)
	 * @return New array of the blocks
	 */
	private Block[] getAdjacentBlocks(Location loc, boolean inc) {
		Block b = loc.getBlock();
		
		Block[] blocks = new Block[]{
			b.getRelative(BlockFace.NORTH), 
			b.getRelative(BlockFace.EAST),
			b.getRelative(BlockFace.SOUTH), 
			b.getRelative(BlockFace.WEST),
			b.getRelative(BlockFace.UP),
			b.getRelative(BlockFace.DOWN),
			b
		};
		
		if(inc == true) ArrayUtils.add(blocks, b);
		
		return blocks;
	}
	
	/**
	 * Check if the block is something relatively valid
	 * @param m Material of the block
	 * @return false for air, true otherwise
	 */
	private boolean isValidMaterial(Material m) {
		if(m == Material.AIR) return false;
		return true;
	}
}
