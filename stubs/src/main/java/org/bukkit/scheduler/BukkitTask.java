// Stand-in for the Bukkit server API: a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final int id;
    final Plugin plugin;
    final Runnable task;
    final long period;
    long nextTick;
    boolean cancelled;

    BukkitTask(int id, Plugin plugin, Runnable task, long nextTick, long period) {
        this.id = id;
        this.plugin = plugin;
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public int getTaskId() {
        return id;
    }

    public Plugin getOwner() {
        return plugin;
    }

    public void cancel() {
        cancelled = true;
    }
}
