package me.altemex.bukkit.machines;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.altemex.bukkit.PluginUtility;
import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/**
 * Stateless static helpers. Machines are found by scanning the plugin's lists, and machine items
 * are recognised by material plus display name.
 */
@SuppressWarnings("deprecation")
public class MachinesUtility {
    /**
     * The reflection below builds CraftBukkit and server class names from the text after the last
     * dot of the running server's package. If that segment differs from the expected layout, those
     * lookups throw and their fallbacks apply.
     */
    private static String packageName = Bukkit.getServer().getClass().getPackage().getName();
    private static String version = packageName.substring(packageName.lastIndexOf(".") + 1);
    
    /**
     * Returns the MachineAutoCrafter instance associated with specified block. 
     * If no instance is found null is returned.
     * 
     * @param block
     * @param plugin
     * @return
     */
    public static MachineAutoCrafter getAutoCrafter(Block block, TekkitInspired plugin) {
        // Linear scan, first match wins. Location.equals also compares yaw and pitch, so the
        // stored location must be a plain block location for a hit.
        Location location = block.getLocation();
        for (MachineAutoCrafter crafter : plugin.autoCrafters) {
            if (crafter.getLocation().equals(location)) {
                return crafter;
            }
        }
        return null;
    }
    
    /**
     * Return the ItemStack representation of an AutoCrafter
     * @return
     */
    public static ItemStack getAutoCrafterItemStack() {
        // A new stack is built on every call, so callers may change it freely. isItemAutoCrafter
        // compares against this stack, so renaming it here changes which existing items are
        // recognised.
        ItemStack crafter = new ItemStack(Material.WORKBENCH, 1);
        ItemMeta itemMeta = crafter.getItemMeta();
        itemMeta.setDisplayName(ChatColor.WHITE + "Automatic Crafting Table");
        crafter.setItemMeta(itemMeta);
        return crafter;
    }
    
    /**
     * If specified itemStack is a MachineAutoCrafter
     * 
     * @param item
     * @return
     */
    public static boolean isItemAutoCrafter(ItemStack item) {
        return PluginUtility.areItemsSame(item, getAutoCrafterItemStack());
    }
    
    /**
     * Gets the MachineBlockBreaker instance associated with
     * specified block. If no instance is found null is returned.
     * 
     * @param block
     * @return
     */
    public static MachineBlockBreaker getBlockBreaker(Block block, TekkitInspired plugin) {
        Location location = block.getLocation();
        for (MachineBlockBreaker blockBreaker : plugin.blockBreakers) {
            if (blockBreaker.getLocation().equals(location)) {
                return blockBreaker;
            }
        }
        return null;
    }
    
    
    /**
     * Using reflection
     */
    
    
    /**
     * Gets max stack size of an item
     * 
     * @param item
     * @return
     */
    public static int getMaxStackSize(ItemStack item) {
        int maxStackSize = 64;
        try {
            Method asNmsCopyMethod = Class.forName("org.bukkit.craftbukkit." + version + ".inventory.CraftItemStack").getDeclaredMethod("asNMSCopy", ItemStack.class);
            // Method.invoke ignores its first argument when the method is static, so the Class
            // object passed here is never used as a receiver.
            Object nmsItemStack = asNmsCopyMethod.invoke(asNmsCopyMethod.getClass(), item);

            Method maxSize = nmsItemStack.getClass().getMethod("getMaxStackSize");
            maxStackSize = (Integer)maxSize.invoke(nmsItemStack);
        }
        catch (Throwable e) {
        }
        return maxStackSize;
    }
    
    /**
     * Will check if the specified inventory has enough room to fit all the items in itemstack
     * 
     * @param inventory
     * @param item
     * @return
     */
    public static boolean willItemFitIntoInventory(Inventory inventory, ItemStack item) {
        // Counts spare room in partial stacks of the same item (isSimilar: type, durability and
        // meta), the only stacks addItem merges it into. Any empty slot returns true at once,
        // whatever the amount. For example, with 20 items, a max of 64 and matching stacks of 50
        // and 60: 20 - 14 - 4 = 2, which is above 0, so the result is false.
        int maxStackSize = getMaxStackSize(item);
        int itemSize = item.getAmount();
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) {
                return true;
            }
            ItemStack chestItem = inventory.getItem(i);
            
