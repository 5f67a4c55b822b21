package me.altemex.bukkit.machines;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.altemex.bukkit.Quarries;
import me.altemex.bukkit.entities.CustomBat;
import me.altemex.bukkit.util.ReflectionUtil;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Furnace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * A furnace based machine that mines out the blocks in an area
 */
public class Quarry {

	/**
	 * In ticks, the time it takes for the quarry to lay 1 block. Lower is faster
	 */
	public static int QUARRY_BUILD_SPEED = 20;
	/**
	 * In ticks, the time it takes for the quarry to clear 1 block. Lower is faster
	 */
	public static int QUARRY_CLEAR_SPEED = 20;
	/**
	 * In ticks, the time it takes for the quarry to mine 1 block. Lower is faster
	 */
	public static int QUARRY_MINING_SPEED = 50;
	/**
	 * The default width of the quarry (used left and right depending on orientation of furnace)
	 */
	public static int DEFAULT_WIDTH = 11;
	/**
	 * The default length of the quarry (used forwards/backwards depending on orientation of furnace)
	 */
	public static int DEFAULT_LENGTH = 11;
	/**
	 * The default height of the quarry.
	 */
	public static int DEFAULT_HEIGHT = 6;
	/**
	 * The material used for the border of the quarry
	 */
	public static Material FRAME_MATERIAL = Material.IRON_BLOCK;
	public static boolean REDUCED_LAG = false;

	/**
	 * List of created quarries
	 */
	public static final Set<Quarry> QUARRIES = new HashSet<>();


	protected String uuid;
	protected String owner;
	protected int width;
	protected int length;
	protected int height;
	protected int speed;

	protected QuarryPhase phase;

	protected boolean customSize;

	protected Location armLocation;
	protected Location quarryLocation;
	protected Location originLocation;

	protected List<Location> frameLocations;
	protected List<Location> armLocations;

	protected List<CustomBat> entities;

	protected QuarryTimer timer;
	protected QuarryFrameDisplayTimer frameTimer;
	
	protected List<Location> clearBlocks = new ArrayList<>();
	
	private Map<ItemStack, Integer> durabilityUses = new HashMap<>();

