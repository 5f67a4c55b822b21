/*
 * Plugin entry point that wires the machine system together. On enable it picks one installed
 * permissions plugin and looks for WorldGuard, storing both in static fields that machines read.
 * It then builds the managers, registers the machine event listener, loads every machine type
 * through the machines manager and schedules a repeating save task. The public lists hold the live
 * machines of each type, and machines remove themselves from them (a deployer calls
 * deployers.remove). On disable each type is saved again through the same manager.
 */
package me.altemex.bukkit;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.util.ArrayList;
import java.util.List;

import me.altemex.bukkit.machines.MachineBlockBreaker;
import me.altemex.bukkit.machines.MachineDeployer;
import me.altemex.bukkit.machines.MachineFilter;
import me.altemex.bukkit.machines.MachineFrame;
import me.altemex.bukkit.machines.MachineMiningWell;
import me.altemex.bukkit.machines.MachineMotor;
import me.altemex.bukkit.machines.MachineQuarry;
import me.altemex.bukkit.machines.MachineRedstoneTimer;
import me.altemex.bukkit.machines.MachinesListener;
import me.altemex.bukkit.machines.MachinesManager;
import me.altemex.bukkit.saving.SaveMachinesTimer;

import org.anjocaido.groupmanager.GroupManager;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class TekkitInspired extends JavaPlugin {
	
	/**
	 * Global to the plugin and set on each enable; stays None when no supported permissions plugin
	 * is installed.
	 */
	public static PermissionsType PERMISSIONS = PermissionsType.None;
	/**
	 * Non-null only when GroupManager is the chosen permissions plugin, so callers must check
	 * PERMISSIONS before using it.
	 */
	public static GroupManager GROUPMANAGER = null;
	/**
	 * Null when WorldGuard is absent; machines then skip their region build checks.
	 */
	public static WorldGuardPlugin WORLDGUARD = null;
	
	
	// Lists to hold machines being used
	public ArrayList<MachineRedstoneTimer> redstoneTimers 	= new ArrayList<MachineRedstoneTimer>();
	public ArrayList<MachineMiningWell> miningWells 		= new ArrayList<MachineMiningWell>();
	public List<MachineBlockBreaker> blockBreakers 			= new ArrayList<MachineBlockBreaker>();
	public ArrayList<MachineFilter> filters	 				= new ArrayList<MachineFilter>();
	public ArrayList<MachineQuarry> quarries 				= new ArrayList<MachineQuarry>();
	public ArrayList<MachineFrame> frames					= new ArrayList<MachineFrame>();
	public ArrayList<MachineMotor> motors					= new ArrayList<MachineMotor>();
	public ArrayList<MachineDeployer> deployers				= new ArrayList<MachineDeployer>();
	
	// Instance variables to hold manager classes for the plugin
	private MachinesManager machinesManager;
	/**
	 * Created in onEnable, so getConfigManager returns null before the plugin is enabled.
	 */
	private ConfigManager configManager;
	
	
	public void onEnable()
	{
		// The three plugin lookups each return null when that plugin is not installed.
		PluginManager pm = getServer().getPluginManager();
		Plugin permissionsEx = pm.getPlugin("PermissionsEx");
		Plugin bPermissions = pm.getPlugin("bPermissions");
		Plugin groupManager = pm.getPlugin("GroupManager");
		
		// The chain sets a fixed priority: with PermissionsEx and GroupManager both installed,
		// PermissionsEx wins and GROUPMANAGER stays null.
		if (permissionsEx != null)
		{
			PERMISSIONS = PermissionsType.PermissionsEx;
		}
		else if (bPermissions != null)
		{
			PERMISSIONS = PermissionsType.bPermissions;
		}
		else if (groupManager != null)
		{
			PERMISSIONS = PermissionsType.GroupManager;
			// The cast assumes the plugin registered under that name really is GroupManager; a
			// different class would throw here.
			GROUPMANAGER = (GroupManager) groupManager;
		}
		else { PERMISSIONS = PermissionsType.None; }
		
		Plugin wgp = pm.getPlugin("WorldGuard");
		if (wgp != null) { WORLDGUARD = (WorldGuardPlugin) wgp; }
		
		// Both managers must exist before the listener and the load calls below, because those
		// calls go through machinesManager.
		this.machinesManager = new MachinesManager(this);
		this.configManager = new ConfigManager(this);
		
		
		// Register the events so that they can be used
		this.getServer().getPluginManager().registerEvents(new MachinesListener(this), this);
		
		// Loading machines
		this.machinesManager.loadBlockBreakers();
		// Each load call fills the matching public list above; the saves in onDisable walk the
		// same eight types.
		this.machinesManager.loadRedstoneTimers();
		this.machinesManager.loadMiningWells();
		this.machinesManager.loadFilters();
		this.machinesManager.loadQuarries();
		this.machinesManager.loadMotors();
		this.machinesManager.loadFrames();
		this.machinesManager.loadDeployers();
		
		
		
		// Scheduling events on a time basis
		this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new SaveMachinesTimer(this), 3600L, 3600L); // 3 minute saving intervals for machines
	}
	
	
	/**
	 * Saving here goes through machinesManager, so onDisable relies on onEnable having run first.
	 */
	public void onDisable()
	{	
		// Saving machines
		this.machinesManager.saveBlockBreakers();
		this.machinesManager.saveRedstoneTimers();
		this.machinesManager.saveMiningWells();
		this.machinesManager.saveFilters();
		this.machinesManager.saveQuarries();
		this.machinesManager.saveMotors();
		this.machinesManager.saveFrames();
		this.machinesManager.saveDeployers();
	}
	
	
	/**
	 * Returns the machine manager class for Tekkit Inspired.
	 * @return A machinesManager.
	 */
	public MachinesManager getMachinesManager()
	{
		return this.machinesManager;
	}
	
	
	/**
	 * Returns the configuration manager class used to fetch values from the config.
	 * @return A configManager.
	 */
	public ConfigManager getConfigManager()
	{
		return this.configManager;
	}
}