            int chestItemSize = chestItem.getAmount();
            if (chestItem.isSimilar(item) && chestItemSize < maxStackSize) {
                int difference = (maxStackSize - chestItemSize);
                itemSize -= difference;
            }
        }
        if (itemSize <= 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Will return left over into a specified inventory
     * after attempting to fit the item stack inside of it
     * 
     * @param inventory
     * @param item
     * @return
     */
    public static int getLeftoverIntoInventory(Inventory inventory, ItemStack item) {
        // Uses the same counting as willItemFitIntoInventory but returns what remains. With the
        // numbers above the result is 2. Any empty slot gives 0.
        int maxStackSize = getMaxStackSize(item);
        int itemSize = item.getAmount();
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) {
                return 0;
            }
            ItemStack chestItem = inventory.getItem(i);
            
            int chestItemSize = chestItem.getAmount();
            if (chestItem.isSimilar(item) && chestItemSize < maxStackSize) {
                int difference = (maxStackSize - chestItemSize);
                itemSize -= difference;
            }
        }
        if (itemSize <= 0) {
            return 0;
        }
        return itemSize;
    }
    
    /**
     * Will check if a furnace slot holding slotItem can take the whole item stack: the slot is
     * empty, or holds the same item with room for all of it. getPipesEndBlock asks it of the
     * slot on the side the item enters.
     * 
     * @param slotItem
     * @param item
     * @return
     */
    public static boolean canFurnaceSlotTake(ItemStack slotItem, ItemStack item) {
        return slotItem == null || (slotItem.isSimilar(item) && slotItem.getAmount() + item.getAmount() <= getMaxStackSize(item));
    }
    
    
    
    
    /**
     * Jetpack checks
     */
    public static boolean isItemJetpack(ItemStack item) {
        return PluginUtility.areItemsSimiliar(item, getJetpackItemStack());
    }
    
    /**
     * Returns the itemStack representation of a Jetpack
     * 
     * @return
     */
    public static ItemStack getJetpackItemStack() {
        ItemStack jetPack = new ItemStack(Material.LEATHER_CHESTPLATE, 1);
        LeatherArmorMeta itemMeta = (LeatherArmorMeta)jetPack.getItemMeta();
        itemMeta.setDisplayName(ChatColor.WHITE + "Jetpack");
        itemMeta.setColor(Color.WHITE);
        jetPack.setItemMeta(itemMeta);
        return jetPack;
    }
    
    
    
    /**
     * World Anchor checks
     */
    public static boolean isItemWorldAnchor(ItemStack item) {
        return PluginUtility.areItemsSame(item, getWorldAnchorItemStack());
    }
    
    /**
     * Returns the itemStack representation of a world anchor
     * 
     * @return
     */
    public static ItemStack getWorldAnchorItemStack() {
        ItemStack worldAnchor = new ItemStack(Material.OBSIDIAN);
        ItemMeta itemMeta = worldAnchor.getItemMeta();
        itemMeta.setDisplayName(ChatColor.WHITE + "World Anchor");
        worldAnchor.setItemMeta(itemMeta);
        return worldAnchor;
    }
    
    /**
     * Gets the MachineWorldAnchor associated with the specified block
     * 
     * @param block
     * @param plugin
     * @return
     */
    public static MachineWorldAnchor getWorldAnchor(Block block, TekkitInspired plugin) {
        Location location = block.getLocation();
        for (MachineWorldAnchor anchor : plugin.anchors) {
            if (anchor.getLocation().equals(location)) {
                return anchor;
            }
        }
        return null;
    }
    
    
    /**
     * Block breaker
     */
    
    /**
     * BlockBreaker checks
     * 
     * @param item
     * @return
     */
    public static boolean isItemBlockBreaker(ItemStack item) {
        // The display name must match exactly, including the leading colour code. It has to stay
        // equal to the name set in getBlockBreakerItemStack, and the material alone does not
        // decide, because the filter, motor and deployer are dispensers too.
        if (item.getType() == Material.DISPENSER) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta != null) {
                String itemName = itemMeta.getDisplayName();
                if (itemName != null) {
                    if (itemName.equals(ChatColor.WHITE + "Block Breaker")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Return the itemstack representation of a block breaker
     * 
     * @return
     */
    public static ItemStack getBlockBreakerItemStack() {
        ItemStack blockBreaker = new ItemStack(Material.DISPENSER, 1);
        ItemMeta blockBreakerMeta = blockBreaker.getItemMeta();
        blockBreakerMeta.setDisplayName(ChatColor.WHITE + "Block Breaker");
        blockBreaker.setItemMeta(blockBreakerMeta);
        return blockBreaker;
    }
    
    
    /**
     * Gets the redstone timer of the specified block
     * 
     * @param block
     * @param plugin
     * @return
     */
    public static MachineRedstoneTimer getRedstoneTimer(Block block, TekkitInspired plugin) {
        Location location = block.getLocation();
        for (MachineRedstoneTimer timer : plugin.redstoneTimers) {
            if (timer.getLocation().equals(location)) {
                return timer;
            }
        }
        return null;
    }
    
    /**
     * Checks if the specified itemStack is a redstone timer
     * 
     * @param item
     * @return
     */
    public static boolean isItemRedstoneTimer(ItemStack item) {
        // The name must stay equal to the one set in getRedstoneTimerItemStack.
        if (item.getType() == Material.DIODE_BLOCK_ON) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta != null) {
                String itemName = itemMeta.getDisplayName();
                if (itemName != null) {
                    if (itemName.equals(ChatColor.WHITE + "Redstone Timer")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the ItemStack representation of a redstone timer
     * 
     * @return
     */
    public static ItemStack getRedstoneTimerItemStack() {
        ItemStack timer = new ItemStack(Material.DIODE_BLOCK_ON, 1);
        ItemMeta timerMeta = timer.getItemMeta();
        timerMeta.setDisplayName(ChatColor.WHITE + "Redstone Timer");
        timer.setItemMeta(timerMeta);
        return timer;
    }
    
    
    /**
     * Gets the Quarry of the specified block. Returns null if
     * no quarry is found at the location
     * 
     * @param block
     * @param plugin
     * @return
     */
    public static MachineQuarry getQuarry(Block block, TekkitInspired plugin) {
        Location location = block.getLocation();
        for (MachineQuarry quarry : plugin.quarries) {
            if (quarry.getLocation().equals(location)) {
                return quarry;
            }
        }
        return null;
    }
    /**
     * Checks if the specified itemStack is a Quarry
     * 
     * @param item
     * @return
     */
    public static boolean isItemQuarry(ItemStack item) {
        // The Quarry and the Mining Well are both iron blocks, so only the display name tells them
        // apart.
        if (item.getType() == Material.IRON_BLOCK) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta != null) {
                String itemName = itemMeta.getDisplayName();
                if (itemName != null) {
                    if (itemName.equals(ChatColor.WHITE + "Quarry")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the ItemStack representation of a Quarry
     * 
     * @return
     */
    public static ItemStack getQuarryItemStack() {
        ItemStack quarry = new ItemStack(Material.IRON_BLOCK, 1);
        ItemMeta quarryMeta = quarry.getItemMeta();
        quarryMeta.setDisplayName(ChatColor.WHITE + "Quarry");
        quarry.setItemMeta(quarryMeta);
        return quarry;
    }
    
    /**
     * Checks if the specified itemStack is a Quarry Frame
     * 
     * @param item
     * @return
     */
    public static boolean isItemQuarryFrame(ItemStack item) {
        if (item.getType() == Material.PISTON_BASE) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta != null) {
                String itemName = itemMeta.getDisplayName();
                if (itemName != null) {
                    if (itemName.equals(ChatColor.WHITE + "Quarry Frame")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the ItemStack representation of a quarry frame
     * 
     * @return
     */
    public static ItemStack getQuarryFrameItemStack() {
        ItemStack quarryFrame = new ItemStack(Material.PISTON_BASE, 1);
        ItemMeta quarryFrameMeta = quarryFrame.getItemMeta();
        quarryFrameMeta.setDisplayName(ChatColor.WHITE + "Quarry Frame");
        quarryFrame.setItemMeta(quarryFrameMeta);
        return quarryFrame;
    }
    
    /**
     * Gets the ItemStack representation of a quarry upgrade
     * 
     * @return
     */
    public static ItemStack getQuarryUpgradeOneItemStack() {
        ItemStack upgrade = new ItemStack(Material.GOLD_NUGGET, 1);
        ItemMeta upgradeMeta = upgrade.getItemMeta();
        upgradeMeta.setDisplayName(ChatColor.WHITE + "Quarry Iron Upgrade");
        upgradeMeta.setLore(Arrays.asList("Makes the Quarry mine 25% faster"));
        upgrade.setItemMeta(upgradeMeta);
        return upgrade;
    }
    
    /**
     * Gets the ItemStack representation of a quarry upgrade
     * 
     * @return
     */
    public static ItemStack getQuarryUpgradeTwoItemStack() {
        ItemStack upgrade = new ItemStack(Material.GOLD_NUGGET, 1);
        ItemMeta upgradeMeta = upgrade.getItemMeta();
        upgradeMeta.setDisplayName(ChatColor.WHITE + "Quarry Gold Upgrade");
        upgradeMeta.setLore(Arrays.asList("Makes the Quarry mine 50% faster"));
        upgrade.setItemMeta(upgradeMeta);
        return upgrade;
    }
    
    /**
     * Gets the ItemStack representation of a quarry upgrade
     * 
     * @return
     */
    public static ItemStack getQuarryUpgradeThreeItemStack() {
        ItemStack upgrade = new ItemStack(Material.GOLD_NUGGET, 1);
        ItemMeta upgradeMeta = upgrade.getItemMeta();
        upgradeMeta.setDisplayName(ChatColor.WHITE + "Quarry Diamond Upgrade");
        upgradeMeta.setLore(Arrays.asList("Makes the Quarry mine 75% faster"));
        upgrade.setItemMeta(upgradeMeta);
        return upgrade;
    }
    /**
     * Gets the Mining Well of the specified block. Returns null if
     * no mining well is found at the location
     * 
     * @param block
     * @param plugin
     * @return
     */
    public static MachineMiningWell getMiningWell(Block block, TekkitInspired plugin) {
        Location location = block.getLocation();
        for (MachineMiningWell miningWell : plugin.miningWells) {
            if (miningWell.getLocation().equals(location)) {
                return miningWell;
            }
        }
        return null;
    }
    /**
     * Checks if the specified itemStack is a Mining Well
     * 
     * @param item
     * @return
     */
    public static boolean isItemMiningWell(ItemStack item) {
        // The name must stay equal to the one set in getMiningWellItemStack, and it is the only
        // difference from a quarry item.
        if (item.getType() == Material.IRON_BLOCK) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta != null) {
                String itemName = itemMeta.getDisplayName();
                if (itemName != null) {
                    if (itemName.equals(ChatColor.WHITE + "Mining Well")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the ItemStack representation of a Mining well
     * 
     * @return
     */
    public static ItemStack getMiningWellItemStack() {
        ItemStack miningWell = new ItemStack(Material.IRON_BLOCK, 1);
        ItemMeta miningWellMeta = miningWell.getItemMeta();
        miningWellMeta.setDisplayName(ChatColor.WHITE + "Mining Well");
        miningWell.setItemMeta(miningWellMeta);
        return miningWell;
    }
    
    /**
     * Gets the ItemStack representation of an mining well upgrade
     * 
     * @return
     */
    public static ItemStack getMiningWellUpgradeOneItemStack() {
        ItemStack upgrade = new ItemStack(Material.NETHER_STAR, 1);
        ItemMeta upgradeMeta = upgrade.getItemMeta();
        upgradeMeta.setDisplayName(ChatColor.WHITE + "Mining Well Iron Upgrade");
        upgradeMeta.setLore(Arrays.asList("Makes the Mining Well mine 25% faster"));
        upgrade.setItemMeta(upgradeMeta);
        return upgrade;
    }
    
    /**
     * Gets the ItemStack representation of an mining well upgrade
     * 
     * @return
     */
    public static ItemStack getMiningWellUpgradeTwoItemStack() {
        ItemStack upgrade = new ItemStack(Material.NETHER_STAR, 1);
        ItemMeta upgradeMeta = upgrade.getItemMeta();
        upgradeMeta.setDisplayName(ChatColor.WHITE + "Mining Well Gold Upgrade");
        upgradeMeta.setLore(Arrays.asList("Makes the Mining Well mine 50% faster"));
        upgrade.setItemMeta(upgradeMeta);
        return upgrade;
    }
    
    /**
     * Gets the ItemStack representation of an mining well upgrade
     * 
     * @return
     */
    public static ItemStack getMiningWellUpgradeThreeItemStack() {
        ItemStack upgrade = new ItemStack(Material.NETHER_STAR, 1);
        ItemMeta upgradeMeta = upgrade.getItemMeta();
        upgradeMeta.setDisplayName(ChatColor.WHITE + "Mining Well Diamond Upgrade");
        upgradeMeta.setLore(Arrays.asList("Makes the Mining Well mine 75% faster"));
        upgrade.setItemMeta(upgradeMeta);
        return upgrade;
    }
    
    /**
     * Gets the MachineFilter of the specified block. Returns null if
     * no filter is found at the location
     * 
     * @param block
     * @param plugin
     * @return
     */
    public static MachineFilter getFilter(Block block, TekkitInspired plugin) {
        Location location = block.getLocation();
        for (MachineFilter filter : plugin.filters) {
            if (filter.getLocation().equals(location)) {
                return filter;
            }
        }
        return null;
    }
    /**
     * Checks if the specified itemStack is a filter
     * 
     * @param item
     * @return
     */
    public static boolean isItemFilter(ItemStack item) {
        // Dispenser-based item, identified only by the exact display name.
        if (item.getType() == Material.DISPENSER) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta != null) {
                String itemName = itemMeta.getDisplayName();
                if (itemName != null) {
                    if (itemName.equals(ChatColor.WHITE + "Filter")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the ItemStack representation of a filter
     * 
     * @return
     */
    public static ItemStack getFilterItemStack() {
        ItemStack filter = new ItemStack(Material.DISPENSER, 1);
        ItemMeta filterMeta = filter.getItemMeta();
        filterMeta.setDisplayName(ChatColor.WHITE + "Filter");
        filter.setItemMeta(filterMeta);
        return filter;
    }
    
    /**
     * Gets tree type based on the specified durability
     * 
     * @param durability
     * @return
     */
    public static TreeType durabilityToTree(short durability) {
        // Durability 1, 2 and 3 map to REDWOOD, BIRCH and JUNGLE. Any other value, including 0 and
        // negative values, gives TREE, so the result is never null.
        TreeType type = null;
        switch (durability) {
            case 1:
                type = TreeType.REDWOOD;
                break;
            case 2:
                type = TreeType.BIRCH;
                break;
            case 3:
                type = TreeType.JUNGLE;
                break;
            default:
                type = TreeType.TREE;
                break;
        }
        return type;
    }
    

    /**
     * Gets the MachineFrame of the specified block. Returns null if
     * no frame is found at the location
     * 
     * @param block
     * @param plugin
     * @return
     */
    public static MachineFrame getMachineFrame(Block block, TekkitInspired plugin) {
        Location location = block.getLocation();
        for (MachineFrame frame : plugin.frames) {
            if (frame.getLocation().equals(location)) {
                return frame;
            }
        }
        return null;
    }
    
    /**
     * Gets the MachineMotor of the specified block. Returns null if
     * no motor is found at the location
     * 
     * @param block
     * @param plugin
     * @return
     */
    public static MachineMotor getMachineMotor(Block block, TekkitInspired plugin) {
        Location location = block.getLocation();
        for (MachineMotor motor : plugin.motors) {
            if (motor.getLocation().equals(location)) {
                return motor;
            }
        }
        return null;
    }
    
    /**
     * Checks if specified itemStack is a Motor
     * 
     * @param item
     * @return
     */
    public static boolean isItemMotor(ItemStack item) {
        if (item.getType() == Material.DISPENSER) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta != null) {
                String itemName = itemMeta.getDisplayName();
                if (itemName != null) {
                    if (itemName.equals(ChatColor.WHITE + "Frame Motor")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Checks if specified itemStack is a Frame
     * 
     * @param item
     * @return
     */
    public static boolean isItemFrame(ItemStack item) {
        if (item.getType() == Material.WOOD) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta != null) {
                String itemName = itemMeta.getDisplayName();
                if (itemName != null) {
                    if (itemName.equals(ChatColor.WHITE + "Support Frame")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Return the itemstack representation of a Motor object
     * @return
     */
    public static ItemStack getMotorItemStack() {
        ItemStack motor = new ItemStack(Material.DISPENSER, 1);
        ItemMeta motorMeta = motor.getItemMeta();
        motorMeta.setDisplayName(ChatColor.WHITE + "Frame Motor");
        motor.setItemMeta(motorMeta);
        return motor;
    }
    
    /**
     * Return the itemstack representation of a Support Frame
     * @return
     */
    public static ItemStack getFrameItemStack() {
        ItemStack frame = new ItemStack(Material.WOOD, 1);
        ItemMeta frameMeta = frame.getItemMeta();
        frameMeta.setDisplayName(ChatColor.WHITE + "Support Frame");
        frame.setItemMeta(frameMeta);
        return frame;
    }
    
    /**
     * Gets the MachineDeployer of the specified block. Returns null if
     * no deployer is found at the location
     * 
     * @param block
     * @param plugin
     * @return
     */
    public static MachineDeployer getDeployer(Block block, TekkitInspired plugin) {
        Location location = block.getLocation();
        for (MachineDeployer deployer : plugin.deployers) {
            if (deployer.getLocation().equals(location)) {
                return deployer;
            }
        }
        return null;
    }
    
    /**
     * Returns true if the specified ItemStack is a deployer
     * @param item
     * @return
     */
    public static boolean isItemDeployer(ItemStack item) {
        if (item.getType() == Material.DISPENSER) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta != null) {
                String itemName = itemMeta.getDisplayName();
                if (itemName != null) {
                    if (itemName.equals(ChatColor.WHITE + "Deployer")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the ItemStack representation of a deployer
     * @return
     */
    public static ItemStack getDeployerItemStack() {
        ItemStack deployer = new ItemStack(Material.DISPENSER, 1);
        ItemMeta deployerMeta = deployer.getItemMeta();
        deployerMeta.setDisplayName(ChatColor.WHITE + "Deployer");
        deployer.setItemMeta(deployerMeta);
        return deployer;
    }
    
    /**
     * Returns a general machine object
     * 
     * @param block
     * @param plugin
     * @return
     */
    public static Machine getMachine(Block block, TekkitInspired plugin) {
        // The first machine found wins, in this order.
        MachineMiningWell miningWell = getMiningWell(block, plugin);
        if (miningWell != null) {
            return miningWell;
        }
        
        MachineBlockBreaker blockBreaker = getBlockBreaker(block, plugin);
        if (blockBreaker != null) {
            return blockBreaker;
        }
        
        MachineFilter filter = getFilter(block, plugin);
        if (filter != null) {
            return filter;
        }
        
        MachineRedstoneTimer timer = getRedstoneTimer(block, plugin);
        if (timer != null) {
            return timer;
        }
        
        MachineQuarry quarry = getQuarry(block, plugin);
        if (quarry != null) {
            return quarry;
        }
        
        MachineWorldAnchor anchor = getWorldAnchor(block, plugin);
        if (anchor != null) {
            return anchor;
        }
        
        MachineAutoCrafter crafter = getAutoCrafter(block, plugin);
        if (crafter != null) {
            return crafter;
        }
        
        MachineDeployer deployer = getDeployer(block, plugin);
        if (deployer != null) {
            return deployer;
        }
        
        MachineMotor motor = getMachineMotor(block, plugin);
        if (motor != null) {
            return motor;
        }
        
        MachineFrame frame = getMachineFrame(block, plugin);
        if (frame != null) {
            return frame;
        }
        return null;
    }
    
    /**
     * Follows the pipes connected to the specified block and returns the first
     * block that can accept the item, or null if none is found.
     * @param plugin
     * @param block
     * @param outputBlock
     * @param item
     * @return
     */
    public static Block getPipesEndBlock(TekkitInspired plugin, Block block, Block outputBlock, ItemStack item) {
        // Breadth-first search over connected pipe blocks. previousBlocks starts with outputBlock
        // so the search never runs back into the machine that is emitting. originBlock maps each
        // candidate to the block it was reached from, which the furnace and filter cases use to
        // tell which side the item enters.
        HashMap<Block, Block> originBlock = new HashMap<Block, Block>();
        ArrayList<Block> previousBlocks = new ArrayList<Block>();
        previousBlocks.add(outputBlock);
        ArrayList<Block> currentBlocks = getNearBlocks(previousBlocks, block);
        for (Block b : currentBlocks) {
            originBlock.put(b, block);
        }
        // The starting block is queued after its own neighbours, with outputBlock as its origin,
        // so it is tested as a destination in the first pass as well.
        currentBlocks.add(block);
        originBlock.put(block, outputBlock);
        
        // Each turn runs two passes: currentBlocks is expanded into tempBlocks, then tempBlocks
        // into currentBlocks. The search ends on the first block that accepts the item, or when a
        // pass queues nothing. A glass block enters previousBlocks before its neighbours are
        // gathered, and getNearBlocks skips previousBlocks, so a ring of pipe cannot be walked
        // forever.
        while(true) {
            if (currentBlocks.isEmpty()) {
                break;
            }
            ArrayList<Block> tempBlocks = new ArrayList<Block>();
            for (Block b : currentBlocks) {
                // Only this pass skips blocks already seen. The second pass relies on
                // getNearBlocks having filtered them out when they were queued.
                if (previousBlocks.contains(b)) {
                    continue;
                }
                
                Material type = b.getType();
                switch (type) {
                    // Glass is the pipe itself. It never accepts the item and only passes the
                    // search on to its neighbours.
                    case GLASS:
                        previousBlocks.add(b);
                        ArrayList<Block> newBlocks = getNearBlocks(previousBlocks, b);
                        for (Block bb : newBlocks) {
                            originBlock.put(bb, b);
                        }
                        tempBlocks.addAll(newBlocks);
                        break;
                    // Chests end a pipe. They either accept the item or are marked visited, and
                    // the search never continues through them.
                    case CHEST:
                        Chest chest = (Chest)b.getState();
                        Inventory inventory = chest.getInventory();
                        if (willItemFitIntoInventory(inventory, item)) {
                            return b;
                        }
                        previousBlocks.add(b);
                        break;

                    case TRAPPED_CHEST:
                        Chest trappedChest = (Chest)b.getState();
                        Inventory trappedInventory = trappedChest.getInventory();
                        if (willItemFitIntoInventory(trappedInventory, item)) {
                            return b;
                        }
                        previousBlocks.add(b);
                        break;
                    // A dispenser here can be a filter, a deployer, or neither. A filter forwards
                    // the item to its front block only if the back block has already been visited,
                    // the front has not, and canGoThrough allows it. The front block is queued
                    // whatever its material, and any type not handled below is simply ignored.
                    case DISPENSER:
                        MachineFilter filter = getFilter(b, plugin);
                        if (filter != null) {
                            Block backBlock = b.getRelative(filter.getFacing().getOppositeFace());
                            Block frontBlock = b.getRelative(filter.getFacing());
                            if (previousBlocks.contains(backBlock) && !previousBlocks.contains(frontBlock)) {
                                if (filter.canGoThrough(item)) {
                                    previousBlocks.add(b);
                                    tempBlocks.add(frontBlock);
                                    originBlock.put(frontBlock, b);
                                }
                            }
                        }
                        MachineDeployer deployer = getDeployer(b, plugin);
                        if (deployer != null) {
                            if (willItemFitIntoInventory(deployer.getInventory(), item)) {
                                return b;
                            }
                            previousBlocks.add(b);
                        }
                        break;
                    // Fuel is accepted only when it arrives from the block below, and cookable
                    // items only from the block above. Entry from a side never matches. The slot
                    // must be empty, or hold the same item (type, durability and meta) with room for
                    // the whole stack. For example, with a max of 64 and 60 already in the slot, 4
                    // items fit (64 - 60 - 4 = 0) but 5 do not.
                    case FURNACE:
                    case BURNING_FURNACE:
                        Block previousBlock = originBlock.get(b);
                        Block bottomBlock = b.getRelative(BlockFace.DOWN);
                        Block topBlock = b.getRelative(BlockFace.UP);
                        Furnace furnace = (Furnace)b.getState();
                        // Fuel is tested first. An item that is both fuel and cookable but arrives
                        // from above falls through to the cookable branch.
                        if (isFuel(item) && previousBlock.equals(bottomBlock)) {
                            ItemStack slotItem = furnace.getInventory().getFuel();
                            if (canFurnaceSlotTake(slotItem, item)) {
                                return b;
                            }
                        } else if (isCookable(item) && previousBlock.equals(topBlock)) {
                            ItemStack slotItem = furnace.getInventory().getSmelting();
                            if (canFurnaceSlotTake(slotItem, item)) {
                                return b;
                            }
                        }
                        previousBlocks.add(b);
                        break;
                    // Mining wells and quarries share the iron block type, so both lookups run and
                    // the mining well wins if both would accept. Iron blocks are not marked
                    // visited, so another pipe can reach the same block again.
                    case IRON_BLOCK: // possible Mining Well or Quarry
                        MachineMiningWell miningWell = getMiningWell(b, plugin);
                        if (miningWell != null) {
                            if (willItemFitIntoInventory(miningWell.getInventory(), item)) {
                                return b;
                            }
                        }
                        MachineQuarry quarry = getQuarry(b, plugin);
                        if (quarry != null) {
                            if (willItemFitIntoInventory(quarry.getInventory(), item)) {
                                return b;
                            }
                        }
                        break;
                    // Only a registered auto crafter can accept the item, and it decides through
                    // its own willFitIntoInventory. A plain workbench is just marked visited.
                    case WORKBENCH:
                        if (b.getType() == Material.WORKBENCH) {
                            MachineAutoCrafter crafter = getAutoCrafter(b, plugin);
                            if (crafter != null) {
                                if (crafter.willFitIntoInventory(item)) {
                                    return b;
                                }
                            }
                        }
                        previousBlocks.add(b);
                        break;
                    default:
                        break;
                }
            }
            // tempBlocks now holds the next ring. currentBlocks is reused to collect the ring
            // after it.
            currentBlocks.clear();
            for (Block b : tempBlocks) {
                Material type = b.getType();
                switch (type) {
                    case GLASS:
                        previousBlocks.add(b);
                        ArrayList<Block> newBlocks = getNearBlocks(previousBlocks, b);
                        for (Block bb : newBlocks) {
                            originBlock.put(bb, b);
                        }
                        currentBlocks.addAll(newBlocks);
                        break;
                    case CHEST:
                        Chest chest = (Chest)b.getState();
                        Inventory inventory = chest.getInventory();
                        if (willItemFitIntoInventory(inventory, item)) {
                            return b;
                        }
                        previousBlocks.add(b);
                        break;

                    case TRAPPED_CHEST:
                        Chest trappedChest = (Chest)b.getState();
                        Inventory trappedInventory = trappedChest.getInventory();
                        if (willItemFitIntoInventory(trappedInventory, item)) {
                            return b;
                        }
                        previousBlocks.add(b);
                        break;
                    case DISPENSER:
                        // This pass checks the recorded origin against the back face, where the
                        // first pass checks only that the back block was visited.
                        MachineFilter filter = getFilter(b, plugin);
                        if (filter != null) {
                            Block previousBlock = originBlock.get(b);
                            Block backBlock = b.getRelative(filter.getFacing().getOppositeFace());
                            Block frontBlock = b.getRelative(filter.getFacing());
                            if (previousBlock.equals(backBlock) && !previousBlocks.contains(frontBlock)) {
                                if (filter.canGoThrough(item)) {
                                    previousBlocks.add(b);
                                    currentBlocks.add(frontBlock);
                                    originBlock.put(frontBlock, b);
                                }
                            }
                        }
                        MachineDeployer deployer = getDeployer(b, plugin);
                        if (deployer != null) {
                            if (willItemFitIntoInventory(deployer.getInventory(), item)) {
                                return b;
                            }
                            previousBlocks.add(b);
                        }
                        break;
                    case FURNACE:
                    case BURNING_FURNACE:
                        Block previousBlock = originBlock.get(b);
                        Block bottomBlock = b.getRelative(BlockFace.DOWN);
                        Block topBlock = b.getRelative(BlockFace.UP);
                        Furnace furnace = (Furnace)b.getState();
                        if (isFuel(item) && previousBlock.equals(bottomBlock)) {
                            ItemStack slotItem = furnace.getInventory().getFuel();
                            if (canFurnaceSlotTake(slotItem, item)) {
                                return b;
                            }
                        } else if (isCookable(item) && previousBlock.equals(topBlock)) {
                            ItemStack slotItem = furnace.getInventory().getSmelting();
                            if (canFurnaceSlotTake(slotItem, item)) {
                                return b;
                            }
                        }
                        previousBlocks.add(b);
                        break;
                    case IRON_BLOCK: // possible Mining Well or Quarry
                        MachineMiningWell miningWell = getMiningWell(b, plugin);
                        if (miningWell != null) {
                            if (willItemFitIntoInventory(miningWell.getInventory(), item)) {
                                return b;
                            }
                        }
                        MachineQuarry quarry = getQuarry(b, plugin);
                        if (quarry != null) {
                            if (willItemFitIntoInventory(quarry.getInventory(), item)) {
                                return b;
                            }
                        }
                        break;
                    case WORKBENCH:
                        if (b.getType() == Material.WORKBENCH) {
                            MachineAutoCrafter crafter = getAutoCrafter(b, plugin);
                            if (crafter != null) {
                                if (crafter.willFitIntoInventory(item)) {
                                    return b;
                                }
                            }
                        }
                        previousBlocks.add(b);
                        break;
                    default:
                        break;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Checks if the specified ItemStack is fuel
     * @param item
     * @return
     */
    public static boolean isFuel(ItemStack item) {
            try {
                Method asNmsCopyMethod = Class.forName("org.bukkit.craftbukkit." + version + ".inventory.CraftItemStack").getDeclaredMethod("asNMSCopy", ItemStack.class);
                // The receiver argument is ignored for a static method.
                Object nmsItemStack = asNmsCopyMethod.invoke(asNmsCopyMethod.getClass(), item);
                Method isFuelMethod = Class.forName("net.minecraft.server." + version + ".TileEntityFurnace").getMethod("isFuel", nmsItemStack.getClass());
                return (Boolean)isFuelMethod.invoke(isFuelMethod.getClass(), nmsItemStack);
            }
            catch (Throwable e) {
                return false;
            }
    }
    
    /**
     * Checks if the item is a smeltable/cookable object
     * @param item
     * @return
     */
    public static boolean isCookable(ItemStack item) {
        try {
            // The furnace recipe is looked up by numeric type id only, so durability plays no
            // part. A non-null result means a recipe exists. Any failure returns false.
            Method getInstanceMethod  = Class.forName("net.minecraft.server." + version + ".RecipesFurnace").getMethod("getInstance");
            Object instance = getInstanceMethod.invoke(getInstanceMethod.getClass());
            Method getResultMethod = instance.getClass().getMethod("getResult", int.class);
            if (getResultMethod.invoke(instance, item.getTypeId()) != null) {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }
    
    /*
     * Finds the adjacent blocks of a valid material that are not in previousBlocks and are not the current block
     */
    private static ArrayList<Block> getNearBlocks(ArrayList<Block> previousBlocks, Block currentBlock) {
        // Neighbours are gathered in a fixed order: down, up, north, east, south, west. When two
        // destinations are equally far away, this order decides which one is returned.
        Block blockDown = currentBlock.getRelative(BlockFace.DOWN);
        Block blockUp = currentBlock.getRelative(BlockFace.UP);
        Block blockNorth = currentBlock.getRelative(BlockFace.NORTH);
        Block blockEast = currentBlock.getRelative(BlockFace.EAST);
        Block blockSouth = currentBlock.getRelative(BlockFace.SOUTH);
        Block blockWest = currentBlock.getRelative(BlockFace.WEST);
        Block[] blocks = {blockDown, blockUp, blockNorth, blockEast, blockSouth, blockWest};
        ArrayList<Block> returnBlocks = new ArrayList<Block>();
        for (Block block : blocks) {
            // The centre block is excluded as well as everything already visited.
            if (previousBlocks.contains(block) || currentBlock.equals(block)) {
                continue;
            }
            if (isValidMaterial(block)) {
                returnBlocks.add(block);
            }
        }
        return returnBlocks;
    }
    
    /**
     * True if block material is a valid material, false otherwise
     * @param block
     * @return
     */
    public static boolean isValidMaterial(Block block) {
        // Only these block types are ever queued by getNearBlocks, so any other block stops a
        // pipe. The list is rebuilt on every call.
        ArrayList<Material> validMaterials = new ArrayList<Material>();
        validMaterials.add(Material.GLASS);
        validMaterials.add(Material.TRAPPED_CHEST);
        validMaterials.add(Material.CHEST);
        validMaterials.add(Material.DISPENSER);
        validMaterials.add(Material.IRON_BLOCK);
        validMaterials.add(Material.FURNACE);
        validMaterials.add(Material.BURNING_FURNACE);
        validMaterials.add(Material.WORKBENCH);
        return (validMaterials.contains(block.getType()));
    }
    
    /**
     * Gets the cardinal direction of the player's facing direction
     * @param player
     * @return
     */
    public static BlockFace getCardinalDirection(Player player) {
        // Java's % keeps the sign of the dividend, so a negative result is shifted into [0, 360).
        // For example, yaw 0 gives 270 (SOUTH), yaw 90 gives 0 (WEST), yaw 180 gives 90 (NORTH),
        // and yaw -90 gives 180 (EAST).
        double rotation = (player.getLocation().getYaw() - 90.0F) % 360.0F;
        if (rotation < 0 ) {
            rotation += 360.0;
        }
        // The sectors are 90 degrees wide, split at 22.5, 112.5, 202.5 and 292.5. WEST wraps
        // across 0, so it takes two ranges.
        if (0.0 <= rotation && rotation < 22.5) {
            return BlockFace.WEST;
        } else if (22.5 <= rotation && rotation < 112.5) {
            return BlockFace.NORTH;
        } else if (112.5 <= rotation && rotation < 202.5) {
            return BlockFace.EAST;
        } else if (202.5 <= rotation && rotation < 292.5) {
            return BlockFace.SOUTH;
        } else if (292.5 <= rotation && rotation <= 360.0) {
            return BlockFace.WEST;
        }
        // Reached only when the rotation is NaN, because every other value falls into one of the
        // ranges above.
        return null;
    }
    
    /**
     * Removes an item from an inventory
     * @param inventory
     * @param item
     */
    public static void removeFromInventory(Inventory inventory, ItemStack item) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack slotItem = inventory.getItem(i);
            // A slot that areItemsSame does not match is skipped.
            if (!PluginUtility.areItemsSame(item, slotItem)) {
                continue;
            }
            // Only the first slot that areItemsSame matches is changed, and the loop stops after
            // it. When the amounts are equal, the item is removed through Inventory.removeItem
            // instead of clearing slot i directly.
            if (slotItem.getAmount() - item.getAmount() == 0) {
                inventory.removeItem(item);
                System.out.println(slotItem.getAmount());
            } else {
                slotItem.setAmount(slotItem.getAmount() - item.getAmount());
                inventory.setItem(i, slotItem);
                System.out.println(slotItem.getAmount());
            }
            break;
        }
    }    
}
