/*
 * Tracks bed use per world and moves the world's time to 0 once enough players have slept.
 * Entering a bed starts a BedTimer for that player. The timer later marks the player as asleep and
 * calls check, which compares the count of finished timers with the required number. Leaving a bed
 * stops that player's timer. BedTimer reads and writes both public maps directly, so each world
 * needs a set in them before its timers run.
 */
package me.altemex.bukkit.listeners;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import me.altemex.bukkit.MajoritySleeps;
import me.altemex.bukkit.timers.BedTimer;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;

public class PlayerListeners implements Listener {
    private double percentage;
    private boolean displayEnterMessage;
    private boolean displayExitMessage;
    /**
     * Keyed by world. getBedInfo finds a player's timer in the set by name, and BedTimer.stop
     * removes the timer from it.
     */
    public Map<World, HashSet<BedTimer>> bedTimers = new HashMap<>();
    /**
     * Holds the names of players whose timer has run at least once; only BedTimer adds or removes
     * names.
     */
    public Map<World, HashSet<String>> inBed = new HashMap<>();

    public PlayerListeners(MajoritySleeps plugin) {
        // Config values are read once here, so later edits to the config do not reach an existing
        // listener.
        this.percentage = plugin.getConfig().getInt("percentage");
        this.displayEnterMessage = plugin.getConfig().getBoolean("message-enter");
        this.displayExitMessage = plugin.getConfig().getBoolean("message-exit");
    }

    /**
     * MONITOR with ignoreCancelled means this runs only for bed entries that no other listener
     * cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerEnterBed(final PlayerBedEnterEvent event) {
        Player player = event.getPlayer();
        World world = player.getWorld();
        String playerName = player.getName();

        // Both sets are created before the timer exists, because BedTimer.run calls add on the
        // inBed set for this world without a null check.
        if (!this.inBed.containsKey(world)) {
            this.inBed.put(world, new HashSet<>());
        }

        if (!this.bedTimers.containsKey(world)) {
            this.bedTimers.put(world, new HashSet<>());
        }

        HashSet<BedTimer> timers = this.bedTimers.get(world);
        // A new timer is added on each entry, even when a timer with this name is already in the
        // set.
        timers.add(new BedTimer(this, world, playerName));
        this.bedTimers.put(world, timers);

        if (this.displayEnterMessage) {
            // Passing false counts every timer, finished or not, so the player who just lay down
            // is already included in the total.
            int[] info = getBedInfo(world, false);

            for (Player p : world.getPlayers()) {
                p.sendMessage(ChatColor.BOLD + playerName + ChatColor.RESET + ChatColor.GOLD + " is now sleeping. (" + info[0] + "/" + info[1] + ") " + info[2] + " players required.");
            }
        }
    }

    @EventHandler
    public void onPlayerLeaveBed(final PlayerBedLeaveEvent event) {
        Player player = event.getPlayer();
        World world = player.getWorld();
        String playerName = player.getName();

        if (!this.inBed.containsKey(world)) {
            this.inBed.put(world, new HashSet<>());
        }

        if (!this.bedTimers.containsKey(world)) {
            this.bedTimers.put(world, new HashSet<>());
        }

        long time = world.getTime();

        // Timers are looked up by player name, so at most one timer per name is expected. A player
        // who had no timer (already stopped, or in bed before the plugin was enabled) has none to stop.
        HashSet<BedTimer> timers = this.bedTimers.get(world);

        // The timer is stopped before the message is built, so the player who is leaving is no
        // longer counted.
        BedTimer timer = getPlayerTimer(timers, playerName);
        if (timer != null) {
            timer.stop();
        }

        // Only announce leaving a bed while it's night
        if (!(time >= 12541 && time <= 23458)) {
            return;
        }

        if (this.displayExitMessage) {
            int[] info = getBedInfo(world, false);

            for (Player p : world.getPlayers()) {
                p.sendMessage(ChatColor.BOLD + playerName + ChatColor.RESET + ChatColor.GOLD + " has left their bed. (" + info[0] + "/" + info[1] + ") " + info[2] + " players required.");
            }
        }
    }

    private BedTimer getPlayerTimer(HashSet<BedTimer> timers, String playerName) {
        for (BedTimer timer : timers) {
            if (timer.getPlayerName().equals(playerName)) {
                return timer;
            }
        }

        return null;
    }

    /**
     * Returns an array of players in bed, players in the world, and players required. When
     * checkFinished is true, only timers that have run at least once are counted.
     */
    private int[] getBedInfo(World world, boolean checkFinished) {
        double onlinePlayers = world.getPlayers().size();
        double inBed = 0.0D;

        HashSet<BedTimer> timers = this.bedTimers.get(world);

        for (Player player : world.getPlayers()) {
            String playerName = player.getName();

            BedTimer timer = getPlayerTimer(timers, playerName);

            if (timer != null) {
                if (!checkFinished || timer.finished()) {
                    inBed++;
                }
            }
        }

        double factor = 100.0D / onlinePlayers;

        double requiredPercentage = this.percentage;
        // Rounds the percentage up to a whole number of players. With 3 players the factor is
        // about 33.3, and 66 divided by 33.3 is 1.98. Rounding up gives 2, which converts back to
        // 66.7 and then to 2 required. A percentage of 0 gives 0 required.
        requiredPercentage = Math.ceil(requiredPercentage / factor) * factor;

        int requiredPlayers = (int)(requiredPercentage / factor);

        return new int[]{(int)inBed, (int)onlinePlayers, requiredPlayers};
    }

    /**
     * Each BedTimer calls this every time it runs, so the check repeats until the required count
     * is reached or the timers stop.
     */
    public void check(World world) {
        int[] info = getBedInfo(world, true);

        // If at least the required number of players are asleep, change the time
        if (info[0] >= info[2]) {
            // Time 0 lies outside the night window tested in onPlayerLeaveBed, so leave events
            // after this point send no exit message.
            world.setTime(0L);

            HashSet<BedTimer> timers = this.bedTimers.get(world);

            // The loop goes over a copy because stop removes each timer from this same set while
            // it runs.
            HashSet<BedTimer> toRemove = new HashSet<>(timers);

            for (BedTimer timer : toRemove) {
                timer.stop();
            }
        }
    }
}