	/**
	 * Builds the quarry with a new timer, which starts one tick later so callers can set phase
	 * first. The smelting slot is read as the tool upgrade and the fuel slot as fuel.
	 */
	public Quarry(String uuid, Location quarryLocation, int width, int length, int height, boolean customSize) {
		this.uuid = uuid;
		this.width = width;
		this.length = length;
		this.height = height;
		this.customSize = customSize;
		this.quarryLocation = quarryLocation;

		this.frameLocations = new ArrayList<>();
		this.armLocations = new ArrayList<>();

		this.updateTimerDelayed();
		// This is an offset relative to the furnace, not a world position: (0, 1 - height, 0), for
		// example (0, -5, 0) for height 6. The load method replaces it with the stored value.
		this.armLocation = new Location(quarryLocation.getWorld(), 0, -height + 1, 0);

		Block b = quarryLocation.getBlock();
		// A failed lookup is only printed, so the quarry still works, just without the custom
		// inventory name.
		try {
			// Get the NMS WorldServer instance from the bukkit CraftWorld
			Object nmsWorld = ReflectionUtil.getHandle(b.getWorld());
			// Get the tile entity at the location from the WorldServer
			Object tileEntityFurnace = ReflectionUtil.getMethod(nmsWorld.getClass(), "getTileEntity", int.class, int.class, int.class).invoke(nmsWorld, b.getX(), b.getY(), b.getZ());
			// Get the inventory name method of the TileEntityFurnace class
			Method method = ReflectionUtil.getMethod(tileEntityFurnace.getClass(), "a", String.class);
			// Set the custom inventory name of the furnace
			method.invoke(tileEntityFurnace, "Quarry Fuel Processing");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recreate the Quarry Timer and Display Timer (if quarry is not mining) one tick later
	 */
	public void updateTimerDelayed() {
		new BukkitRunnable() {
			@Override
			public void run() {
				updateTimer();
			}
		}.runTaskLater(Quarries.getInstance(), 1L);
	}

	/**
	 * Both timers are cancelled before new ones are made, so only one of each ever runs for this
	 * quarry.
	 */
	public void updateTimer() {
		if (timer != null) {
			timer.cancel();
		}
		if (frameTimer != null) {
			frameTimer.cancel();
		}

		int speed = phase == QuarryPhase.CLEARING ? QUARRY_CLEAR_SPEED : phase == QuarryPhase.BUILDING ? QUARRY_BUILD_SPEED : QUARRY_MINING_SPEED;
		// The block must still be a furnace, or this cast throws.
		Furnace furnace = (Furnace) this.getBlock().getState();
		ItemStack upgrade = furnace.getInventory().getSmelting();

		// A pickaxe in the smelting slot sets the mining period. Other items keep the default but
		// still get the efficiency cut and the floor.
		if (upgrade != null && phase == QuarryPhase.MINING) {
			Material m = upgrade.getType();
			if (m == Material.WOOD_PICKAXE) {
				speed = 40;
			} else if (m == Material.STONE_PICKAXE) {
				speed = 32;
			} else if (m == Material.IRON_PICKAXE) {
				speed = 25;
			} else if (m == Material.GOLD_PICKAXE) {
				speed = 12;
			} else if (m == Material.DIAMOND_PICKAXE) {
				speed = 16;
			}

			// Each efficiency level takes 2 ticks off. For example, a diamond pickaxe with
			// Efficiency 3 gives 16 - 6 = 10 ticks, and gold with Efficiency 4 gives 12 - 8 = 4,
			// which is raised to 6.
			if (upgrade.containsEnchantment(Enchantment.DIG_SPEED)) {
				speed -= upgrade.getEnchantmentLevel(Enchantment.DIG_SPEED) * 2;
			}
			speed = Math.max(speed, 6); // Minimum speed: 6 ticks
		}

		// Kept so that processFuel burns as many ticks as pass between timer runs.
		this.speed = speed;

		if (this.phase != QuarryPhase.MINING) {
			// The frame display only runs while building or clearing, every 2 ticks.
			this.frameTimer = new QuarryFrameDisplayTimer(this);
			this.frameTimer.runTaskTimer(Quarries.getInstance(), 2, 2);
		}
		this.timer = new QuarryTimer(this);
		this.timer.runTaskTimer(Quarries.getInstance(), speed, speed);
	}

	public void processBlock(Block block) {
		// This pickaxe only carries the upgrade's enchantments to decide silk touch and fortune.
		// Its type does not affect the drops.
		ItemStack tool = new ItemStack(Material.DIAMOND_PICKAXE);
		Furnace furnace = (Furnace) this.getBlock().getState();
		ItemStack upgrade = furnace.getInventory().getSmelting();

		if (upgrade != null) {
			tool.addUnsafeEnchantments(upgrade.getEnchantments());

			// With Unbreaking N, durability rises once every N + 1 uses. For example, at level 2
			// the count goes 1, 2, then 3 > 2, which resets it and adds one damage.
			if (upgrade.containsEnchantment(Enchantment.DURABILITY)) {
				if (this.durabilityUses.containsKey(upgrade)) {
					int count = this.durabilityUses.get(upgrade);
					
					count++;
					
					if (count > upgrade.getEnchantmentLevel(Enchantment.DURABILITY)) {
						count = 0;
						upgrade.setDurability((short) (upgrade.getDurability() + 1));
					}
					this.durabilityUses.put(upgrade, count);
				} else {
					this.durabilityUses.put(upgrade, 1);
				}
			} else {
				upgrade.setDurability((short) (upgrade.getDurability() + 1));
			}
			// A worn-out upgrade is removed and the timer rebuilt, so mining falls back to the
			// default speed.
			if (upgrade.getDurability() > upgrade.getType().getMaxDurability()) {
				furnace.getInventory().setSmelting(null);
				this.updateTimer();
			}
		}

		// Fortune doubles each drop stack with a chance of level × 7 percent, for example 21% at
		// level 3. Silk touch instead yields the block itself.
		if (!tool.containsEnchantment(Enchantment.SILK_TOUCH)) {
			for (ItemStack item : block.getDrops()) {
				if (tool.containsEnchantment(Enchantment.LOOT_BONUS_BLOCKS)) {
					double number = Math.random() * 100;
					if (number <= (tool.getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS) * 7)) {
						item.setAmount(item.getAmount() * 2);
					}
				}
				this.processItem(item);
			}
		} else {
			ItemStack item = new ItemStack(block.getType(), 1);
			if (tool.containsEnchantment(Enchantment.LOOT_BONUS_BLOCKS)) {
				double number = Math.random() * 100;
				if (number <= (tool.getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS) * 7)) {
					item.setAmount(2);
				}
			}
			this.processItem(item);
		}
	}

