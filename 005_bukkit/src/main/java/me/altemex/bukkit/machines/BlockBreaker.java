/*
 * Wraps one dispenser location that acts as a block breaker. The constructor marks the dispenser
 * by putting a paper info item in its inventory. The getters read the block's live state on each
 * call, so they reflect the world rather than cached values.
 */
package me.altemex.bukkit.machines;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Dispenser;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BlockBreaker {
	
	private Location blockLocation;
	
	public BlockBreaker(Location location) {
		// Save location
		this.blockLocation = location;
		
		// Test itemstack
		ItemStack item = new ItemStack(Material.PAPER, 1);
		ItemMeta itemMeta = item.getItemMeta();
		itemMeta.setDisplayName(ChatColor.DARK_PURPLE + "Block Breaker Info");
		itemMeta.setLore(Arrays.asList("Test"));
		item.setItemMeta(itemMeta);
		
		// Place the info item in the dispenser
		Block block = this.blockLocation.getBlock();
		Dispenser dispenser = (Dispenser) block.getState();
		// Slot 4 is the middle of the dispenser's nine slots; this runs on every construction,
		// including when saved breakers are reloaded, and overwrites whatever is there.
		dispenser.getInventory().setItem(4, item);
	}
	
	public org.bukkit.material.Dispenser getDispenser() {
		Block block = blockLocation.getBlock();
		return (org.bukkit.material.Dispenser) block.getState().getData();
	}
	
	public Location getLocation() {
		return this.blockLocation;
	}
	
	public BlockFace getFacing() {
		return this.getDispenser().getFacing();
	}
	
	public void setFacingDirection(BlockFace face) {
		Block block = this.blockLocation.getBlock();
		org.bukkit.material.Dispenser dispenser = (org.bukkit.material.Dispenser) block.getState().getData();
		dispenser.setFacingDirection(face);
		
		// Faces other than the five listed, such as DOWN, keep 0; the raw data is written to the
		// block directly and the state is then updated.
		byte data = 0;
        if (face == BlockFace.UP) {
                data = 1;
        } else if (face == BlockFace.NORTH) {
                data = 2;
        } else if (face == BlockFace.SOUTH) {
                data = 3;
        } else if (face == BlockFace.WEST) {
                data = 4;
        } else if (face == BlockFace.EAST) {
                data = 5;
        }
        
        block.setData(data);
        block.getState().update();
	}

}
