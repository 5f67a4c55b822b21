/*
 * Per-player repeating task that is created when a player enters a bed. Its first run comes after
 * a 100-tick delay and adds the player's name to the listener's inBed set. That run and each one
 * after it, every 20 ticks, call the listener's check. stop cancels the task and takes the player
 * out of both of the listener's maps.
 */
package me.altemex.bukkit.timers;

import java.util.HashSet;

import me.altemex.bukkit.MajoritySleeps;
import me.altemex.bukkit.listeners.PlayerListeners;

import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

public class BedTimer extends BukkitRunnable {
    private PlayerListeners parent;
    private String playerName;
    private World world;
    private boolean finished;

    public BedTimer(PlayerListeners parent, World world, String playerName) {
        this.parent = parent;
        this.world = world;
        this.playerName = playerName;
        // Scheduling happens during construction, so a timer is live as soon as it exists. This
        // relies on MajoritySleeps.onEnable having already set the static instance.
        runTaskTimer(MajoritySleeps.getInstance(), 100L, 20L);
        this.finished = false;
    }

    public void run() {
        if (!this.finished) {
            HashSet<String> players = parent.inBed.get(this.world);
            // Only the first run adds the name. After that, finished lets getBedInfo count this
            // player when it is asked for finished timers only.
            players.add(this.playerName);
            this.finished = true;
            parent.inBed.put(world, players);
        }

        parent.check(this.world);
    }

    public void stop() {
        // cancel stops future runs, and the removals below keep getPlayerTimer and the counts from
        // seeing this timer again.
        cancel();

        HashSet<BedTimer> timers = this.parent.bedTimers.get(this.world);
        timers.remove(this);
        this.parent.bedTimers.put(this.world, timers);

        HashSet<String> players = this.parent.inBed.get(this.world);
        players.remove(this.playerName);
        this.parent.inBed.put(this.world, players);
    }

    public World getWorld() {
        return this.world;
    }

    public String getPlayerName() {
        return this.playerName;
    }

    public boolean finished() {
        return this.finished;
    }
}
