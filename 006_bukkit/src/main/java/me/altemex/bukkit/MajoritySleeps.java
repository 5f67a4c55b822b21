/*
 * Bukkit plugin entry point that writes default settings, saves them, and registers the bed
 * listener. The listener reads those settings once, in its constructor. The static instance has to
 * be set before any BedTimer is built, because each timer schedules itself through getInstance().
 */
package me.altemex.bukkit;

import me.altemex.bukkit.listeners.PlayerListeners;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MajoritySleeps extends JavaPlugin {
    private static MajoritySleeps instance;

    public void onEnable() {
        instance = this;

        FileConfiguration config = getConfig();

        config.addDefault("percentage", 66);
        config.addDefault("message-enter", true);
        config.addDefault("message-exit", true);
        config.options().header("Percentage must be between 0 and 100 and it is the "
                + "required amount of players that must be sleeping for the time of day "
                + "to change\nChange 'message-enter' to true or false depending "
                + "on whether or not you want a message to be displayed upon a player "
                + "entering a bed\nChange 'message-exit' to true or false depending on "
                + "whether or not you want a message to be displayed upon a player "
                + "exiting a bed");
        // Copying defaults into the live config before saving writes any missing keys to disk, so
        // the listener's getInt and getBoolean calls find a stored value for each key.
        config.options().copyDefaults(true);
        saveConfig();

        // Registration comes after the defaults are in place, because the PlayerListeners
        // constructor reads the config straight away.
        getServer().getPluginManager().registerEvents(new PlayerListeners(this), this);
    }

    public static MajoritySleeps getInstance() {
        return instance;
    }
}
