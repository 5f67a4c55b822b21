/*
 * Calls the machines manager's eight save methods one after another inside a Thread's run method,
 * then prints a console line.
 */
package me.altemex.bukkit.saving;

import me.altemex.bukkit.TekkitInspired;

public class SaveMachinesThread extends Thread {
    private TekkitInspired plugin;

    public SaveMachinesThread(TekkitInspired plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // The saves run in this fixed order, each on whichever thread executes run.
        this.plugin.getMachinesManager().saveBlockBreakers();
        this.plugin.getMachinesManager().saveRedstoneTimers();
        this.plugin.getMachinesManager().saveMiningWells();
        this.plugin.getMachinesManager().saveFilters();
        this.plugin.getMachinesManager().saveQuarries();
        this.plugin.getMachinesManager().saveMotors();
        this.plugin.getMachinesManager().saveFrames();
        this.plugin.getMachinesManager().saveDeployers();

        // Printed only after all eight save calls have returned.
        System.out.println("[TekkitInspired] Saving all machines...");
    }
}
