/*
 * Keeps two shared static lists, one of machine prototypes registered by id and one of live
 * machines placed in worlds. On enable it schedules load 20 ticks later. Load adds each
 * prototype's recipe and rebuilds placed machines from the YAML files in the machines folder, and
 * on disable save rewrites those files from the placed list. A repeating task ticks every placed
 * machine and retires any whose block no longer matches. Listeners route place, break, interact,
 * dispense and a plugin-raised powered event to the machine at the affected block's location.
 */
package me.altemex.bukkit;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.altemex.bukkit.machines.MachineBlock;
import me.altemex.bukkit.machines.events.BlockPoweredEvent;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class MachineHub extends JavaPlugin {
	/**
	 * Holds one prototype per machine type. Lookups by id or item scan it in order, so when two
	 * prototypes share an id or item, the first one wins.
	 */
	public static final List<MachineBlock> registeredMachines = new ArrayList<>();
	/**
	 * Holds the live instances, shared by the tick task, the listeners and MachineUtility. Save
	 * writes only from this list.
	 */
	public static final List<MachineBlock> placedMachines = new ArrayList<>();

	@Override
	public void onEnable() {
		File folder = new File(this.getDataFolder().getAbsolutePath());
		folder.mkdir();
		try {
			if (!folder.exists()) {
				folder.createNewFile();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// The 20-tick delay gives other code time to call registerMachine before load reads the
		// registered list. The tick task starts at 25, so its first run comes after load.
		new SetupTimer(this).runTaskLater(this, 20L);
		// Repeats every 5 ticks, four times a second at 20 ticks per second.
		new TickTimer().runTaskTimer(this, 25L, 5L);
		this.getServer().getPluginManager().registerEvents(new MachineListeners(this), this);
	}

	@Override
	public void onDisable() {
		this.save();
	}

	private void load() {
		for (final MachineBlock machine : registeredMachines) {
			this.getServer().addRecipe(machine.getRecipe());
		}
		File folder = new File(this.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator);
		folder.mkdirs();
		try {
			if (!folder.exists()) {
				folder.createNewFile();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// Each .yml file describes one placed machine. If a file's id matches no registered
		// prototype, addMachine returns null and that machine is not restored.
		for (final File file : folder.listFiles()) {
			if (file.getPath().endsWith(".yml")) {
				try {
					final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
					final World world = this.getServer().getWorld(config.getString("location.world"));
					final int x = config.getInt("location.x");
					final int y = config.getInt("location.y");
					final int z = config.getInt("location.z");
					final int id = config.getInt("id");
					final Location location = new Location(world, x, y, z);
					final MachineBlock machine = MachineUtility.getMachineFromId(id);
					// addMachine builds a fresh instance and also sets the world block to the
					// machine's block type.
					final MachineBlock newMachine = MachineUtility.addMachine(machine, location);
					if (config.contains("persistent")) {
						final Set<String> persistent = config.getConfigurationSection("persistent").getKeys(false);
						for (final String key : persistent) {
							newMachine.setPersistentData(key, config.get("persistent." + key));
						}
					}
					if (config.contains("inventory")) {
						final List<?> listItems = config.getList("inventory");
						final ItemStack[] items = new ItemStack[listItems.size()];
						for (int i = 0; i < listItems.size(); i++) {
							items[i] = (ItemStack) listItems.get(i);
						}
						// Saved contents are ignored for machines that have no inventory.
						if (newMachine.getInventory() != null) {
							newMachine.getInventory().setContents(items);
						}
					}

				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void save() {
		File folder = new File(this.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator);
		folder.mkdirs();
		try {
			if (!folder.exists()) {
				folder.createNewFile();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// Old files are deleted first so numbering restarts at 1 with no leftovers. For example, 5
		// old files and 3 machines now leaves only machine-1 to machine-3.
		for (final File file : folder.listFiles()) {
			file.delete();
		}
		int count = 1;
		for (final MachineBlock machine : placedMachines) {
			final File file = new File(this.getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "machine-" + count + ".yml");
			// The file was just deleted, so this starts from an empty configuration.
			final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			config.set("id", machine.getId());
			config.set("location.world", machine.getLocation().getWorld().getName());
			config.set("location.x", machine.getLocation().getBlockX());
			config.set("location.y", machine.getLocation().getBlockY());
			config.set("location.z", machine.getLocation().getBlockZ());
			if (machine.getInventory() != null) {
				// Stored as an array, which load reads back with getList and casts to ItemStack
				// entry by entry.
				config.set("inventory", machine.getInventory().getContents());
			}
			final Set<String> keys = machine.getPersistentKeys();
			for (final String key : keys) {
				config.set("persistent." + key, machine.getPersistentValue(key));
			}
			try {
				config.save(file);
			} catch (final IOException e) {
				e.printStackTrace();
			}
			count++;
		}
	}

	public static void registerMachine(final MachineBlock machine) {
		registeredMachines.add(machine);
	}

	/**
	 * Repeating task that ticks every placed machine and retires any whose block type no longer
	 * equals getBlockRepresentation. Retiring calls onRemove but drops no items.
	 */
	class TickTimer extends BukkitRunnable {

		@Override
		public void run() {
			// Removal waits for the second loop because changing placedMachines during the
			// for-each would throw ConcurrentModificationException.
			final Set<MachineBlock> toRemove = new HashSet<>();
			for (final MachineBlock machine : placedMachines) {
				machine.onTick();
				if (machine.getLocation().getBlock().getType() != machine.getBlockRepresentation()) {
					toRemove.add(machine);
				}
			}
			for (final MachineBlock machine : toRemove) {
				machine.onRemove();
				placedMachines.remove(machine);
			}
		}
	}

	// Lets us call a private function
	class SetupTimer extends BukkitRunnable {
		private MachineHub plugin;

		public SetupTimer(final MachineHub plugin) {
			this.plugin = plugin;
		}

		@Override
		public void run() {
			try {
				// getDeclaredMethod searches only the runtime class, so it finds load only when
				// plugin is a MachineHub itself and not a subclass.
				final Method method = this.plugin.getClass().getDeclaredMethod("load");
				method.setAccessible(true);
				method.invoke(this.plugin);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Routes Bukkit block and player events to the machine at the affected location, and turns
	 * rising redstone current into BlockPoweredEvent.
	 */
	class MachineListeners implements Listener {
		private MachineHub plugin;
		/**
		 * Holds blocks beside a redstone change that were not yet powered. The next physics event
		 * on each one consumes its entry and decides whether it became powered.
		 */
		private Set<Block> redstoneBlocks = new HashSet<>();

		public MachineListeners(final MachineHub plugin) {
			this.plugin = plugin;
		}

		@SuppressWarnings("unused")
		@EventHandler
		public void onBlockPlace(BlockPlaceEvent event) {
			final Location location = event.getBlock().getLocation();
			final ItemStack item = event.getItemInHand();
			// The held item is compared with each prototype's item, ignoring amount and
			// durability.
			final MachineBlock machine = MachineUtility.getMachineFromMachineItemstack(item);
			if (machine != null) {
				// addMachine also sets the block type, replacing whatever the placed item put
				// there.
				MachineBlock newMachine = MachineUtility.addMachine(machine, location);
				if (newMachine != null) {
					newMachine.onPlace();
				}
			}
		}

		@SuppressWarnings("unused")
		@EventHandler
		public void onBlockBreak(BlockBreakEvent event) {
			final Block block = event.getBlock();
			final Location location = block.getLocation();
			final MachineBlock machine = MachineUtility.getMachineFromLocation(location);
			if (machine != null) {
				// Cancelled so the normal break does not happen. breakMachine clears the block and
				// drops the machine item and its contents itself.
				event.setCancelled(true);
				MachineUtility.breakMachine(machine);
			}
		}

		@SuppressWarnings("unused")
		@EventHandler
		public void onPlayerInteract(PlayerInteractEvent event) {
			final Block block = event.getClickedBlock();
			if (block != null) {
				final MachineBlock machine = MachineUtility.getMachineFromLocation(block.getLocation());
				if (machine != null) {
					machine.onInteract(event);
				}
			}
		}

		@SuppressWarnings("unused")
		@EventHandler
		public void onBlockPowered(BlockPoweredEvent event) {
			final Block block = event.getBlock();
			final MachineBlock machine = MachineUtility.getMachineFromLocation(block.getLocation());
			if (machine != null) {
				machine.onPowered();
			}
		}

		@SuppressWarnings("unused")
		@EventHandler
		public void onBlockDispense(BlockDispenseEvent event) {
			final Block block = event.getBlock();
			final MachineBlock machine = MachineUtility.getMachineFromLocation(block.getLocation());
			if (machine != null) {
				// A block holding a machine dispenses nothing.
				event.setCancelled(true);
			}
		}

		@SuppressWarnings("unused")
		@EventHandler(priority = EventPriority.MONITOR)
		public void onBlockRedstone(BlockRedstoneEvent event) {
			final Block block = event.getBlock();
			final Location location = block.getLocation();
			// Only a rising edge from 0 to a positive current continues. For example, 0 to 15
			// passes, while 15 to 14 or 15 to 0 returns here.
			if (event.getOldCurrent() != 0) {
				return;
			}
			if (event.getNewCurrent() <= 0) {
				return;
			}
			// Marks neighbouring non-air blocks that are not yet powered, so onBlockPhysics can
			// check them when their update arrives.
			for (final Block adjacentBlock : getAdjacentBlocks(location, true)) {
				if (!adjacentBlock.isBlockPowered() && isValidMaterial(adjacentBlock.getType())) {
					this.redstoneBlocks.add(adjacentBlock);
				}
			}
		}

		@SuppressWarnings("unused")
		@EventHandler(priority = EventPriority.MONITOR)
		public void onBlockPhysics(BlockPhysicsEvent event) {
			final Block block = event.getBlock();
			// Each candidate is checked once. It is removed before the power test, so a later
			// physics event on it does nothing unless redstone adds it again.
			if (this.redstoneBlocks.contains(block)) {
				this.redstoneBlocks.remove(block);
				if (block.isBlockPowered()) {
					BlockPoweredEvent blockEvent = new BlockPoweredEvent(block, true);
					// Raised through the plugin manager so onBlockPowered and any other listener
					// receive it.
					this.plugin.getServer().getPluginManager().callEvent(blockEvent);
					// Neighbours that are indirectly but not directly powered, and are not still
					// pending, get their own event with the flag false.
					for (final Block adjacentBlock : getAdjacentBlocks(block.getLocation(), false)) {
						if (isValidMaterial(adjacentBlock.getType()) && !adjacentBlock.isBlockPowered() && !this.redstoneBlocks.contains(adjacentBlock)) {
							if (adjacentBlock.isBlockIndirectlyPowered()) {
								blockEvent = new BlockPoweredEvent(adjacentBlock, false);
								this.plugin.getServer().getPluginManager().callEvent(blockEvent);
							}
						}
					}
				}
			}
		}

		/**
		 * Returns the six face neighbours in the order north, east, south, west, up, down,
		 * followed by the block itself.
		 */
		private Block[] getAdjacentBlocks(final Location location, final boolean include) {
			final Block block = location.getBlock();
			final Block[] blocks = new Block[] {
					block.getRelative(BlockFace.NORTH), // Block->North
					block.getRelative(BlockFace.EAST), // Block->East
					block.getRelative(BlockFace.SOUTH), // Block->South
					block.getRelative(BlockFace.WEST), // Block->West
					block.getRelative(BlockFace.UP), // Block->Up
					block.getRelative(BlockFace.DOWN), // Block->Down
					block // Block
			};
			if (include) {
				ArrayUtils.add(blocks, block);
			}
			return blocks;
		}

		/**
		 * Any material other than AIR counts.
		 */
		private boolean isValidMaterial(Material material) {
			if (material == Material.AIR) {
				return false;
			}
			return true;
		}
	}
}
