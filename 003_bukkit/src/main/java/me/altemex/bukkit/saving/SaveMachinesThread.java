/*
 * Saves every machine type through the plugin's machines manager, calling ten save methods one
 * after another in a fixed order and then printing a console notice. The manager is fetched again
 * for each save.
 */
package me.altemex.bukkit.saving;

import me.altemex.bukkit.TekkitInspired;

public class SaveMachinesThread implements Runnable {
	/**
	 * Plugin whose machines manager does the saving, set once at construction.
	 */
	private TekkitInspired plugin;
	
	public SaveMachinesThread(TekkitInspired plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public void run() {
		// Each save has its own try so a failing machine type does not stop the rest; exceptions
		// are printed.
		try {
			plugin.getMachinesManager().saveBlockBreakers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			plugin.getMachinesManager().saveRedstoneTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			plugin.getMachinesManager().saveMiningWells();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			plugin.getMachinesManager().saveFilters();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			plugin.getMachinesManager().saveQuarries();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			plugin.getMachinesManager().saveMotors();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			plugin.getMachinesManager().saveFrames();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			plugin.getMachinesManager().saveDeployers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			plugin.getMachinesManager().saveWorldAnchors();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			plugin.getMachinesManager().saveAutoCrafters();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Printed only after all ten save attempts have run, whether or not any of them threw.
		System.out.println("[TekkitInspired] Saving all machines...");
	}
}
