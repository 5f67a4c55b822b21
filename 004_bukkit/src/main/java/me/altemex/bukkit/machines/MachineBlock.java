package me.altemex.bukkit.machines;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.altemex.bukkit.MachineUtility;
import me.altemex.bukkit.machines.events.MachineEjectItemEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Beacon;
import org.bukkit.block.Block;
import org.bukkit.block.Furnace;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * Base type for a machine: holds its id, world location, item and block forms, recipe, inventory
 * and a key/value store, with no-op hooks for ticking, placing, removing, power and clicks.
 */
public class MachineBlock {
	/**
	 * The machine id.
	 */
	private int id;
	/**
	 * An Object hash map used for storing persistent data.
	 */
	private Map<String, Object> persistentData = new HashMap<String, Object>();
	/**
	 * The block to be used to represent the machine in the world.
	 */
	private Material blockRepresentation;
	/**
	 * The item which represents this machine.
	 */
	private MachineItem itemRepresentation;
	/**
	 * The recipe that should be used to make this machine.
	 */
	private Recipe recipe;
	/**
	 * The location this machine is contained in the world.
	 */
	private Location location;
	/**
	 * The inventory for the machine.
	 */
	private Inventory inventory;
	
	/**
	 * 
	 * Constructor for creating a new machine.
	 * @param id
	 */
	public MachineBlock(int id) {
		this.id = id;
	}
	
	/**
	 * Private constructor, used for hiding from the programmer.
	 * 
	 */
	private MachineBlock() {
	}
	
	/**
	 * 
	 * Sets persistent data. Used for storing data that will continously be required and never removed outside of removing the machine. <br /> <br />
	 * #Tip: Don't store too large of data types (try not to store too many arrays, hashmaps, etc..). 
	 * @param key
	 * @param value
	 */
	public void setPersistentData(String key, Object value) {
		this.persistentData.put(key, value);
	}
	
	/**
	 * 
	 * Returns the object inside of a key from the persistent data list.
	 * @param key
	 * @return
	 */
	public Object getPersistentValue(String key) {
		return this.persistentData.get(key);
	}
	
	/**
	 * 
	 * Returns a set of persistent data keys.
	 * @return
	 */
	public Set<String> getPersistentKeys() {
		// This is the map's live key view, so removing a key from it also removes that entry.
		return this.persistentData.keySet();
	}
	
	/**
	 * 
	 * Returns the id of the machine.
	 * @return
	 */
	public int getId() {
		return this.id;
	}
	
	/**
	 * 
	 * Set the machine's item representation.
	 * @param item
	 */
	public void setItemRepresentation(MachineItem item) {
		this.itemRepresentation = item;
	}
	
	/**
	 * Returns this machine's machine item reference.
	 * @return
	 */
	public MachineItem getItemRepresentation() {
		return this.itemRepresentation;
	}
	
	/**
	 * 
	 * Set the machine's block representation.
	 * @param material
	 */
	public void setBlockRepresentation(Material material) {
		this.blockRepresentation = material;
	}
	
	/**
	 * Returns this machine's block reference.
	 * @return
	 */
	public Material getBlockRepresentation() {
		return this.blockRepresentation;
	}
	
	/**
	 * 
	 * Sets the inventory for the machine.
	 * @param slots
	 */
	public void setInventory(String name, int slots) {
		// Rounds the slot count up to a whole number of 9-slot rows, as Bukkit inventories
		// require. For example, 10 slots gives ceil(10 / 9.0) * 9 = 18, and 0 slots gives 0.
		this.inventory = Bukkit.getServer().createInventory(null, (int) Math.ceil(slots / 9.0) * 9, name);
	}
	
	/**
	 * 
	 * Gets the inventory object.
	 * @return
	 */
	public Inventory getInventory() {
		return this.inventory;
	}
	
	/**
	 * 
	 * Called when machine ticks.
	 */
	public void onTick() {
		return;
	}
	
	/**
	 * 
	 * Called when machine is placed.
	 */
	public void onPlace() {
		return;
	}
	
