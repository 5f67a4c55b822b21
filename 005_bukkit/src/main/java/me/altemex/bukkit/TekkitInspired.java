/*
 * Plugin entry point that owns the in-memory lists of placed block breakers and redstone timers,
 * which the listener and manager read and change. On enable it builds the manager, registers the
 * listener and then loads saved machines; on disable it writes both lists back.
 */
package me.altemex.bukkit;

import java.util.ArrayList;

import me.altemex.bukkit.machines.BlockBreaker;
import me.altemex.bukkit.machines.MachinesListener;
import me.altemex.bukkit.machines.MachinesManager;
import me.altemex.bukkit.machines.RedstoneTimer;

import org.bukkit.plugin.java.JavaPlugin;

public class TekkitInspired extends JavaPlugin {

	public ArrayList<BlockBreaker> blockBreakers = new ArrayList<BlockBreaker>();
	public ArrayList<RedstoneTimer> redstoneTimers = new ArrayList<RedstoneTimer>();
	
	private MachinesManager machinesManager;
	
	@Override
	public void onEnable() {
		// Built first because its constructor creates the data files and recipes, and both the
		// listener and the load calls below rely on it.
		machinesManager = new MachinesManager(this);

		// Register machine events
		this.getServer().getPluginManager().registerEvents(new MachinesListener(this), this);
		
		// Load data
		this.machinesManager.loadBlockBreakers();
		this.machinesManager.loadRedstoneTimers();
	}
	
	@Override
	public void onDisable() {
		// Save data
		this.machinesManager.saveBlockBreakers();
		this.machinesManager.saveRedstoneTimers();
	}
	
	public MachinesManager getMachinesManager() {
		return machinesManager;
	}
	
}
