/*
 * A Runnable that asks the plugin's machines manager to save nine kinds of machine, one after
 * another, on whatever thread runs it, then prints a log line.
 */
package me.altemex.bukkit.saving;

import me.altemex.bukkit.TekkitInspired;

public class SaveMachinesThread implements Runnable {
	/**
	 * Held so that each save step can fetch the machines manager from the plugin at the moment it
	 * runs.
	 */
	private TekkitInspired plugin;
	
	public SaveMachinesThread(TekkitInspired plugin) {
		this.plugin = plugin;
	}
	
	public void run() {
		// Each save sits in its own try, so an exception while saving one machine type is printed
		// and still lets every later type be saved.
		try {
			// The saves run in the order written here, starting with block breakers.
			this.plugin.getMachinesManager().saveBlockBreakers();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			this.plugin.getMachinesManager().saveRedstoneTimers();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			this.plugin.getMachinesManager().saveMiningWells();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			this.plugin.getMachinesManager().saveFilters();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			this.plugin.getMachinesManager().saveQuarries();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			this.plugin.getMachinesManager().saveMotors();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			this.plugin.getMachinesManager().saveFrames();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			this.plugin.getMachinesManager().saveDeployers();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			this.plugin.getMachinesManager().saveWorldAnchors();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Printed once, after every save attempt has finished, whether or not any of them threw.
		System.out.println("[TekkitInspired] Saving all machines...");
	}
}
