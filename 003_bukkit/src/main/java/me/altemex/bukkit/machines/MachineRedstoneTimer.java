/*
 * A machine that schedules itself as a repeating synchronous task when it is built. Each run sets
 * its block to a powered repeater, with a data value that cycles through 0 to 3. The task period
 * is 20 × speed ticks, so speed is the interval in seconds at the standard 20 ticks per second.
 * Changing the speed cancels the task and schedules a new one. If the block has become air, the
 * next run unregisters the timer, stops the task and drops the timer item. saveMachine stores the
 * speed along with the location and owner.
 */
package me.altemex.bukkit.machines;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import me.altemex.bukkit.ConfigManager;
import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class MachineRedstoneTimer extends Machine implements Runnable {

    /**
     * Counts up from 0, and run keeps it in 0 to 3.
     */
    private int count;
    /**
     * The scheduler task id that cancelTask uses.
     */
    private int timer;
    private double speed = 1.0D;

    public MachineRedstoneTimer(TekkitInspired _plugin, Location _location, String _owner) {
        super(_plugin, _location, _owner);
        timer = getPluginInstance().getServer().getScheduler().scheduleSyncRepeatingTask(getPluginInstance(), this, (long)(20 * speed), (long)(20 * speed));
    }


    /**
     * The period is fixed when the task is scheduled, so a new speed only takes effect through
     * this cancel-and-reschedule. The (long) cast truncates: a speed of 0.33 gives 6.6, which
     * becomes 6 ticks.
     */
    public void restartTimer() {
        getPluginInstance().getServer().getScheduler().cancelTask(timer);
        timer = getPluginInstance().getServer().getScheduler().scheduleSyncRepeatingTask(getPluginInstance(), this, (long)(20 * speed), (long)(20 * speed));
    }

    public void stopTimer() {
        getPluginInstance().getServer().getScheduler().cancelTask(timer);
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {

        // The root locale's decimal point is the one Double.valueOf reads, whatever the server's
        // default locale.
        DecimalFormat dFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // Rounds to two decimals; for example, 0.456 is formatted as "0.46" and parsed back to
        // 0.46.
        this.speed = Double.valueOf(dFormat.format(speed));
        restartTimer();

    }

    /**
     * Lowers the value by the configured step, but not below the configured minimum, which
     * shortens the interval between runs.
     */
    public void decreaseTimerSpeed() {
        setSpeed(Math.max(speed - ConfigManager.timerIncrementSpeed, ConfigManager.minTimerSpeed));
        restartTimer();
    }

    /**
     * Raises the value by the configured step, but not above the configured maximum.
     */
    public void increaseTimerSpeed() {
        setSpeed(Math.min(speed + ConfigManager.timerIncrementSpeed, ConfigManager.maxTimerSpeed));
        restartTimer();
    }

    public void removeMachine() {
        stopTimer();
        getPluginInstance().redstoneTimers.remove(this);
    }

    public ArrayList<ItemStack> getDrops() {
        ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
        drops.add(MachinesUtility.getRedstoneTimerItemStack());
        return drops;
    }

    public void run() {
        if(getBlock().getType() != Material.AIR) {
            // Starting from 0, the data values written are 1, 2, 3, 0, 1, and so on.
            count++;
            if(count > 3) count = 0;
            Block block = getBlock();
            block.setType(Material.DIODE_BLOCK_ON);
            block.setData((byte) count);
        } else {
            // The block is gone, so the timer unregisters, stops its own task and drops its item
            // at its location.
            getPluginInstance().redstoneTimers.remove(this);
            stopTimer();
            getBlock().setType(Material.AIR);
            getWorld().dropItemNaturally(getLocation(), MachinesUtility.getRedstoneTimerItemStack());
        }
    }

    public void saveMachine(int id) {
        File file = new File(getPluginInstance().getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "redstone-timers" + File.separator + "redstone-timer-" + id + ".yml");
        createSaveFile(file);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("location.worldName", getWorld().getName());
        config.set("location.x", getLocation().getBlockX());
        config.set("location.y", getLocation().getBlockY());
        config.set("location.z", getLocation().getBlockZ());
        config.set("owner", getOwnerName());
        // The speed is saved as the rounded value that setSpeed stored.
        config.set("speed", this.speed);
        try {
            config.save(file);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


}
