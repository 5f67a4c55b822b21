/*
 * Drives one repeater location with a repeating synchronous scheduler task, which is this object's
 * run(). Each run advances count through 0 to 3 and writes it as the block's data, keeping the
 * block a powered repeater. Changing the speed cancels the task and schedules a new one, and
 * cancelTimer stops it when the timer is removed.
 */
package me.altemex.bukkit.machines;

import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.material.Diode;

public class RedstoneTimer implements Runnable {

	private TekkitInspired plugin;
	private Location location;
	private double timerSpeed;
	private int timer;
	private int count;
	
	public RedstoneTimer(TekkitInspired plugin, Location location, int count) {
		this.plugin = plugin;
		this.location = location;
		this.timerSpeed = 1;
		this.count = count;
		// The period is 20 ticks times the speed, truncated to a whole tick: 1.0 gives 20, 0.25
		// gives 5 and 2.0 gives 40.
		this.timer = this.plugin.getServer().getScheduler().scheduleSyncRepeatingTask(this.plugin, this, (long) (20 * timerSpeed), (long) (20 * timerSpeed));
	}
	
	public void restartTimer() {
		this.plugin.getServer().getScheduler().cancelTask(this.timer);
		this.timer = this.plugin.getServer().getScheduler().scheduleSyncRepeatingTask(this.plugin, this, (long) (20 * this.timerSpeed), (long) (20 * this.timerSpeed));
	}
	
	public void cancelTimer() {
		this.plugin.getServer().getScheduler().cancelTask(this.timer);
	}
	
	public Diode getDiode() {
		Block block = location.getBlock();
		return (Diode) block.getState().getData();
	}
	
	public double getTimerSpeed() {
		return this.timerSpeed;
	}
	
	public Location getLocation() {
		return this.location;
	}
	
	public BlockFace getFacing() {
		return this.getDiode().getFacing();
	}
	
	public void setFacingDirection(BlockFace face) {
		Block block = this.location.getBlock();
		Diode diode = (Diode) block.getState().getData();
		diode.setFacingDirection(face);
		
		byte data = 0;
        if (face == BlockFace.EAST) {
                data = 1;
        } else if (face == BlockFace.SOUTH) {
                data = 2;
        } else if (face == BlockFace.WEST) {
                data = 3;
        }
        
        block.setData(data);
        block.getState().update();
	}
	
	public void setTimerSpeed(double timerSpeed) {
		this.timerSpeed = timerSpeed;
		this.restartTimer();
	}

	@Override
	public void run() {
		this.count++;
		// Count runs 0, 1, 2, 3, 0 and so on; these are the values setFacingDirection writes: 1
		// for east, 2 for south, 3 for west and 0 otherwise.
		if (this.count > 3) this.count = 0;
		
		Block block = this.getLocation().getBlock();
		block.setType(Material.DIODE_BLOCK_ON);
		block.setData((byte) this.count);
	}
}
