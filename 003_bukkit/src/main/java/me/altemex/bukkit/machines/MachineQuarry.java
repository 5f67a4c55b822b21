/*
 * Runs a quarry: it builds a cobblestone-wall frame around a box in front of the machine, then
 * mines the box's interior one block per run, layer by layer downward. The box comes from three
 * torches found near the block the machine faces, or from a default 9 by 10 footprint. A repeating
 * synchronous scheduler task calls run, which calls runMachine every 20 × speed ticks. Each run
 * burns fuel from the shared 18-slot inventory, rechecks upgrades through calculateSpeed, and then
 * either places one missing frame block (phase 0) or moves the arm and mines through drawArm and
 * transportBlock (phase 1). The phase, bounds, cursor and arm and frame lists are shared state
 * that saveMachine writes to YAML.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.util.ArrayList;

import me.altemex.bukkit.ConfigManager;
import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Furnace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class MachineQuarry extends Machine implements Runnable{
	/**
	 * Phase 0 places the frame one block per fueled run. Phase 1 starts once every frame block is
	 * a cobblestone wall, and only then do drawArm and redrawFrame act.
	 */
	private int phase;
	/**
	 * The min and max values bound the whole box, frame included. currentX and currentZ walk only
	 * the interior (minX+1..maxX-1, minZ+1..maxZ-1), and currentY is the arm tip's layer; the
	 * block under the tip is the one mined next.
	 */
	public int minX, minY, minZ, maxX, maxY, maxZ, currentX, currentY, currentZ;
	/**
	 * Seconds between runs, converted to a tick period as (long)(20 × speed), so 2.5 gives 50
	 * ticks.
	 */
	private double speed = 2.5;
	/**
	 * The arm positions placed by the last drawArm call, kept so they can be set back to air
	 * before the next arm is drawn or when the machine is removed.
	 */
	private ArrayList<Location> armBlocks = new ArrayList();
	private ArrayList<Location> frameBlocks = new ArrayList();
	/**
	 * A single inventory holds fuel and upgrades, so both runMachine's fuel search and the
	 * hasUpgrade checks scan these same slots.
	 */
	private Inventory inventory = getPluginInstance().getServer().createInventory(null, 18, "Fuel & Upgrades for Quarry");
	/**
	 * The scheduler task id, kept so restartTimer and stopTimer can cancel the running task.
	 */
	private int timer;
	private BlockFace facing;
	/**
	 * False while bedrock sits under the arm tip; in that state no new fuel item is consumed.
	 */
	private boolean canUseFuel;
	private boolean isBeingFueled;
	/**
	 * Wall-clock milliseconds when the current fuel item was taken; runMachine compares the
	 * elapsed time with that item's durability.
	 */
	private long lastFuelUse;
	/**
	 * COAL means coal, COAL_ORE stands for charcoal and LAVA for a lava bucket. Charcoal needs a
	 * separate marker because it shares Material.COAL with coal.
	 */
	private Material lastFuelItem;
	private static final long COAL_DURABILITY = ConfigManager.defaultCoalDurability;
	private static final long CHARCOAL_DURABILITY = ConfigManager.defaultCharcoalDurability;
	private static final long LAVA_DURABILITY = ConfigManager.defaultLavaBucketDurability;
	
	/**
	 * The order matters: calculateSpeed runs while the new inventory is still empty, so the speed
	 * stays 2.5 and no restart happens before a task exists. The task is then scheduled with a
	 * 50-tick delay and a 50-tick period.
	 */
	public MachineQuarry(TekkitInspired instance, Location loc, String owner, BlockFace face){
		super(instance, loc, owner);
		this.facing = face;
		this.canUseFuel = true;
		this.calculateSpeed();
		this.calculateDimensions();
		this.timer = getPluginInstance().getServer().getScheduler().scheduleSyncRepeatingTask(getPluginInstance(), this, (long)(20.0 * this.speed), (long)(20.0 * this.speed));
	}
	
	/**
	 * Unlike phase 0, which fixes one frame block per run, this replaces every non-wall frame
	 * block at once, dropping the replaced blocks' items. It does nothing before mining has
	 * started.
	 */
	public void redrawFrame(){
		if(this.phase != 1) return;
		for(Location loc : this.frameBlocks){
			Block b = loc.getBlock();
			if(b.getType() != Material.COBBLE_WALL){
				if(b.getType() != Material.AIR){
					for(ItemStack is : b.getDrops()){
						getWorld().dropItemNaturally(b.getLocation(), is);
					}
				}
				b.setType(Material.COBBLE_WALL);
			}
		}
	}
	
	//calculate x,y,z minimums/maximums and frame locations
	private void calculateDimensions(){
		// The torches are searched on the row of the block the machine faces: one torch toward
		// each side within 15 blocks, then a third torch up to 30 blocks away in the facing
		// direction. setCoordinates turns them into the box. If any torch is missing, or the box
		// has no interior, a default box is used. For example, facing NORTH with b at
		// (100,64,200), the defaults are torches (96,64,200), (104,64,200) and (96,64,191), giving
		// x 96..104, z 191..200 and y 64..67.
		Location torch1 = null;
		Location torch2 = null;
		Location torch3 = null;
		// NORTH faces -Z, so b lies on the box's southern (maxZ) edge: torch1 is searched toward
		// -X, torch2 toward +X, and torch3 toward -Z.
		if(this.facing == BlockFace.NORTH){
			//X-rows
			Block b = this.getBlock().getRelative(this.getFacing());
			// Both side searches start at b itself, so a torch on b is found by both. The result
			// is zero width, and the box falls back to the defaults.
			for(int x = b.getX(); x >= b.getX()-15; x--){
				Block t = new Location(this.getWorld(), x, b.getY(), b.getZ()).getBlock();
				if(t.getType() == Material.TORCH){
					torch1 = t.getLocation();
					break;
				}
			}

			for(int x = b.getX(); x <= b.getX()+15; x++){
				Block t = new Location(this.getWorld(), x, b.getY(), b.getZ()).getBlock();
				if(t.getType() == Material.TORCH){
					torch2 = t.getLocation();
					break;
				}
			}
			
			//Z-row
			if(torch1 != null){
				// torch3 is looked for in torch1's column. torch1 itself lies on that line and is
				// excluded, so the next torch along counts.
				for(int z = b.getZ(); z >= b.getZ()-30; z--){
					Block t = new Location(this.getWorld(), torch1.getBlockX(), b.getY(), z).getBlock();
					if(t.getType() == Material.TORCH && !t.getLocation().equals(torch1)){
						torch3 = t.getLocation();
						break;
					}
				}
			}
			if(torch2 != null){
				// torch2's column is tried only when torch1's column has no third torch.
				if(torch3 == null){
					for(int z = b.getZ(); z >= b.getZ()-30; z--){
						Block t = new Location(this.getWorld(), torch2.getBlockX(), b.getY(), z).getBlock();
						if(t.getType() == Material.TORCH && !t.getLocation().equals(torch2)){
							torch3 = t.getLocation();
							break;
						}
					}
				}
			}
			if(torch1 != null && torch2 != null && torch3 != null){
				this.setCoordinates(torch1, torch2, torch3);
				// Both spans must be at least 2 so that minX+1..maxX-1 and minZ+1..maxZ-1 hold at
				// least one interior column. Torches that are adjacent or one block apart fall
				// back to the defaults.
				if((this.maxX - this.minX) > 1 && (this.maxZ - this.minZ) > 1){
					//do nothing
				}
				else{
					//use defaults
					torch1 = new Location(this.getWorld(), b.getX()-4, b.getY(), b.getZ());
					torch2 = new Location(this.getWorld(), b.getX()+4, b.getY(), b.getZ());
					torch3 = new Location(this.getWorld(), b.getX()-4, b.getY(), b.getZ()-9);
					this.setCoordinates(torch1, torch2, torch3);
				}
			}
			else{
				//use defaults
				torch1 = new Location(this.getWorld(), b.getX()-4, b.getY(), b.getZ());
				torch2 = new Location(this.getWorld(), b.getX()+4, b.getY(), b.getZ());
				torch3 = new Location(this.getWorld(), b.getX()-4, b.getY(), b.getZ()-9);
				this.setCoordinates(torch1, torch2, torch3);
			}
		}
		else if(this.facing == BlockFace.EAST){
			//Z-rows
			Block b = this.getBlock().getRelative(this.getFacing());
			for(int z = b.getZ(); z >= b.getZ()-15; z--){
				Block t = new Location(this.getWorld(), b.getX(), b.getY(), z).getBlock();
				if(t.getType() == Material.TORCH){
					torch1 = t.getLocation();
					break;
				}
			}

			for(int z = b.getZ(); z <= b.getZ()+15; z++){
				Block t = new Location(this.getWorld(), b.getX(), b.getY(), z).getBlock();
				if(t.getType() == Material.TORCH){
					torch2 = t.getLocation();
					break;
				}
			}
			
			//X-row
			if(torch1 != null){
				for(int x = b.getX(); x <= b.getX()+30; x++){
					Block t = new Location(this.getWorld(), x, b.getY(), torch1.getBlockZ()).getBlock();
					if(t.getType() == Material.TORCH && !t.getLocation().equals(torch1)){
						torch3 = t.getLocation();
						break;
					}
				}
			}
			if(torch2 != null){
				if(torch3 == null){
					for(int x = b.getX(); x <= b.getX()+30; x++){
						Block t = new Location(this.getWorld(), x, b.getY(), torch2.getBlockZ()).getBlock();
						if(t.getType() == Material.TORCH && !t.getLocation().equals(torch2)){
							torch3 = t.getLocation();
							break;
						}
					}
				}
			}
			if(torch1 != null && torch2 != null && torch3 != null){
				this.setCoordinates(torch1, torch2, torch3);
				if((this.maxX - this.minX) > 1 && (this.maxZ - this.minZ) > 1){
					//do nothing
				}
				else{
					//use defaults
					torch1 = new Location(this.getWorld(), b.getX(), b.getY(), b.getZ()-4);
					torch2 = new Location(this.getWorld(), b.getX(), b.getY(), b.getZ()+4);
					torch3 = new Location(this.getWorld(), b.getX()+9, b.getY(), b.getZ());
					this.setCoordinates(torch1, torch2, torch3);
				}
			}
			else{
				//use defaults
				torch1 = new Location(this.getWorld(), b.getX(), b.getY(), b.getZ()-4);
				torch2 = new Location(this.getWorld(), b.getX(), b.getY(), b.getZ()+4);
				torch3 = new Location(this.getWorld(), b.getX()+9, b.getY(), b.getZ());
				this.setCoordinates(torch1, torch2, torch3);
			}
		}
		else if(this.facing == BlockFace.SOUTH){
			//X-rows
			Block b = this.getBlock().getRelative(this.getFacing());
			for(int x = b.getX(); x >= b.getX()-15; x--){
				Block t = new Location(this.getWorld(), x, b.getY(), b.getZ()).getBlock();
				if(t.getType() == Material.TORCH){
					torch1 = t.getLocation();
					break;
				}
			}

			for(int x = b.getX(); x <= b.getX()+15; x++){
				Block t = new Location(this.getWorld(), x, b.getY(), b.getZ()).getBlock();
				if(t.getType() == Material.TORCH){
					torch2 = t.getLocation();
					break;
				}
			}
			
			//Z-row
			if(torch1 != null){
				for(int z = b.getZ(); z <= b.getZ()+30; z++){
					Block t = new Location(this.getWorld(), torch1.getBlockX(), b.getY(), z).getBlock();
					if(t.getType() == Material.TORCH && !t.getLocation().equals(torch1)){
						torch3 = t.getLocation();
						break;
					}
				}
			}
			if(torch2 != null){
				if(torch3 == null){
					for(int z = b.getZ(); z <= b.getZ()+30; z++){
						Block t = new Location(this.getWorld(), torch2.getBlockX(), b.getY(), z).getBlock();
						if(t.getType() == Material.TORCH && !t.getLocation().equals(torch2)){
							torch3 = t.getLocation();
							break;
						}
					}
				}
			}
			if(torch1 != null && torch2 != null && torch3 != null){
				this.setCoordinates(torch1, torch2, torch3);
				if((this.maxX - this.minX) > 1 && (this.maxZ - this.minZ) > 1){
					//do nothing
				}
				else{
					//use defaults
					torch1 = new Location(this.getWorld(), b.getX()-4, b.getY(), b.getZ());
					torch2 = new Location(this.getWorld(), b.getX()+4, b.getY(), b.getZ());
					torch3 = new Location(this.getWorld(), b.getX()-4, b.getY(), b.getZ()+9);
					this.setCoordinates(torch1, torch2, torch3);
				}
			}
			else{
				//use defaults
				torch1 = new Location(this.getWorld(), b.getX()-4, b.getY(), b.getZ());
				torch2 = new Location(this.getWorld(), b.getX()+4, b.getY(), b.getZ());
				torch3 = new Location(this.getWorld(), b.getX()-4, b.getY(), b.getZ()+9);
				this.setCoordinates(torch1, torch2, torch3);
			}
		}
		else if(this.facing == BlockFace.WEST){
			//Z-rows
			Block b = this.getBlock().getRelative(this.getFacing());
			for(int z = b.getZ(); z >= b.getZ()-15; z--){
				Block t = new Location(this.getWorld(), b.getX(), b.getY(), z).getBlock();
				if(t.getType() == Material.TORCH){
					torch1 = t.getLocation();
					break;
				}
			}

			for(int z = b.getZ(); z <= b.getZ()+15; z++){
				Block t = new Location(this.getWorld(), b.getX(), b.getY(), z).getBlock();
				if(t.getType() == Material.TORCH){
					torch2 = t.getLocation();
					break;
				}
			}

			//X-row
			if(torch1 != null){
				for(int x = b.getX(); x >= b.getX()-30; x--){
					Block t = new Location(this.getWorld(), x, b.getY(), torch1.getBlockZ()).getBlock();
					if(t.getType() == Material.TORCH && !t.getLocation().equals(torch1)){
						torch3 = t.getLocation();
						break;
					}
				}
			}
			if(torch2 != null){
				if(torch3 == null){
					for(int x = b.getX(); x >= b.getX()-30; x--){
						Block t = new Location(this.getWorld(), x, b.getY(), torch2.getBlockZ()).getBlock();
						if(t.getType() == Material.TORCH && !t.getLocation().equals(torch2)){
							torch3 = t.getLocation();
							break;
						}
					}
				}
			}
			if(torch1 != null && torch2 != null && torch3 != null){
				this.setCoordinates(torch1, torch2, torch3);
				if((this.maxX - this.minX) > 1 && (this.maxZ - this.minZ) > 1){
					//do nothing
				}
				else{
					//use defaults
					torch1 = new Location(this.getWorld(), b.getX(), b.getY(), b.getZ()-4);
					torch2 = new Location(this.getWorld(), b.getX(), b.getY(), b.getZ()+4);
					torch3 = new Location(this.getWorld(), b.getX()-9, b.getY(), b.getZ());
					this.setCoordinates(torch1, torch2, torch3);
				}
			}
			else{
				//use defaults
				torch1 = new Location(this.getWorld(), b.getX(), b.getY(), b.getZ()-4);
				torch2 = new Location(this.getWorld(), b.getX(), b.getY(), b.getZ()+4);
				torch3 = new Location(this.getWorld(), b.getX()-9, b.getY(), b.getZ());
				this.setCoordinates(torch1, torch2, torch3);
			}
		}
		// For a facing other than the four handled, getEdges returns an empty list. frameBlocks
		// then stays empty, and runMachine never leaves phase 0.
		for(Location loc : this.getEdges()){
			Block b = this.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
			this.frameBlocks.add(b.getLocation());
		}
	}
	
	/**
	 * Lists all 12 edges of the box: the bottom ring, then the four vertical posts, then the top
	 * ring. Each facing starts the bottom ring at the edge next to the machine (maxZ for NORTH,
	 * minX for EAST, minZ for SOUTH, maxX for WEST), and phase 0 builds in list order, so the
	 * frame grows outward from the machine. Corners appear several times; blocks that are already
	 * walls are skipped. The default box gives 38 + 38 ring entries plus 4 × 4 post entries, 92 in
	 * all.
	 */
	private ArrayList<Location> getEdges(){
		ArrayList<Location> edge = new ArrayList();
		if(this.getFacing() == BlockFace.NORTH){
			for(int x = this.maxX; x >= this.minX; x--){
				Location loc = new Location(this.getWorld(), x, this.minY, this.maxZ);
				edge.add(loc);
			}
			for(int z = this.maxZ; z >= this.minZ; z--){
				Location loc = new Location(this.getWorld(), this.minX, this.minY, z);
				edge.add(loc);
			}
			for(int x = this.minX; x <= this.maxX; x++){
				Location loc = new Location(this.getWorld(), x, this.minY, this.minZ);
				edge.add(loc);
			}
			for(int z = this.minZ; z <= this.maxZ; z++){
				Location loc = new Location(this.getWorld(), this.maxX, this.minY, z);
				edge.add(loc);
			}
			// The posts run from minY to maxY inclusive, so each post repeats a bottom-ring corner
			// and a top-ring corner.
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.maxX, y, this.maxZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.minX, y, this.maxZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.minX, y, this.minZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.maxX, y, this.minZ);
				edge.add(loc);
			}
			for(int x = this.maxX; x >= this.minX; x--){
				Location loc = new Location(this.getWorld(), x, this.maxY, this.maxZ);
				edge.add(loc);
			}
			for(int z = this.maxZ; z >= this.minZ; z--){
				Location loc = new Location(this.getWorld(), this.minX, this.maxY, z);
				edge.add(loc);
			}
			for(int x = this.minX; x <= this.maxX; x++){
				Location loc = new Location(this.getWorld(), x, this.maxY, this.minZ);
				edge.add(loc);
			}
			for(int z = this.minZ; z <= this.maxZ; z++){
				Location loc = new Location(this.getWorld(), this.maxX, this.maxY, z);
				edge.add(loc);
			}
			return edge;
		}
		else if(this.facing == BlockFace.EAST){
			for(int z = this.maxZ; z >= this.minZ; z--){
				Location loc = new Location(this.getWorld(), this.minX, this.minY, z);
				edge.add(loc);
			}
			for(int x = this.minX; x <= this.maxX; x++){
				Location loc = new Location(this.getWorld(), x, this.minY, this.minZ);
				edge.add(loc);
			}
			for(int z = this.minZ; z <= this.maxZ; z++){
				Location loc = new Location(this.getWorld(), this.maxX, this.minY, z);
				edge.add(loc);
			}
			for(int x = this.maxX; x >= this.minX; x--){
				Location loc = new Location(this.getWorld(), x, this.minY, this.maxZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.minX, y, this.maxZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.minX, y, this.minZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.maxX, y, this.minZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.maxX, y, this.maxZ);
				edge.add(loc);
			}
			for(int z = this.maxZ; z >= this.minZ; z--){
				Location loc = new Location(this.getWorld(), this.minX, this.maxY, z);
				edge.add(loc);
			}
			for(int x = this.minX; x <= this.maxX; x++){
				Location loc = new Location(this.getWorld(), x, this.maxY, this.minZ);
				edge.add(loc);
			}
			for(int z = this.minZ; z <= this.maxZ; z++){
				Location loc = new Location(this.getWorld(), this.maxX, this.maxY, z);
				edge.add(loc);
			}
			for(int x = this.maxX; x >= this.minX; x--){
				Location loc = new Location(this.getWorld(), x, this.maxY, this.maxZ);
				edge.add(loc);
			}
			return edge;
		}
		else if(this.facing == BlockFace.SOUTH){
			for(int x = this.minX; x <= this.maxX; x++){
				Location loc = new Location(this.getWorld(), x, this.minY, this.minZ);
				edge.add(loc);
			}
			for(int z = this.minZ; z <= this.maxZ; z++){
				Location loc = new Location(this.getWorld(), this.maxX, this.minY, z);
				edge.add(loc);
			}
			for(int x = this.maxX; x >= this.minX; x--){
				Location loc = new Location(this.getWorld(), x, this.minY, this.maxZ);
				edge.add(loc);
			}
			for(int z = this.maxZ; z >= this.minZ; z--){
				Location loc = new Location(this.getWorld(), this.minX, this.minY, z);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.minX, y, this.minZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.maxX, y, this.minZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.maxX, y, this.maxZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.minX, y, this.maxZ);
				edge.add(loc);
			}
			for(int x = this.minX; x <= this.maxX; x++){
				Location loc = new Location(this.getWorld(), x, this.maxY, this.minZ);
				edge.add(loc);
			}
			for(int z = this.minZ; z <= this.maxZ; z++){
				Location loc = new Location(this.getWorld(), this.maxX, this.maxY, z);
				edge.add(loc);
			}
			for(int x = this.maxX; x >= this.minX; x--){
				Location loc = new Location(this.getWorld(), x, this.maxY, this.maxZ);
				edge.add(loc);
			}
			for(int z = this.maxZ; z >= this.minZ; z--){
				Location loc = new Location(this.getWorld(), this.minX, this.maxY, z);
				edge.add(loc);
			}
			return edge;
		}
		else if(this.facing == BlockFace.WEST){
			for(int z = this.minZ; z <= this.maxZ; z++){
				Location loc = new Location(this.getWorld(), this.maxX, this.minY, z);
				edge.add(loc);
			}
			for(int x = this.maxX; x >= this.minX; x--){
				Location loc = new Location(this.getWorld(), x, this.minY, this.maxZ);
				edge.add(loc);
			}
			for(int z = this.maxZ; z >= this.minZ; z--){
				Location loc = new Location(this.getWorld(), this.minX, this.minY, z);
				edge.add(loc);
			}
			for(int x = this.minX; x <= this.maxX; x++){
				Location loc = new Location(this.getWorld(), x, this.minY, this.minZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.maxX, y, this.minZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.maxX, y, this.maxZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.minX, y, this.maxZ);
				edge.add(loc);
			}
			for(int y = this.minY; y <= this.maxY; y++){
				Location loc = new Location(this.getWorld(), this.minX, y, this.minZ);
				edge.add(loc);
			}
			for(int z = this.minZ; z <= this.maxZ; z++){
				Location loc = new Location(this.getWorld(), this.maxX, this.maxY, z);
				edge.add(loc);
			}
			for(int x = this.maxX; x >= this.minX; x--){
				Location loc = new Location(this.getWorld(), x, this.maxY, this.maxZ);
				edge.add(loc);
			}
			for(int z = this.maxZ; z >= this.minZ; z--){
				Location loc = new Location(this.getWorld(), this.minX, this.maxY, z);
				edge.add(loc);
			}
			for(int x = this.minX; x <= this.maxX; x++){
				Location loc = new Location(this.getWorld(), x, this.maxY, this.minZ);
				edge.add(loc);
			}
			return edge;
		}
		// This is reached only for an unhandled facing, and returns an empty list.
		return edge;
	}
	
	/**
	 * Sets the bounding box of the three corners.
	 */
	private void setCoordinates(Location loc1, Location loc2, Location loc3){
		// All three torches are found on b's row, so minY is b's height and the frame's base sits
		// at that level.
		int x1 = loc1.getBlockX();
		int y1 = loc1.getBlockY();
		int z1 = loc1.getBlockZ();
		
		int x2 = loc2.getBlockX();
		int y2 = loc2.getBlockY();
		int z2 = loc2.getBlockZ();
		
		int x3 = loc3.getBlockX();
		int y3 = loc3.getBlockY();
		int z3 = loc3.getBlockZ();
		
		//minimum coordinates
		this.minX = Math.min(x1, x2); this.minX = Math.min(this.minX, x3);
		this.minY = Math.min(y1, y2); this.minY = Math.min(this.minY, y3);
		this.minZ = Math.min(z1, z2); this.minZ = Math.min(this.minZ, z3);
		
		//maximum coordinates
		this.maxX = Math.max(x1, x2); this.maxX = Math.max(this.maxX, x3);
		// maxY is raised 3 above the highest torch, so the frame is 4 blocks tall. The arm and the
		// drill run along that top layer.
		this.maxY = Math.max(y1, y2); this.maxY = Math.max(this.maxY, y3) + 3;
		this.maxZ = Math.max(z1, z2); this.maxZ = Math.max(this.maxZ, z3);
	}
	
	public BlockFace getFacing(){
		return this.facing;
	}
	
	public void setFacing(BlockFace facing){
		this.facing = facing;
	}
	
	/**
	 * Cancels the task and schedules a new one from the current speed. The new task waits one full
	 * period before its first run.
	 */
	public void restartTimer(){
		this.getPluginInstance().getServer().getScheduler().cancelTask(this.timer);
		this.timer = this.getPluginInstance().getServer().getScheduler().scheduleSyncRepeatingTask(this.getPluginInstance(), this, (long)(20.0 * this.speed), (long)(20.0 * this.speed));
	}
	
	public void stopTimer(){
		this.getPluginInstance().getServer().getScheduler().cancelTask(this.timer);
	}
	
	/**
	 * The interval is 2.5 seconds, shortened by quarters: fraction is 0.625, so one, two or three
	 * upgrades give 1.875, 1.25 or 0.625 seconds (37, 25 or 12 ticks after truncation). Later
	 * checks overwrite earlier ones, so only the highest upgrade present counts; upgrades do not
	 * stack.
	 */
	private void calculateSpeed(){
		double previousSpeed = this.speed;
		this.speed = 2.5;
		double fraction = this.speed/4.0;
		double baseSpeed = this.speed;
		if(this.hasUpgradeOne()){
			this.speed = baseSpeed-fraction;
		}
		if(this.hasUpgradeTwo()){
			this.speed = baseSpeed-(fraction*2);
		}
		if(this.hasUpgradeThree()){
			this.speed = baseSpeed-(fraction*3);
		}
		
		// Compares against the previous speed, so the timer restarts when an upgrade is added or
		// removed.
		if(previousSpeed != this.speed){
			restartTimer();
		}
	}
	
	/**
	 * Setting the speed does not reschedule the task. The next calculateSpeed call resets the
	 * speed to the upgrade-based value and restarts the task if the two differ.
	 */
	public void setSpeed(double speed){
		this.speed = speed;
	}
	
	public double getSpeed(){
		return this.speed;
	}
	
	public Inventory getInventory(){
		return this.inventory;
	}
	
	/**
	 * Fuel and upgrade checks read whatever inventory is set here from then on.
	 */
	public void setInventory(Inventory inv){
		this.inventory = inv;
	}
	
	public ArrayList<Location> getArmBlocks(){
		return this.armBlocks;
	}
	
	public ArrayList<Location> getFrameBlocks(){
		return this.frameBlocks;
	}
	
	public void setArmBlocks(ArrayList<Location> armBlocks){
		this.armBlocks = armBlocks;
	}
	
	/**
	 * Replacing this list changes what phase 0 builds, what redrawFrame repairs, and what removal
	 * clears.
	 */
	public void setFrameBlocks(ArrayList<Location> frameBlocks){
		this.frameBlocks = frameBlocks;
	}
	
	public void setPhase(int phase){
		this.phase = phase;
	}
	
	public int getPhase(){
		return this.phase;
	}
	
	/**
	 * ItemStack.equals compares the whole stack, amount included, so a slot counts only when it
	 * matches MachinesUtility's upgrade stack exactly.
	 */
	private boolean hasUpgradeOne(){
		for(ItemStack is : this.getInventory()){
			if(is==null) continue;
			if(is.equals(MachinesUtility.getQuarryUpgradeOneItemStack())){
				return true;
			}
		}
		return false;
	}
	
	private boolean hasUpgradeTwo(){
		for(ItemStack is : this.getInventory()){
			if(is==null) continue;
			if(is.equals(MachinesUtility.getQuarryUpgradeTwoItemStack())){
				return true;
			}
		}
		return false;
	}
	
	private boolean hasUpgradeThree(){
		for(ItemStack is : this.getInventory()){
			if(is==null) continue;
			if(is.equals(MachinesUtility.getQuarryUpgradeThreeItemStack())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The scheduler calls this on the server thread every period, as set by the constructor or by
	 * restartTimer.
	 */
	@Override
	public void run(){
		runMachine();
	}
	
	/**
	 * The arm is an X-row along currentZ and a Z-row along currentX, both on the top layer, plus a
	 * vertical column from maxY down to currentY. The block just below the column's bottom is
	 * mined. After that, the cursor advances in the order X, then Z, then Y.
	 */
	private void drawArm(){
		// The old arm is cleared first, because the cursor has moved since the last draw and its
		// old positions would otherwise be left standing as walls.
		for(Location loc : this.armBlocks) loc.getBlock().setType(Material.AIR);
		
		this.armBlocks.clear();
		//x-rows
		for(int x = this.minX + 1; x < this.maxX; x++){
			Location loc = new Location(this.getWorld(), x, this.maxY, this.currentZ);
			this.armBlocks.add(loc);
		}
		for(int z = this.minZ + 1; z < this.maxZ; z++){
			Location loc = new Location(this.getWorld(), this.currentX, this.maxY, z);
			this.armBlocks.add(loc);
		}
		for(int y = this.maxY; y >= this.currentY; y--){
			Location loc = new Location(this.getWorld(), this.currentX, y, this.currentZ);
			this.armBlocks.add(loc);
		}
		
		for(Location loc : this.armBlocks){
			Block b = loc.getBlock();
			b.setType(Material.COBBLE_WALL);
		}
		
		//draw drill
		Location loc = new Location(this.getWorld(), this.currentX, this.maxY, this.currentZ);
		loc.getBlock().setType(Material.IRON_BLOCK);
		
		//transport block
		Location armTip = this.armBlocks.get(this.armBlocks.size()-1);
		Block b = armTip.getBlock();
		Block belowTip = b.getLocation().subtract(0, 1, 0).getBlock();
		if(belowTip.getType() != Material.BEDROCK){
			transportBlock(belowTip);
			// Example with interior x 97..103: after mining at x=103, currentX becomes 104, which
			// equals maxX, so it wraps to 97 and currentZ steps by one.
			this.currentX++;
			if(this.currentX == this.maxX){
				this.currentX = this.minX + 1;
				this.currentZ++;
			}//increment x, z & y
			// Once Z passes the last interior row, the cursor returns to the first row one layer
			// lower. Mining has no lower limit other than bedrock.
			if(this.currentZ == this.maxZ){
				this.currentZ = this.minZ + 1;
				this.currentY--;
			}
			this.canUseFuel = true;
		}
		else{
			// Over bedrock the cursor stays put, and no further fuel is taken until runMachine
			// sees a non-bedrock block under the tip.
			this.canUseFuel = false;
		}
	}

	@Override
	public void breakMachine(){
		//clean up
		for(Location loc : this.getArmBlocks()) loc.getBlock().setType(Material.AIR);
		
		for(Location loc : this.getFrameBlocks()) loc.getBlock().setType(Material.AIR);
		
		for(ItemStack is : this.getInventory()){
			if(is==null) continue;
			getWorld().dropItemNaturally(getLocation(), is);
		}
		
		getWorld().dropItemNaturally(getLocation(), MachinesUtility.getQuarryItemStack());
		this.getBlock().setType(Material.AIR);
		
		removeMachine();
	}
	
	@Override
	public void removeMachine(){
		this.stopTimer();
		this.getPluginInstance().quarries.remove(this);

		for(Location loc : this.getArmBlocks()) loc.getBlock().setType(Material.AIR);
		
		for(Location loc : this.getFrameBlocks()) loc.getBlock().setType(Material.AIR);
	}
	
	@Override
	public ArrayList<ItemStack> getDrops(){
		ArrayList<ItemStack> drops = new ArrayList();
		
		for(ItemStack is : this.getInventory()){
			if(is == null) continue;
			drops.add(is);
		}
		
		drops.add(MachinesUtility.getQuarryItemStack());
		
		return drops;
	}
	
	@Override
	public void runMachine(){
		//check fuel
		if(this.isBeingFueled){
			// Fuel lasts a fixed number of milliseconds per item, measured from lastFuelUse.
			// Expiry is only noticed on a run, so the machine may overshoot by up to one period.
			if(this.lastFuelItem == Material.COAL){
				if(System.currentTimeMillis()-this.lastFuelUse>=COAL_DURABILITY){
					this.isBeingFueled = false; //out of fuel
				}
			}
			else if(this.lastFuelItem == Material.LAVA){
				if(System.currentTimeMillis()-this.lastFuelUse>=LAVA_DURABILITY){
					this.isBeingFueled = false; //out of fuel
				}
			}
			else if(this.lastFuelItem == Material.COAL_ORE){
				if(System.currentTimeMillis()-this.lastFuelUse>=CHARCOAL_DURABILITY){
					this.isBeingFueled = false; //out of fuel
				}
			}
		}
		
		// drawArm only runs while fueled, so this recheck is what lets an unfueled quarry take
		// fuel again once the bedrock under its tip is gone.
		if(!this.canUseFuel){
			Location armTip = this.armBlocks.get(this.armBlocks.size()-1);
			Block b = armTip.getBlock();
			Block belowTip = b.getLocation().subtract(0, 1, 0).getBlock();
			if(belowTip.getType() != Material.BEDROCK){
				this.canUseFuel = true;
			}
		}
		
		if(!this.isBeingFueled && this.canUseFuel){
			// containsAtLeast matches durability as well as type, so durability 0 means coal and
			// durability 1 means charcoal. Coal is preferred, then charcoal, then a lava bucket;
			// one item is removed per refuel.
			ItemStack coal = new ItemStack(Material.COAL, 1);
			coal.setDurability((short)0);
			ItemStack charcoal = new ItemStack(Material.COAL, 1);
			charcoal.setDurability((short)1); //using as charcoal
			ItemStack lavaBucket = new ItemStack(Material.LAVA_BUCKET, 1);
			
			if(this.getInventory().containsAtLeast(coal, 1)){
				this.getInventory().removeItem(coal);
				this.lastFuelItem = Material.COAL;
				this.lastFuelUse = System.currentTimeMillis();
				this.isBeingFueled = true;
			}
			else if(this.getInventory().containsAtLeast(charcoal, 1)){
				this.getInventory().removeItem(charcoal);
				this.lastFuelItem = Material.COAL_ORE;
				this.lastFuelUse = System.currentTimeMillis();
				this.isBeingFueled = true;
			}
			else if(this.getInventory().containsAtLeast(lavaBucket, 1)){
				this.getInventory().removeItem(lavaBucket);
				this.lastFuelItem = Material.LAVA;
				this.lastFuelUse = System.currentTimeMillis();
				this.isBeingFueled = true;
			}
		}
		
		// An unfueled quarry neither builds nor mines.
		if(!this.isBeingFueled) return; //no fuel
		
		//still active with fuel
		calculateSpeed(); //upgrade check
		
		// When no frame blocks exist at all, phase 0 does nothing and never ends.
		if(this.phase == 0){
			if(!this.frameBlocks.isEmpty()){
				//check each block in frame
				for(Location loc : this.frameBlocks){
					Block b = loc.getBlock();
					if(b.getType() != Material.COBBLE_WALL){
						if(b.getType() != Material.AIR){
							for(ItemStack is : b.getDrops()){
								getWorld().dropItemNaturally(b.getLocation(), is);
							}
						}
						b.setType(Material.COBBLE_WALL);
						// Only the first non-wall block in list order is placed in each run, so
						// building takes one fueled run per missing frame block.
						return;
					}
				}
				// All frame blocks are walls, so mining begins at the interior corner (minX+1,
				// minZ+1). With the tip at minY, the first block taken is at minY-1.
				this.phase = 1;
				//end frame phase, start mining
				this.currentX = this.minX + 1;
				this.currentZ = this.minZ + 1;
				this.currentY = this.minY;
			}
		}
		else if(this.phase == 1){
			// Each fueled run in phase 1 redraws the arm and mines at most one block.
			drawArm();
		}
	}
	
	/**
	 * Gathers the mined block's items, routes each item through the pipes that start above the
	 * quarry, and then sets the block to air.
	 */
	private void transportBlock(Block b){
		if(b.getType() == Material.BEDROCK) return;
		// Routing for every item starts from the block directly above the quarry.
		Block topBlock = new Location(this.getWorld(), getBlock().getX(), getBlock().getY()+1, getBlock().getZ()).getBlock();
		
		ArrayList<ItemStack> drops = new ArrayList();
		// A registered machine contributes its own getDrops list and is removed. Its block's
		// container, if any, is emptied, so items are not produced twice.
		Machine machine = MachinesUtility.getMachine(b, getPluginInstance());
		if(machine != null){
			drops.addAll(machine.getDrops());
			machine.removeMachine();
			if(b.getState() instanceof InventoryHolder){
				((InventoryHolder)b.getState()).getInventory().clear();
			}
		}
		else{
			// A plain block yields its normal drops plus any container contents. The container is
			// emptied after its contents are copied.
			drops.addAll(b.getDrops());
			if(b.getState() instanceof InventoryHolder){
				ItemStack[] contents = ((InventoryHolder)b.getState()).getInventory().getContents();
				((InventoryHolder)b.getState()).getInventory().clear();
				for(ItemStack is : contents){
					if(is != null) drops.add(is);
				}
			}
		}
		for(ItemStack itemDrop : drops){
			// The pipe end is looked up for each item separately, so different items can end up at
			// different destinations.
			Block dropBlock = MachinesUtility.getPipesEndBlock(this.getPluginInstance(), topBlock, getBlock(), itemDrop);
			if(dropBlock != null){
				Material mat = dropBlock.getType();
				if(mat == Material.CHEST || mat == Material.TRAPPED_CHEST){
					Chest chest = (Chest)dropBlock.getState();
					chest.getInventory().addItem(itemDrop);
				}
				else if(mat == Material.FURNACE || mat == Material.BURNING_FURNACE){
					Furnace furnace = (Furnace)dropBlock.getState();
					ItemStack newItem;
					// A fuel item goes to the fuel slot when that slot can take it. Otherwise a
					// cookable item goes to the smelting slot. An existing stack is enlarged in
					// place and then written back.
					if(MachinesUtility.isFuel(itemDrop) && MachinesUtility.canFurnaceSlotTake(furnace.getInventory().getFuel(), itemDrop)){
						newItem = furnace.getInventory().getFuel();
						if(newItem != null){
							newItem.setAmount(newItem.getAmount()+itemDrop.getAmount());
						}
						else{
							newItem = itemDrop;
						}
						furnace.getInventory().setFuel(newItem);
					}
					else if(MachinesUtility.isCookable(itemDrop)){
						newItem = furnace.getInventory().getSmelting();
						if(newItem != null){
							newItem.setAmount(newItem.getAmount()+itemDrop.getAmount());
						}
						else{
							newItem = itemDrop;
						}
						furnace.getInventory().setSmelting(newItem);
					}
				}
				else if(mat == Material.DISPENSER){
					// A dispenser receives items only when it is registered as a deployer machine.
					MachineDeployer deployer = MachinesUtility.getDeployer(dropBlock, getPluginInstance());
					if(deployer != null){
						deployer.getInventory().addItem(itemDrop);
					}
				}
				else{
					// For any other block, the item is added to whichever of an auto-crafter, a
					// mining well or a quarry is registered at that block.
					MachineAutoCrafter crafter = MachinesUtility.getAutoCrafter(dropBlock, getPluginInstance());
					if(crafter != null){
						crafter.addItemIntoInventory(itemDrop);
					}
					MachineMiningWell well = MachinesUtility.getMiningWell(dropBlock, getPluginInstance());
					if(well != null){
						well.getInventory().addItem(itemDrop);
					}
					MachineQuarry quarry = MachinesUtility.getQuarry(dropBlock, getPluginInstance());
					if(quarry != null){
						quarry.getInventory().addItem(itemDrop);
					}
				}
			}
			else{
				//no transportation
				b.getWorld().dropItemNaturally(this.getLocation(), itemDrop);
			}
		}
		// The block is set to air only after all drops and container contents have been gathered.
		b.setType(Material.AIR);
	}
	
	public void saveMachine(int num){
		// Each quarry is saved under its own number as quarry-<num>.yml in the plugin's
		// machines/quarries folder.
		String filePath = getPluginInstance().getDataFolder().getAbsolutePath()+File.separator+"machines"+File.separator+"quarries"+File.separator+"quarry-"+num+".yml";
		File file = new File(filePath);
		createSaveFile(file);
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		config.set("location.worldName", getWorld().getName());
		config.set("location.x", getLocation().getBlockX());
		config.set("location.y", getLocation().getBlockY());
		config.set("location.z", getLocation().getBlockZ());
		config.set("owner", getOwnerName());
		config.set("phase", phase);
		// Fuel state, speed and the task id are not written; only the layout, phase, cursor and
		// inventory are saved.
		config.set("inventory", getInventory().getContents());
		config.set("face", getFacing().toString());
		
		// Frame and arm positions are stored as "world:x:y:z" strings, one per list entry,
		// duplicates included.
		ArrayList frameString = new ArrayList();
		for(Location loc : frameBlocks){
			frameString.add(loc.getWorld().getName()+":"+loc.getBlockX()+":"+loc.getBlockY()+":"+loc.getBlockZ());
		}
		ArrayList armString = new ArrayList();
		for(Location loc : armBlocks){
			armString.add(loc.getWorld().getName()+":"+loc.getBlockX()+":"+loc.getBlockY()+":"+loc.getBlockZ());
		}
		
		config.set("frame", frameString);
		config.set("arm", armString);
		
		config.set("minX", minX);
		config.set("minY", minY);
		config.set("minZ", minZ);
		
		config.set("maxX", maxX);
		config.set("maxY", maxY);
		config.set("maxZ", maxZ);
		
		config.set("currentX", currentX);
		config.set("currentY", currentY);
		config.set("currentZ", currentZ);
		
		try{
			// A failed save is printed and not rethrown, so the caller continues as if the save
			// succeeded.
			config.save(file);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