	private void processItem(ItemStack item) {
		// Air drops are skipped.
		if (item.getType() == Material.AIR) {
			return;
		}
		// Items go into a chest directly above the furnace only when the whole stack fits, so a
		// stack is never split. Otherwise it is dropped at that block.
		Block b = this.quarryLocation.getBlock().getRelative(BlockFace.UP);
		if (b.getState() instanceof Chest) {
			Chest chest = (Chest) b.getState();
			if (QuarryUtility.willItemFitIntoInventory(chest.getInventory(), item)) {
				chest.getInventory().addItem(item);
			} else {
				b.getWorld().dropItem(b.getLocation(), item);
			}
		} else {
			b.getWorld().dropItem(b.getLocation(), item);
		}
	}

	public void processFuel(boolean refuel) {
		if (this.isFueled()) {
			Furnace furnace = (Furnace) this.getBlock().getState();
			// Burn time can go to zero or below, and isFueled then reports the furnace as
			// unfueled.
			furnace.setBurnTime((short) (furnace.getBurnTime() - (this.speed)));
		} else if (refuel) {
			refuel();
		}
	}

	public boolean isFueled() {
		Furnace furnace = (Furnace) this.getBlock().getState();
		if (furnace.getBurnTime() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void refuel() {
		Block b = this.getBlock();
		Furnace furnace = (Furnace) b.getState();
		ItemStack fuelItem = furnace.getInventory().getFuel();

		if (fuelItem != null && QuarryUtility.isFuel(fuelItem)) {
			int time = 0;
			try {
				// Get an NMS copy of the fuel item
				Method asNMSCopy = ReflectionUtil.getMethod(ReflectionUtil.getCraftClass("inventory.CraftItemStack"), "asNMSCopy", ItemStack.class);
				Object fuel = asNMSCopy.invoke(null, fuelItem);
				// Get the fuel ticks for "smelting" the item (fuelItem)
				time = (int) ReflectionUtil.getMethod(ReflectionUtil.getNMSClass("TileEntityFurnace"), "fuelTime", fuel.getClass()).invoke(null, fuel);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both fields get the same value, so the new fuel starts as a full burn.
			try {
				// Get the NMS WorldServer instance of the bukkit world and the TileEntityFurnace
				Object nmsWorld = ReflectionUtil.getHandle(b.getWorld());
				Object tileEntityFurnace = ReflectionUtil.getMethod(nmsWorld.getClass(), "getTileEntity", int.class, int.class, int.class).invoke(nmsWorld, b.getX(), b.getY(), b.getZ());

				// Access the "burnTime" field of the TileEntityFurnace class
				Field burnTime = ReflectionUtil.getField(tileEntityFurnace.getClass(), "burnTime");
				// Make the field "accessible" (public)
				burnTime.setAccessible(true);
				// Update the field to have the burn time of the fuel item we calculated before
				burnTime.setInt(tileEntityFurnace, time);

				// Access the "ticksForCurrentFuel" field of the TileEntityFurnace class
				Field ticksForCurrentFuel = ReflectionUtil.getField(tileEntityFurnace.getClass(), "ticksForCurrentFuel");
				// Make the field "accessible" (public)
				ticksForCurrentFuel.setAccessible(true);
				// Update the field to have the burn time of the fuel item we calculated before
				ticksForCurrentFuel.setInt(tileEntityFurnace, time);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// One fuel item is used per refuel, and the last one empties the slot.
			if (fuelItem.getAmount() == 1) {
				furnace.getInventory().setFuel(null);
			} else {
				fuelItem.setAmount(fuelItem.getAmount() - 1);
			}
		}
	}

	public Block getBlock() {
		return this.quarryLocation.getBlock();
	}

	public List<Location> getFrameLocations() {
		return this.frameLocations;
	}

	public List<Location> getArmLocations() {
		return this.armLocations;
	}

	public BlockFace getFacing() {
		org.bukkit.material.Furnace furnace = ((org.bukkit.material.Furnace) this.quarryLocation.getBlock().getState().getData());
		return furnace.getFacing();
	}
	
	/**
	 * The timers are stopped first so no tick acts on blocks being removed. This needs timer and
	 * entities to be set, which only happens after createQuarry and the delayed updateTimer.
	 */
	public void remove() {
		this.timer.cancel();
		if (this.frameTimer != null) {
			this.frameTimer.cancel();
		}

		this.quarryLocation.getWorld().dropItemNaturally(this.quarryLocation, getItemstack());
		this.quarryLocation.getBlock().setType(Material.AIR);
		
		for (CustomBat cb : this.entities) {
			// The bat's block entity is killed before the bat itself.
			cb.block.die();
			cb.die();
		}
		for (Location source : this.armLocations) {
			source.getBlock().setType(Material.AIR);
		}

		for (Location source : this.frameLocations) {
			source.getBlock().setType(Material.AIR);
		}

		try {
			// The row is deleted by ID, so this quarry will not come back on load.
			Quarries.getInstance().getSqlDatabase().simpleDelete("quarries", new String[] { "ID" }, new Object[] { this.uuid });
		} catch (SQLException e) {
			e.printStackTrace();
		}

		QUARRIES.remove(this);
	}

	/**
	 * Constructs the quarry
	 *
	 * @param quarryLocation
	 *            - The furnace location
	 * @param width
	 *            - The width of the quarry, default is 11
	 * @param length
	 *            - The length of the quarry, default is 11
	 */
	public static Quarry createQuarry(String owner, Location quarryLocation, int width, int height, int length) {
		// Initialize the starting point of the quarry
		org.bukkit.material.Furnace furnace = ((org.bukkit.material.Furnace) quarryLocation.getBlock().getState().getData());
		Location regionStart = quarryLocation.getBlock().getRelative(furnace.getFacing()).getLocation();
		// The parameter order here is (width, height, length), unlike the constructor's (width,
		// length, height).
		Quarry quarry = new Quarry(Quarry.generateUniqueQuarryId(), quarryLocation, width, length, height, false);
		// This is set after construction, which works because the timer reads phase only one tick
		// later.
		quarry.phase = QuarryPhase.CLEARING;
		
		// Calculate the corner of the region at the starting furnace
		int xStart = Math.round(width / 2);
		int zStart = Math.round(length / 2);
		int xEnd = width;
		int zEnd = length;

		// The origin ends up on the top layer, one block inside the frame corner. For example,
		// facing north with width 11, it is the furnace plus (-4, height - 1, -2).
		quarry.originLocation = new Location(regionStart.getWorld(), 0, height - 1, 0);

        BlockFace facing = quarry.getFacing();
        
		// The region starts at the block in front of the furnace and runs away from it. Any facing
		// other than these four leaves the frame and clear lists empty.
		switch(facing) {
		case EAST:
			quarry.originLocation.add(2, 0, -zStart + 1);

			zStart = -Math.round(length / 2);
			xStart = 0;
			zEnd = zStart + length;
			xEnd = xStart + width;

			break;
		case NORTH:
			quarry.originLocation.add(-xStart + 1, 0, -2);

			xStart = -Math.round(width / 2);
			zStart = 0;
			xEnd = xStart + width;
			zEnd = zStart - length;
			break;
		case SOUTH:
			quarry.originLocation.add(xStart - 1, 0, 2);

			xStart = Math.round(width / 2);
			zStart = 0;
			xEnd = xStart - width;
			zEnd = zStart + length;

			break;
		case WEST:
			quarry.originLocation.add(-2, 0, zStart - 1);

			zStart = Math.round(length / 2);
			xStart = 0;
			zEnd = zStart - length;
			xEnd = xStart - width;
			break;
		default:
			break;
		}
		
		quarry.originLocation.add(quarryLocation);
		List<Location> clearBlocks = new ArrayList<>();

		for (int y = 0; y < height; y++) {
			if (facing == BlockFace.NORTH || facing == BlockFace.SOUTH) {
				// The loops step toward the end with != so they work in either direction. A width,
				// length or height of 0 adds nothing.
				for (int z = zStart; z != zEnd;) {
					for (int x = xStart; x != xEnd;) {
						int validCount = 0;

						/*
						 * A location is part of the frame when it lies on the boundary of the region
						 * on at least two of the three axes (x, z and y), which puts it on an edge.
						 */
						if (x == xStart || x == xEnd - (xStart > xEnd ? -1 : 1)) {
							validCount++;
						}
						if (z == zStart || z == zEnd - (zStart > zEnd ? -1 : 1)) {
							validCount++;
						}
						if (y == 0 || y == height - 1) {
							validCount++;
						}
						if (validCount >= 2) { // On at least two boundaries, so on an edge of the frame
							quarry.frameLocations.add(regionStart.clone().add(x, y, z));
						}
						// Frame blocks are cleared too. Entries run from the bottom layer up.
						clearBlocks.add(regionStart.clone().add(x, y, z));
						if (xStart > xEnd) {
							x--;
						} else {
							x++;
						}
					}
					if (zStart > zEnd) {
						z--;
					} else {
						z++;
					}
				}
			} else if (facing == BlockFace.EAST || facing == BlockFace.WEST) {
				for (int x = xStart; x != xEnd;) {
					for (int z = zStart; z != zEnd;) {
						int validCount = 0;
						if (x == xStart || x == xEnd - (xStart > xEnd ? -1 : 1)) {
							validCount++;
						}
						if (z == zStart || z == zEnd - (zStart > zEnd ? -1 : 1)) {
							validCount++;
						}
						if (y == 0 || y == height - 1) {
							validCount++;
						}
						if (validCount >= 2) { // On at least two boundaries, so on an edge of the frame
							quarry.frameLocations.add(regionStart.clone().add(x, y, z));
						}
						clearBlocks.add(regionStart.clone().add(x, y, z));
						if (zStart > zEnd) {
							z--;
						} else {
							z++;
						}
					}
					if (xStart > xEnd) {
						x--;
					} else {
						x++;
					}
				}
			}
		}

		quarry.entities = new ArrayList<>();
		quarry.clearBlocks = clearBlocks;
		quarry.owner = owner;

		QUARRIES.add(quarry);
		return quarry;
	}

	public static String generateUniqueQuarryId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * This is a linear scan over every quarry using exact Location equality, and it returns null
	 * when nothing matches.
	 */
	public static Quarry getQuarry(Block block) {
		for (Quarry q : QUARRIES) {
			if (q.quarryLocation.equals(block.getLocation())) {
				return q;
			}
		}
		return null;
	}

	public static void load() {
		try {
			ResultSet rs = Quarries.getInstance().getSqlDatabase().simpleSelect("quarries", "*");

			while (rs.next()) {
				String uuid = rs.getString("ID");
				try {
					String owner = rs.getString("OWNER");
					int width = rs.getInt("WIDTH");
					int length = rs.getInt("LENGTH");
					int height = rs.getInt("HEIGHT");
					boolean customSize = rs.getBoolean("CUSTOM");
					Location quarryLocation = QuarryUtility.stringToLocation(rs.getString("LOCATION"));
					Location armLocation = QuarryUtility.stringToLocation(rs.getString("FRAMELOCATION"));
					QuarryPhase quarryPhase = QuarryPhase.valueOf(rs.getString("PHASE"));
					
					if (quarryLocation.getBlock().getType() == Material.FURNACE || quarryLocation.getBlock().getType() == Material.BURNING_FURNACE) {
						// createQuarry gives the quarry a fresh id and the CLEARING phase, and
						// both are overwritten from the row. The frame is recomputed from the
						// furnace's current facing.
						Quarry quarry = Quarry.createQuarry(owner, quarryLocation, width, height, length);
						quarry.phase = quarryPhase;
						quarry.customSize = customSize;
						quarry.armLocation = armLocation;
						quarry.uuid = uuid;
					} else {
						// Rows whose block is no longer a furnace, or that fail to parse, are
						// deleted.
						Quarries.getInstance().getSqlDatabase().simpleDelete("quarries", new String[] { "ID" }, new Object[] { uuid });
					}
				} catch (Exception e) {
					Quarries.getInstance().getSqlDatabase().simpleDelete("quarries", new String[] { "ID" }, new Object[] { uuid });
				}
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void save() {
		for (Quarry q : QUARRIES) {
			try {
				// Arm blocks and bats are removed before saving, so none are left in the world. On
				// load the arm position comes only from FRAMELOCATION.
				for (Location loc : q.armLocations) {
					loc.getBlock().setType(Material.AIR);
				}
				
				for (CustomBat entity : q.entities) {
					entity.block.die();
					entity.die();
				}
				Quarries.getInstance().getSqlDatabase().insertInto("quarries", new String[] { "ID", "OWNER", "WIDTH", "LENGTH", "HEIGHT", "CUSTOM", "LOCATION", "FRAMELOCATION",
						"PHASE" },
						new Object[] { q.uuid, q.owner, q.width, q.length, q.height, q.customSize, QuarryUtility.locationToString(q.quarryLocation),
								QuarryUtility.locationToString(q.armLocation), q.phase.toString()
								});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static ItemStack getItemstack() {
		ItemStack item = new ItemStack(Material.FURNACE);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName("Quarry");
		meta.setLore(Arrays.asList(ChatColor.GRAY + "Will mine out blocks in a specified area"));
		item.setItemMeta(meta);
		return item;
	}
}
