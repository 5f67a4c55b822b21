/*
 * Loads three YAML files from a configuration folder inside the plugin's data folder into public
 * static fields, and offers getFormat to turn ampersand codes in messages into chat colors.
 * Constructing a ConfigManager runs createConfig once. createConfig makes the folder and any
 * missing files, reads each known key, and writes a default for every key that is absent. The
 * static fields hold only Java defaults (null or 0) until that constructor has run, so code
 * reading them must run after the plugin builds its ConfigManager. Each file is rewritten only if
 * at least one default was added to it.
 */
package me.altemex.bukkit;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    /**
     * Used only to find the plugin's data folder when building the file paths in createConfig.
     */
    private TekkitInspired plugin;

    /**
     * Message templates for timer speed changes. The defaults carry ampersand codes for getFormat
     * and a %s placeholder for the speed value.
     */
    public static String increaseTimerSpeed;
    public static String decreaseTimerSpeed;

    /**
     * Redstone timer limits and step read from redstoneTimer.yml. The defaults are 2, 0.1 and 0.1.
     */
    public static double maxTimerSpeed;
    public static double minTimerSpeed;
    public static double timerIncrementSpeed;

    /**
     * Mining well settings from miningWell.yml. The speed is read with getDouble, and the three
     * durabilities are read as longs with getLong.
     */
    public static double defaultMiningWellSpeed;
    public static long defaultCoalDurability;
    public static long defaultCharcoalDurability;
    public static long defaultLavaBucketDurability;

    public ConfigManager(TekkitInspired plugin) {
        this.plugin = plugin;
        // Loading happens in the constructor, so the static fields are filled as soon as the
        // plugin creates this object.
        this.createConfig();
    }

    /*
     * Create the configuration files
     */
    private void createConfig() {
        // mkdir creates only the last folder in the path and returns false without throwing if
        // that folder already exists.
        File directory = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "configuration" + File.separator);
        directory.mkdir();

        File messages = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "configuration" + File.separator + "messages.yml");
        File miningWell = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "configuration" + File.separator + "miningWell.yml");
        File redstoneTimer = new File(plugin.getDataFolder().getAbsolutePath() + File.separator + "configuration" + File.separator + "redstoneTimer.yml");
        // Missing files are created empty. A failure is printed, and loading still goes on with
        // the same File objects.
        try {
            if (!directory.exists())
                directory.createNewFile();
            if (!messages.exists())
                messages.createNewFile();
            if (!miningWell.exists())
                miningWell.createNewFile();
            if (!redstoneTimer.exists())
                redstoneTimer.createNewFile();

        } catch (Exception e) {
            e.printStackTrace();
        }

        YamlConfiguration messagesConfig = YamlConfiguration.loadConfiguration(messages);
        // needsToSave records whether any default was added, so a file whose keys are all present
        // is never rewritten and hand edits stay exactly as written. Example: a messages.yml
        // holding only timer-increase gets timer-decrease added and is saved once with both keys.
        boolean needsToSave = false;
        if (messagesConfig.contains("timer-increase"))
            ConfigManager.increaseTimerSpeed = messagesConfig.getString("timer-increase");
        else {
            ConfigManager.increaseTimerSpeed = "&aYou have increased the &6Redstone Timer's &aspeed to &9%s";
            messagesConfig.set("timer-increase", ConfigManager.increaseTimerSpeed);
            needsToSave = true;
        }
        if (messagesConfig.contains("timer-decrease"))
            ConfigManager.decreaseTimerSpeed = messagesConfig.getString("timer-decrease");
        else {
            ConfigManager.decreaseTimerSpeed = "&aYou have decreased the &6Redstone Timer's &aspeed to &9%s";
            messagesConfig.set("timer-decrease", ConfigManager.decreaseTimerSpeed);
            needsToSave = true;
        }
        // A failed save is only printed; the values already assigned above still apply for this
        // run.
        if (needsToSave)
            try {
                messagesConfig.save(messages);
            } catch (Exception e) {
                e.printStackTrace();
            }

        YamlConfiguration redstoneTimerConfig = YamlConfiguration.loadConfiguration(redstoneTimer);
        // The flag is reset for each file, so a missing key in one file does not force another
        // file to be saved.
        needsToSave = false;
        if (redstoneTimerConfig.contains("max-speed"))
            ConfigManager.maxTimerSpeed = redstoneTimerConfig.getDouble("max-speed");
        else {
            // Defaults are stored as doubles, so a newly written file shows max-speed as 2.0.
            ConfigManager.maxTimerSpeed = 2;
            redstoneTimerConfig.set("max-speed", ConfigManager.maxTimerSpeed);
            needsToSave = true;
        }
        if (redstoneTimerConfig.contains("min-speed"))
            ConfigManager.minTimerSpeed = redstoneTimerConfig.getDouble("min-speed");
        else {
            ConfigManager.minTimerSpeed = 0.1;
            redstoneTimerConfig.set("min-speed", ConfigManager.minTimerSpeed);
            needsToSave = true;
        }
        if (redstoneTimerConfig.contains("increment"))
            ConfigManager.timerIncrementSpeed = redstoneTimerConfig.getDouble("increment");
        else {
            ConfigManager.timerIncrementSpeed = 0.1;
            redstoneTimerConfig.set("increment", ConfigManager.timerIncrementSpeed);
            needsToSave = true;
        }
        if (needsToSave)
            try {
                redstoneTimerConfig.save(redstoneTimer);
            } catch (Exception e) {
                e.printStackTrace();
            }

        YamlConfiguration miningWellConfig = YamlConfiguration.loadConfiguration(miningWell);
        needsToSave = false;
        if (miningWellConfig.contains("default-speed"))
            ConfigManager.defaultMiningWellSpeed = miningWellConfig.getDouble("default-speed");
        else {
            ConfigManager.defaultMiningWellSpeed = 5.0;
            miningWellConfig.set("default-speed", ConfigManager.defaultMiningWellSpeed);
            needsToSave = true;
        }
        if (miningWellConfig.contains("coal-durability"))
            ConfigManager.defaultCoalDurability = miningWellConfig.getLong("coal-durability");
        else {
            // Durability defaults are longs: 10000 for coal and for charcoal, and 60000 for a lava
            // bucket.
            ConfigManager.defaultCoalDurability = 10000;
            miningWellConfig.set("coal-durability", ConfigManager.defaultCoalDurability);
            needsToSave = true;
        }
        if (miningWellConfig.contains("charcoal-durability"))
            ConfigManager.defaultCharcoalDurability = miningWellConfig.getLong("charcoal-durability");
        else {
            ConfigManager.defaultCharcoalDurability = 10000;
            miningWellConfig.set("charcoal-durability", ConfigManager.defaultCharcoalDurability);
            needsToSave = true;
        }
        if (miningWellConfig.contains("lavabucket-durability"))
            ConfigManager.defaultLavaBucketDurability = miningWellConfig.getLong("lavabucket-durability");
        else {
            ConfigManager.defaultLavaBucketDurability = 60000;
            miningWellConfig.set("lavabucket-durability", ConfigManager.defaultLavaBucketDurability);
            needsToSave = true;
        }
        if (needsToSave)
            try {
                miningWellConfig.save(miningWell);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Replaces each two-character ampersand code with its ChatColor string, one replace call per
     * code, and turns %n into a newline. Matching is case-sensitive, so &A is left unchanged.
     * Example: "&aSpeed &9%s" becomes GREEN + "Speed " + BLUE + "%s".
     */
    public static String getFormat(String s) {
        s = s.replace("&0", ChatColor.BLACK + "");
        s = s.replace("&1", ChatColor.DARK_BLUE + "");
        s = s.replace("&2", ChatColor.DARK_GREEN + "");
        s = s.replace("&3", ChatColor.DARK_AQUA + "");
        s = s.replace("&4", ChatColor.DARK_RED + "");
        s = s.replace("&5", ChatColor.DARK_PURPLE + "");
        s = s.replace("&6", ChatColor.GOLD + "");
        s = s.replace("&7", ChatColor.GRAY + "");
        s = s.replace("&8", ChatColor.DARK_GRAY + "");
        s = s.replace("&9", ChatColor.BLUE + "");
        s = s.replace("&a", ChatColor.GREEN + "");
        s = s.replace("&c", ChatColor.AQUA + "");
        s = s.replace("&d", ChatColor.RED + "");
        s = s.replace("&e", ChatColor.LIGHT_PURPLE + "");
        s = s.replace("&f", ChatColor.YELLOW + "");
        s = s.replace("&g", ChatColor.WHITE + "");

        // Formatting codes are replaced after the colors. The inserted ChatColor strings contain
        // no ampersand, so no replacement can create a new code, and the order of these calls does
        // not change the result.
        s = s.replace("&r", ChatColor.RESET + "");
        s = s.replace("&b", ChatColor.BOLD + "");
        s = s.replace("&i", ChatColor.ITALIC + "");
        s = s.replace("&u", ChatColor.UNDERLINE + "");
        s = s.replace("&s", ChatColor.STRIKETHROUGH + "");
        s = s.replace("&m", ChatColor.MAGIC + "");

        // Turning %n into a line break lets a single template span several chat lines.
        s = s.replace("%n", "\n");

        return s;
    }

}
