/*
 * Main plugin class. On enable it picks a permission plugin, builds the machines and config
 * managers, registers the machine and redstone listeners, loads every machine type and starts a
 * repeating asynchronous save; on disable it saves every type again. The detected permission type
 * and the GroupManager instance are public statics that PluginUtility reads, so they must be set
 * before any permission check runs. It also handles the test and giveitem commands.
 */
package me.altemex.bukkit;

import de.bananaco.bpermissions.api.ApiLayer;
import de.bananaco.bpermissions.api.CalculableType;

import java.util.ArrayList;
import java.util.List;

import me.altemex.bukkit.machines.MachineAutoCrafter;
import me.altemex.bukkit.machines.MachineBlockBreaker;
import me.altemex.bukkit.machines.MachineDeployer;
import me.altemex.bukkit.machines.MachineFilter;
import me.altemex.bukkit.machines.MachineFrame;
import me.altemex.bukkit.machines.MachineMiningWell;
import me.altemex.bukkit.machines.MachineMotor;
import me.altemex.bukkit.machines.MachineQuarry;
import me.altemex.bukkit.machines.MachineRedstoneTimer;
import me.altemex.bukkit.machines.MachineWorldAnchor;
import me.altemex.bukkit.machines.MachinesListener;
import me.altemex.bukkit.machines.MachinesManager;
import me.altemex.bukkit.machines.MachinesUtility;
import me.altemex.bukkit.redstone.RedstoneListener;
import me.altemex.bukkit.saving.SaveMachinesThread;

