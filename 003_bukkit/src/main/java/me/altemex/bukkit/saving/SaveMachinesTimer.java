/*
 * Each run hands the plugin to a SaveMachinesThread on a newly started thread, so the caller does
 * not wait for it.
 */
package me.altemex.bukkit.saving;

import me.altemex.bukkit.TekkitInspired;

public class SaveMachinesTimer implements Runnable {

    private TekkitInspired plugin;

    public SaveMachinesTimer(TekkitInspired plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {

        // A new thread is made on every run and never joined, so run returns right after start.
        Thread thread = new Thread(new SaveMachinesThread(this.plugin));
        thread.start();

    }
}