	/**
	 * 
	 * Called when machine is removed.
	 */
	public void onRemove() {
		return;
	}
	
	/**
	 * 
	 * Called when machine receives power.
	 */
	public void onPowered() {
		return;
	}
	
	/**
	 * 
	 * Called when player clicks on a machine.
	 * @param event
	 */
	public void onInteract(PlayerInteractEvent event) {
		return;
	}
	
	/**
	 * 
	 * Sets the location for the machine.
	 * @param location
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
	
	/**
	 * 
	 * Returns the location for the machine.
	 * @return
	 */
	public Location getLocation() {
		return this.location;
	}
	
	/**
	 * 
	 * Set the machine's recipe.
	 * @param recipe
	 */
	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
	}
	
	/**
	 * 
	 * Get the machine's recipe.
	 * @return
	 */
	public Recipe getRecipe() {
		return this.recipe;
	}

	/**
	 * 
	 * Ejects item from a machine block.
	 * @param item
	 */
	protected void ejectItem(ItemStack item) {
		// The event is fired before the drop. If a listener cancels it, nothing is dropped;
		// otherwise the event's item, as a listener may have set it, is dropped.
		final MachineEjectItemEvent event = new MachineEjectItemEvent(this, item);
		
		Bukkit.getServer().getPluginManager().callEvent(event);
		
		if (!event.isCancelled()) {
			this.location.getWorld().dropItemNaturally(this.location, event.getItem());
		}
	}
	
	/**
	 * 
	 * Adds an item to a machine. (or if not a machine, adds it to a holder's inventory)
	 * @param block
	 * @param item
	 * @param ejectItems If all items couldn't be added to inventory, eject (drop naturally) remaining items
	 * @return A Set<ItemStack> containing items not able to be added.
	 */
	protected Set<ItemStack> addItemToBlock(Block block, ItemStack item, boolean ejectItems) {
		// Leftovers are keyed by slot index when they come from addItem. The fixed keys 997 to
		// 1000 mark the other cases, one of them at most per call, so each leftover stays a
		// separate entry.
		final MachineBlock machine = MachineUtility.getMachineFromLocation(block.getLocation());
		Map<Integer, ItemStack> leftovers = new HashMap<Integer, ItemStack>();
		
		if (machine != null) {
			// A machine with no inventory takes nothing, so the item is left over.
			final Inventory inventory = machine.getInventory();
			
			if (inventory != null) {
				leftovers = inventory.addItem(item);
			} else {
				leftovers.put(998, item);
			}
		} else if (block.getState() instanceof InventoryHolder) {
			// Beacons hold items but take none here, so the item is left over.
			if (block.getState() instanceof Beacon) {
				//can't add items to beacons
				leftovers.put(997, item);
			} else if (block.getState() instanceof Furnace) {
				final FurnaceInventory inventory = ((Furnace) block.getState()).getInventory();
				
				if (this.isItemFurnaceFuel(item)) {
					if (inventory.getFuel() != null) {
						if (MachineUtility.areItemsSimiliar(item, inventory.getFuel())) {
							final int maxStackSize = this.getMaxStackSize(item);
							
							// Merges into the existing fuel stack up to the item's max stack size.
							// For example, with a max of 64, fuel of 50 and an item of 20: 70 is
							// over 64, so difference = 14, 6 are left over, and the fuel slot is
							// set to 64.
							if (item.getAmount() + inventory.getFuel().getAmount() <= maxStackSize) {
								item.setAmount(item.getAmount() + inventory.getFuel().getAmount());
								// The passed stack itself becomes the fuel stack, so the caller's
								// item is changed.
								inventory.setFuel(item);
							} else {
								final int difference = maxStackSize - inventory.getFuel().getAmount();
								final ItemStack dropItem = item.clone();
								
								dropItem.setAmount(item.getAmount() - difference);
								
								item.setAmount(maxStackSize);
								inventory.setFuel(item);
								leftovers.put(1000, dropItem);
							}
						} else {
							// A different fuel is in the slot, so the whole item is left over.
							leftovers.put(1000, item);
						}
					} else {
						inventory.setFuel(item);
					}
				} else {
					leftovers.put(999, item);
				}
			} else {
				final InventoryHolder holder = (InventoryHolder) block.getState();
				leftovers = holder.getInventory().addItem(item);
			}
		} else {
			leftovers.put(998, item);
		}
		
		if (ejectItems == true) {
			// Each leftover stack goes through ejectItem, so listeners can cancel its drop.
			for (Integer key : leftovers.keySet()) {
				this.ejectItem(leftovers.get(key));
			}
		}
		
		// Leftovers are returned whether or not they were ejected.
		return new HashSet<ItemStack>(leftovers.values());
	}
	
	/**
	 * Get the drops for the block, including the contents of its inventory. Does INCLUDE the machine item representation though, if this is a machine.
	 * @param block
	 * @return
	 */
	protected Set<ItemStack> getBlockDrops(Block block) {
		final MachineBlock machine = MachineUtility.getMachineFromLocation(block.getLocation());
		final Set<ItemStack> items = new HashSet<ItemStack>();
		
		// For a machine, block.getDrops() is never added. The result is the machine's item form
		// plus its inventory contents.
		if (machine != null) {
			items.add(machine.getItemRepresentation().getItem());
			
			final Inventory inventory = machine.getInventory();
			
			if (inventory != null) {
				for (ItemStack item : inventory.getContents()) {
					if (item != null) {
						items.add(item);
					}
				}
				return items;
			}
		} else {
			if (block.getState() instanceof InventoryHolder) {
				for (ItemStack item : ((InventoryHolder) block.getState()).getInventory().getContents()) {
					if (item != null) {
						items.add(item);
					}
				}
			}
			
			items.addAll(block.getDrops());
		}
		
		return items;
	}
	
	/**
	 * 
	 * Check if the item can be used as fuel for a furnace.
	 * @param item
	 * @return
	 */
	private boolean isItemFurnaceFuel(ItemStack item) {
		try {
			// Looks up server classes by reflection, using the package version segment taken from
			// the running server's class.
			final Method asNmsCopyMethod = Class.forName("org.bukkit.craftbukkit." + MachineBlock.version + ".inventory.CraftItemStack").getDeclaredMethod("asNMSCopy", ItemStack.class); //get method asNMS copy
			final Object nmsItemStack = asNmsCopyMethod.invoke(asNmsCopyMethod.getClass(), item); //invoke method to convert item
			final Method isFuelMethod = Class.forName("net.minecraft.server." + MachineBlock.version + ".TileEntityFurnace").getMethod("isFuel", nmsItemStack.getClass());
			
			return (Boolean) isFuelMethod.invoke(isFuelMethod.getClass(), nmsItemStack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any reflection failure is printed and treated as not fuel.
		return false;
	}
	
	/**
	 * 
	 * Gets max stack size for an ItemStack using NMS.
	 * @param item
	 * @return
	 */
	public int getMaxStackSize(ItemStack item) {
		// This value is kept if any reflection step fails.
		int maxStackSize = 64; //default to 64
		
		try {
			final Method asNmsCopyMethod = Class.forName("org.bukkit.craftbukkit." + MachineBlock.version + ".inventory.CraftItemStack").getDeclaredMethod("asNMSCopy", ItemStack.class); //get method asNMS copy
			final Object nmsItemStack = asNmsCopyMethod.invoke(asNmsCopyMethod.getClass(), item); //invoke method to convert item
			final Method getMaxStackSizeMethod = nmsItemStack.getClass().getMethod("getMaxStackSize");
			
			maxStackSize = (Integer) getMaxStackSizeMethod.invoke(nmsItemStack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return maxStackSize;
	}
	
	/**
	 * Must stay above version, because static fields are initialised in source order and version
	 * reads packageName. Both need Bukkit's server to exist when this class loads.
	 */
	private static String packageName = Bukkit.getServer().getClass().getPackage().getName();
	/**
	 * Keeps only the last dot-separated segment of the server's package name.
	 */
	private static String version = MachineBlock.packageName.substring(MachineBlock.packageName.lastIndexOf(".") + 1);
}