import org.anjocaido.groupmanager.GroupManager;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class TekkitInspired extends JavaPlugin {
    /**
     * Static so helpers without a plugin reference can branch on it. It stays None until onEnable
     * runs detection.
     */
    public static PermissionsType PERMISSIONS = PermissionsType.None;
    /**
     * Assigned only when GroupManager is the detected plugin; PluginUtility.hasPermission reads
     * it.
     */
    public static GroupManager GROUPMANAGER = null;

    /**
     * One public list per machine type, created empty along with the plugin object and reachable
     * from any code holding this instance.
     */
    public ArrayList<MachineRedstoneTimer> redstoneTimers = new ArrayList<MachineRedstoneTimer>();
    public ArrayList<MachineMiningWell> miningWells = new ArrayList<MachineMiningWell>();
    public List<MachineBlockBreaker> blockBreakers = new ArrayList<MachineBlockBreaker>();
    public ArrayList<MachineFilter> filters = new ArrayList<MachineFilter>();
    public ArrayList<MachineQuarry> quarries = new ArrayList<MachineQuarry>();
    public ArrayList<MachineFrame> frames = new ArrayList<MachineFrame>();
    public ArrayList<MachineMotor> motors = new ArrayList<MachineMotor>();
    public ArrayList<MachineDeployer> deployers = new ArrayList<MachineDeployer>();
    public ArrayList<MachineWorldAnchor> anchors = new ArrayList<MachineWorldAnchor>();
    public ArrayList<MachineAutoCrafter> autoCrafters = new ArrayList<MachineAutoCrafter>();

    /**
     * Both managers are set in onEnable and handed out by the getters below; they are null before
     * onEnable runs.
     */
    private MachinesManager machinesManager;
    private ConfigManager configManager;

    public void onEnable() {
        // The detection order sets priority: PermissionsEx beats bPermissions, which beats
        // GroupManager, when several are installed. getPlugin returns null for a plugin that is
        // not loaded.
        Plugin permissionsEx = getServer().getPluginManager().getPlugin("PermissionsEx");
        if (permissionsEx != null)
            TekkitInspired.PERMISSIONS = PermissionsType.PermissionsEx;
        else {
            Plugin bPermissions = getServer().getPluginManager().getPlugin("bPermissions");
            if (bPermissions != null)
                TekkitInspired.PERMISSIONS = PermissionsType.bPermissions;
            else {
                Plugin groupManager = getServer().getPluginManager().getPlugin("GroupManager");
                if (groupManager != null) {
                    TekkitInspired.PERMISSIONS = PermissionsType.GroupManager;
                    // The cast keeps the GroupManager instance so PluginUtility.hasPermission can
                    // reach its worlds holder.
                    TekkitInspired.GROUPMANAGER = (GroupManager)groupManager;
                }
                else
                    TekkitInspired.PERMISSIONS = PermissionsType.None;
            }
        }

        // Both managers are built before the listeners are registered and before any machine is
        // loaded, so the config statics are already filled when loading starts.
        this.machinesManager = new MachinesManager(this);
        this.configManager = new ConfigManager(this);

        getServer().getPluginManager().registerEvents(new MachinesListener(this), this);
        getServer().getPluginManager().registerEvents(new RedstoneListener(this), this);

        // Each loader has its own try, so one failing type does not stop the rest. Its exception
        // is printed.
        try { this.machinesManager.loadBlockBreakers(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.loadRedstoneTimers(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.loadMiningWells(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.loadFilters(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.loadQuarries(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.loadMotors(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.loadFrames(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.loadDeployers(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.loadWorldAnchors(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.loadAutoCrafters(); } catch (Exception e) { e.printStackTrace(); }

        // The save task runs off the main server thread, first after 3600 ticks and then every
        // 3600 ticks. onDisable performs a final save of every type.
        getServer().getScheduler().runTaskTimerAsynchronously(this, new SaveMachinesThread(this),
                (60 * 60), (60 * 60));
    }

    public void onDisable() {
        // Same pattern as loading: every type gets its save attempt even if an earlier one throws,
        // and the exception is printed.
        try { this.machinesManager.saveBlockBreakers(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.saveRedstoneTimers(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.saveMiningWells(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.saveFilters(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.saveQuarries(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.saveMotors(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.saveFrames(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.saveDeployers(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.saveWorldAnchors(); } catch (Exception e) { e.printStackTrace(); }
        try { this.machinesManager.saveAutoCrafters(); } catch (Exception e) { e.printStackTrace(); }
    }

    /*
     * Get the machines manager
     */
    public MachinesManager getMachinesManager() { return this.machinesManager; }

    /*
     * Get the config manager
     */
    public ConfigManager getConfigManager() { return this.configManager; }

    /**
     * Always returns true, so Bukkit never prints the command's usage text itself. A console
     * sender leaves player null, and both commands are skipped silently.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = null;
        if (sender instanceof Player)
            player = (Player)sender;

        String commandName = command.getName();
        // getName gives the registered command name rather than the label typed, so an alias still
        // reaches these branches.
        if (commandName.equalsIgnoreCase("test") && player != null) {
            // Debug output: sends the isCookable result for iron ore and then for diamond as plain
            // text.
            player.sendMessage(MachinesUtility.isCookable(new ItemStack(Material.IRON_ORE, 1)) + "");
            player.sendMessage(MachinesUtility.isCookable(new ItemStack(Material.DIAMOND, 1)) + "");
        }

        if (commandName.equalsIgnoreCase("giveitem") && player != null) {
            String playerName = player.getName();
            // Starts false and is set to true only by the branch for the detected plugin.
            boolean hasPermissions = false;
            if (PERMISSIONS == PermissionsType.bPermissions) {
                if (ApiLayer.hasPermission(player.getWorld().getName(), CalculableType.USER,
                        playerName, "tekkitinspired.give"))
                    hasPermissions = true;
            }
            else if (PERMISSIONS == PermissionsType.GroupManager) {
                if (PluginUtility.hasPermission(player, "tekkitinspired.give"))
                    hasPermissions = true;
            }
            else if (PERMISSIONS == PermissionsType.PermissionsEx) {
                if (PermissionsEx.getUser(player).has("tekkitinspired.give"))
                    hasPermissions = true;
            }
            else if (PERMISSIONS == PermissionsType.None) {
                // With no permission plugin, only operators may give items.
                if (player.isOp())
                    hasPermissions = true;
            }
            if (hasPermissions) {
                // Exactly one argument is required. Names are matched ignoring case, and the
                // confirmation repeats the name in lower case. Example: /giveitem QUARRY adds the
                // quarry item and prints "You have been given a quarry".
                if (args.length == 1) {
                    ItemStack item = null;
                    // "filler" leaves item null, so it falls through to the list of accepted names
                    // even though that list includes it.
                    if (args[0].equalsIgnoreCase("crafter"))
                        item = MachinesUtility.getAutoCrafterItemStack();
                    else if (args[0].equalsIgnoreCase("breaker"))
                        item = MachinesUtility.getBlockBreakerItemStack();
                    else if (args[0].equalsIgnoreCase("deployer"))
                        item = MachinesUtility.getDeployerItemStack();
                    else if (args[0].equalsIgnoreCase("filler")) {
                        // no item is given for this name
                    }
                    else if (args[0].equalsIgnoreCase("filter"))
                        item = MachinesUtility.getFilterItemStack();
                    else if (args[0].equalsIgnoreCase("frame"))
                        item = MachinesUtility.getFrameItemStack();
                    else if (args[0].equalsIgnoreCase("well"))
                        item = MachinesUtility.getMiningWellItemStack();
                    else if (args[0].equalsIgnoreCase("motor"))
                        item = MachinesUtility.getMotorItemStack();
                    else if (args[0].equalsIgnoreCase("quarry"))
                        item = MachinesUtility.getQuarryItemStack();
                    else if (args[0].equalsIgnoreCase("timer"))
                        item = MachinesUtility.getRedstoneTimerItemStack();
                    else if (args[0].equalsIgnoreCase("anchor"))
                        item = MachinesUtility.getWorldAnchorItemStack();
                    // Any name left without an item reaches this check as null, so nothing is
                    // added and the list of names is sent instead.
                    if (item != null) {
                        player.getInventory().addItem(item);
                        player.sendMessage(ChatColor.GREEN + "You have been given a " + args[0].toLowerCase());
                    }
                    else
                        player.sendMessage(ChatColor.RED + "Acceptable machine names: breaker, deployer, filler, filter, frame, well, motor, quarry, timer, anchor, crafter");
                }
                else
                    player.sendMessage(ChatColor.RED + "The proper usage of this command is /giveitem [item]");
            }
            else
                player.sendMessage(ChatColor.DARK_RED + "You do not have the required permissions to use this command!");
        }

        return true;
    }

}
