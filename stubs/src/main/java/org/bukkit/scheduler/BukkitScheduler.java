// Stand-in for the Bukkit server API: tasks run by server ticks. The console's "tick" line drives
// it; tasks due on a tick run in the order they were scheduled. Asynchronous tasks run on the tick
// too.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period below 1 makes the task repeat every tick here, whereas in CraftBukkit a
        // period of -1 or less runs the task only once.
        BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay), -1);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return runTaskLater(plugin, task, delay).getTaskId();
    }

    public void cancelTask(int id) {
        for (BukkitTask t : tasks) {
            if (t.id == id) {
                t.cancel();
            }
        }
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask t : tasks) {
            if (t.plugin == plugin) {
                t.cancel();
            }
        }
    }

    public boolean isQueued(int id) {
        for (BukkitTask t : tasks) {
            if (t.id == id && !t.cancelled) {
                return true;
            }
        }
        return false;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Runs one tick: every task that is due, then drops the finished ones. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.nextTick > currentTick) {
                continue;
            }
            // Only a RuntimeException is caught here, so an Error from a task leaves tick at once
            // and skips the tasks after it; CraftBukkit catches any Throwable and logs it.
            try {
                t.task.run();
            } catch (RuntimeException e) {
                ((CraftServer) Bukkit.getServer()).error("Task " + t.id + " of " + t.plugin.getName() + " failed", e);
            }
            if (t.period > 0) {
                t.nextTick = currentTick + t.period;
            } else {
                t.cancelled = true;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
