/*
 * Adds furnace-based quarries to a Bukkit server and loads their settings when the plugin is
 * enabled. onEnable runs in a fixed order: it writes config defaults, copies the values into
 * Quarry's static settings, opens the SQLite-style database and creates its table, registers the
 * listeners, loads the quarries and adds the crafting recipe. Last, it reflectively registers
 * CustomBat in four static maps of EntityTypes. onDisable saves the quarries, and other code
 * reaches the plugin and the database through getInstance and getSqlDatabase.
 */
package me.altemex.bukkit;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import me.altemex.bukkit.entities.CustomBat;
import me.altemex.bukkit.listeners.QuarryListeners;
import me.altemex.bukkit.machines.Quarry;
import me.altemex.bukkit.sql.Database;

import net.minecraft.server.v1_7_R3.Entity;
import net.minecraft.server.v1_7_R3.EntityTypes;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public class Quarries extends JavaPlugin {

    /**
     * Set at the start of onEnable and returned by getInstance, so it is null until the plugin is
     * enabled.
     */
    public static Quarries plugin;
    private Database database;
    /**
     * Reflective handles to four static fields of EntityTypes. They stay null if the lookup in
     * onEnable throws, and addCustomEntity then does nothing.
     */
    protected static Field mapStringToClassField;
    protected static Field mapClassToStringField;
    protected static Field mapClassToIdField;
    protected static Field mapStringToIdField;

    public void onEnable() {
        Quarries.plugin = this;
        // Each default is taken from Quarry's current static value, so an empty config file is
        // filled with the values the code already uses.
        final FileConfiguration config = this.getConfig();
        config.addDefault("default-width", Quarry.DEFAULT_WIDTH);
        config.addDefault("default-height", Quarry.DEFAULT_HEIGHT);
        config.addDefault("default-length", Quarry.DEFAULT_LENGTH);
        config.addDefault("quarry-material", Quarry.FRAME_MATERIAL.toString());
        config.addDefault("clearing-speed", Quarry.QUARRY_CLEAR_SPEED);
        config.addDefault("building-speed", Quarry.QUARRY_BUILD_SPEED);
        config.addDefault("mining-speed", Quarry.QUARRY_MINING_SPEED);
        config.addDefault("reduced-lag", false);
        config.options().header("List of materials for \"quarry-material\" can be found here: http://jd.bukkit.org/rb/apidocs/org/bukkit/Material.html");
        // With copyDefaults on, saveConfig writes every missing key to the file, and the reads
        // below fall back to the defaults for any key the file lacks.
        config.options().copyDefaults(true);
        this.saveConfig();

        Quarry.DEFAULT_HEIGHT = config.getInt("default-height");
        Quarry.DEFAULT_LENGTH = config.getInt("default-length");
        Quarry.DEFAULT_WIDTH = config.getInt("default-width");
        // The name is upper-cased before Enum.valueOf, so "iron_block" resolves to IRON_BLOCK; an
        // unknown name throws IllegalArgumentException, which nothing here catches.
        Quarry.FRAME_MATERIAL = Material.valueOf(config.getString("quarry-material").toUpperCase());
        Quarry.QUARRY_BUILD_SPEED = config.getInt("building-speed");
        Quarry.QUARRY_CLEAR_SPEED = config.getInt("clearing-speed");
        Quarry.QUARRY_MINING_SPEED = config.getInt("mining-speed");
        Quarry.REDUCED_LAG = config.getBoolean("reduced-lag");

        FileUtility.createFolder(this.getDataFolder().getAbsolutePath() + File.separator);
        this.database = new Database("plugins/" + this.getName() + "/quarries.db");
        try {
            // The primary key is the ID text column. A failure here is only printed, and enabling
            // goes on.
            this.database.createTable("quarries", "ID TEXT PRIMARY KEY NOT NULL", "OWNER TEXT NOT NULL", "WIDTH INT NOT NULL", "LENGTH INT NOT NULL", "HEIGHT INT NOT NULL", "CUSTOM BOOLEAN NOT NULL", "LOCATION TEXT NOT NULL", "FRAMELOCATION TEXT NOT NULL", "PHASE TEXT NOT NULL");
        } catch (final Exception e) {
            e.printStackTrace();
        }

        this.getServer().getPluginManager().registerEvents(new QuarryListeners(), this);
        // Runs after the Quarry statics above have been set from the config.
        Quarry.load();
        this.addRecipes();

        try {
            // The fields are looked up by these names as they stand. setAccessible lets get and
            // set below reach them whatever their declared access.
            Quarries.mapStringToClassField = EntityTypes.class.getDeclaredField("c");
            Quarries.mapClassToStringField = EntityTypes.class.getDeclaredField("d");
            Quarries.mapClassToIdField = EntityTypes.class.getDeclaredField("f");
            Quarries.mapStringToIdField = EntityTypes.class.getDeclaredField("g");

            Quarries.mapStringToClassField.setAccessible(true);
            Quarries.mapClassToStringField.setAccessible(true);
            Quarries.mapClassToIdField.setAccessible(true);
            Quarries.mapStringToIdField.setAccessible(true);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Uses the bat's numeric type id, so the CustomBat class is registered under the same id
        // as a normal bat.
        Quarries.addCustomEntity(CustomBat.class, "CustomBat_ADWD", EntityType.BAT.getTypeId());
    }

    protected static void addCustomEntity(final Class<? extends Entity> entityClass, final String name, final int id) {
        // Skips registration if any of the four field lookups failed in onEnable.
        if (Quarries.mapStringToClassField == null || Quarries.mapStringToIdField == null || Quarries.mapClassToStringField == null || Quarries.mapClassToIdField == null) { return; }
        try {
            final Map mapStringToClass = (Map) Quarries.mapStringToClassField.get(null);
            final Map mapStringToId = (Map) Quarries.mapStringToIdField.get(null);
            final Map mapClasstoString = (Map) Quarries.mapClassToStringField.get(null);
            final Map mapClassToId = (Map) Quarries.mapClassToIdField.get(null);

            // The name and the class each map to the id, and the class and the name map to each
            // other.
            mapStringToClass.put(name, entityClass);
            mapStringToId.put(name, id);
            mapClasstoString.put(entityClass, name);
            mapClassToId.put(entityClass, id);

            // Writes the same map objects back into the static fields; errors from any step are
            // printed rather than thrown.
            Quarries.mapStringToClassField.set(null, mapStringToClass);
            Quarries.mapStringToIdField.set(null, mapStringToId);
            Quarries.mapClassToStringField.set(null, mapClasstoString);
            Quarries.mapClassToIdField.set(null, mapClassToId);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void onDisable() {
        // Saving happens only here, when the plugin is disabled.
        Quarry.save();
    }

    private void addRecipes() {
        final ShapedRecipe recipe = new ShapedRecipe(Quarry.getItemstack());
        // Iron blocks fill both side columns, with redstone on top, a furnace in the middle and a
        // diamond pickaxe at the bottom. The result is the quarry item.
        recipe.shape(new String[] { "IRI", "IFI", "IDI" });
        recipe.setIngredient('I', Material.IRON_BLOCK);
        recipe.setIngredient('R', Material.REDSTONE);
        recipe.setIngredient('F', Material.FURNACE);
        recipe.setIngredient('D', Material.DIAMOND_PICKAXE);
        this.getServer().addRecipe(recipe);
    }

    public static Quarries getInstance() {
        return Quarries.plugin;
    }

    public Database getSqlDatabase() {
        return this.database;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String commandName, final String[] args) {
        // Non-players get false. Every player command returns true, whatever its name.
        if (!(sender instanceof Player)) { return false; }
        final Player player = (Player) sender;
        if (commandName.equalsIgnoreCase("test2")) {
            Location l = player.getLocation().clone();

            for (int i = 0; i < 20; i++) {
                l = l.add(0, 1, 0);
            }

            return true;
        }
        return true;
    }
}
