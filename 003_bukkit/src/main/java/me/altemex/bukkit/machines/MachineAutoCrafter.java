/*
 * Runs a crafting machine behind a 45-slot inventory: a 3x3 input grid at slots 1-3, 10-12 and
 * 19-21, a result preview at slot 16 and an output row at slots 36-44, with dividers filling the
 * rest. A repeating task calls run, which checks the server's recipes against the grid and writes
 * the first match, or nothing, into slot 16. willFitIntoInventory and addItemIntoInventory send
 * incoming items to the grid when a result is shown and to the output row otherwise.
 * canTakeOutViaMachine and tookResult use up ingredients when the result is taken. Each change
 * ends in a delayed client refresh, and saveMachine writes the machine to a YAML file.
 */
package me.altemex.bukkit.machines;

import com.google.common.collect.HashMultiset;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.altemex.bukkit.PluginUtility;
import me.altemex.bukkit.TekkitInspired;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

public class MachineAutoCrafter extends Machine implements Runnable {
    /**
     * Shared by all instances and raised in the constructor and in setInventory; its value at
     * construction becomes the number in the inventory title.
     */
    public static int machineCount = 0;

    /**
     * Repeating task that calls run; kept so that stopTimer, restartTimer and removeMachine can
     * cancel it.
     */
    private BukkitTask timer;
    private Inventory inventory;

    public MachineAutoCrafter(TekkitInspired plugin, Location location, String ownerName) {
        super(plugin, location, ownerName);

        MachineAutoCrafter.machineCount++;

        // The divider is an iron-fence stack named Divider; getDrops builds the same stack so it
        // can recognise these fillers and leave them out.
        ItemStack divider = new ItemStack(Material.IRON_FENCE, 1);
        ItemMeta itemMeta = divider.getItemMeta();
        itemMeta.setDisplayName("Divider");
        divider.setItemMeta(itemMeta);

        // No holder is given; 45 slots make five rows of nine, so the last row is slots 36 to 44.
        this.inventory = getPluginInstance().getServer().createInventory(null, 45, "Auto Crafting Table | " + MachineAutoCrafter.machineCount);
        // Fill everything except the 3x3 grid, the result slot (16) and the output row (36+) with dividers
        for(int i = 0; i < this.inventory.getSize(); i++) {
            if(i != 1 && i != 2 && i != 3 && i != 10 && i != 11 && i != 12 && i != 16 && i != 19 && i != 20 && i != 21 && i < 36)
                this.inventory.setItem(i, divider);
        }

        // Calls run every 20 server ticks, the first time 20 ticks after creation.
        this.timer = getPluginInstance().getServer().getScheduler().runTaskTimer(getPluginInstance(), this, 20L, 20L);
    }

    public void restartTimer() {
        // The old task is cancelled before a new one starts, so only one timer drives run.
        this.timer.cancel();
        this.timer = getPluginInstance().getServer().getScheduler().runTaskTimer(getPluginInstance(), this, 20L, 20L);
    }

    public void stopTimer() {
        this.timer.cancel();
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
        // Replacing the inventory also raises machineCount, so later titles count it as another
        // machine.
        MachineAutoCrafter.machineCount++;
    }

    @Override
    public void removeMachine() {
        stopTimer();
        // The timer stops first so run no longer rewrites slot 16, then this machine leaves the
        // plugin's autoCrafters collection.
        getPluginInstance().autoCrafters.remove(this);
    }

    @Override
    public ArrayList<ItemStack> getDrops() {
        ItemStack divider = new ItemStack(Material.IRON_FENCE, 1);
        ItemMeta itemMeta = divider.getItemMeta();
        itemMeta.setDisplayName("Divider");
        divider.setItemMeta(itemMeta);

        ArrayList<ItemStack> drops = new ArrayList<ItemStack>();
        // The machine's own item comes first, followed by every stored stack except dividers and
        // slot 16, whose result is only a preview built by run.
        drops.add(MachinesUtility.getAutoCrafterItemStack());
        for(int i = 0; i < this.inventory.getSize(); i++) {
            ItemStack item = this.inventory.getItem(i);
            if(item != null && i != 16 && !PluginUtility.areItemsSame(divider, item))
                drops.add(item);
        }
        return drops;
    }

    @Override
    public void run() {
        // Stays null when no recipe matches, which clears slot 16 below.
        ItemStack resultItem = null;

        Iterator<Recipe> recipes = getPluginInstance().getServer().recipeIterator();
        Recipe recipe;
        // Recipes are tried in the server's iteration order and the first match wins; break loop
        // ends the whole scan.
        loop : while(recipes.hasNext()) {
            recipe = recipes.next();

            if(recipe instanceof ShapedRecipe) {
                HashMap<Character, ItemStack> items = new HashMap<Character, ItemStack>();
                HashMap<Character, ItemStack> shapeItems = new HashMap<Character, ItemStack>();
                HashMap<Character, ItemStack> noNullItems = new HashMap<Character, ItemStack>();

                // Letters a to i name the grid cells row by row, so a, b and c are the top row,
                // slots 1 to 3.
                items.put('a', this.inventory.getItem(1));
                items.put('b', this.inventory.getItem(2));
                items.put('c', this.inventory.getItem(3));
                items.put('d', this.inventory.getItem(10));
                items.put('e', this.inventory.getItem(11));
                items.put('f', this.inventory.getItem(12));
                items.put('g', this.inventory.getItem(19));
                items.put('h', this.inventory.getItem(20));
                items.put('i', this.inventory.getItem(21));

                noNullItems.putAll(items);

                ShapedRecipe shapedRecipe = (ShapedRecipe)recipe;
                Map<Character, ItemStack> ingredientMap = shapedRecipe.getIngredientMap();

                List<Character> toRemove = new ArrayList<Character>();
                // Keys are collected first and removed afterwards, since removing from a HashMap
                // while iterating its key set throws ConcurrentModificationException.
                for(Character c : noNullItems.keySet()) if(noNullItems.get(c) == null) toRemove.add(c);
                for(Character c : toRemove) noNullItems.remove(c);

                // items always has nine keys, so any recipe whose ingredient map has a different
                // size is checked by laying its shape onto the grid; a nine-key map falls through
                // to the letter-by-letter comparison below.
                if(ingredientMap.size() != items.size()) {
                    int row = 0;
                    // toChar turns a cell index r * 3 + c into the grid letter for that cell.
                    HashMap<Integer, Character> toChar = new HashMap<Integer, Character>();
                    toChar.put(0, 'a');
                    toChar.put(1, 'b');
                    toChar.put(2, 'c');
                    toChar.put(3, 'd');
                    toChar.put(4, 'e');
                    toChar.put(5, 'f');
                    toChar.put(6, 'g');
                    toChar.put(7, 'h');
                    toChar.put(8, 'i');
                    for(int i = 0; i < items.size(); i++) {
                        if(i % 3 == 0 && i != 0) row++;
                    }
                    if(getBlock().isBlockPowered()) {
                        if(shapedRecipe.getResult().getType() == Material.WOOD_STEP) {
                            shapedRecipe.getShape()[0].equalsIgnoreCase("abc");
                        }
                        for(String string : shapedRecipe.getShape()) {
                            String[] splitRow = string.split("|");
                            for(String rowItem : splitRow) {
                                if(rowItem.length() == 0) {
                                }
                            }
                            row++;
                        }
                    }
                    // The shape's rows lie on the grid from its top-left corner, so each letter of
                    // the shape holds the grid's item under it. A letter whose cells differ (or
                    // only some are empty) holds an air stack, which no ingredient matches.
                    String[] shape = shapedRecipe.getShape();
                    for(int r = 0; r < shape.length; r++) {
                        for(int c = 0; c < shape[r].length(); c++) {
                            // Example: with shape {"xy", "xy"}, row 1 column 0 gives index 3,
                            // letter d, slot 10, so x collects slots 1 and 10 and y collects slots
                            // 2 and 11.
                            ItemStack cell = items.get(toChar.get(r * 3 + c)), held = shapeItems.get(shape[r].charAt(c));
                            boolean differs = shapeItems.containsKey(shape[r].charAt(c)) && (held == null ? cell != null : !PluginUtility.areItemsSame(held, cell));
                            shapeItems.put(shape[r].charAt(c), differs ? new ItemStack(Material.AIR) : cell);
                        }
                    }
                    // Each ingredient letter needs an equal stack under it; a letter whose cells
                    // were all empty reads null and matches only a null ingredient. Only cells the
                    // shape covers are read.
                    boolean same = true;
                    for(Map.Entry<Character, ItemStack> entry : ingredientMap.entrySet()) {
                        ItemStack recipeValue = entry.getValue();
                        ItemStack entryValue = shapeItems.get(entry.getKey());
                        if(entryValue == null && recipeValue != null) {
                            same = false;
                            break;
                        }else if(entryValue != null && recipeValue == null) {
                            same = false;
                            break;
                        }else if(entryValue == null && recipeValue == null) {
                            continue;
                        }else if(!PluginUtility.areItemsSame(entryValue, recipeValue)) {
                            same = false;
                            break;
                        }
                    }
                    if(same) {
                        resultItem = shapedRecipe.getResult();
                        break loop;
                    }
                    // A recipe checked by its shape never reaches the nine-letter comparison.
                    continue;
                }

                // Each grid letter is compared with the ingredient under the same letter, so empty
                // cells must line up with null ingredients.
                boolean same = true;
                for(Map.Entry<Character, ItemStack> entry : items.entrySet()) {
                    ItemStack entryValue = entry.getValue();
                    ItemStack recipeValue = ingredientMap.get(entry.getKey());
                    if(entryValue == null && recipeValue != null) {
                        same = false;
                        break;
                    }else if(entryValue != null && recipeValue == null) {
                        same = false;
                        break;
                    }else if(entryValue == null && recipeValue == null) {
                        continue;
                    }else if(!PluginUtility.areItemsSimiliar(entryValue, recipeValue)){
                        same = false;
                        break;
                    }
                }
                if(same) {
                    resultItem = shapedRecipe.getResult();
                    break loop;
                }
            }else if(recipe instanceof ShapelessRecipe) {
                ShapelessRecipe shapelessRecipe = (ShapelessRecipe)recipe;
                List<ItemStack> recipeItems = shapelessRecipe.getIngredientList();
                List<ItemStack> items = new ArrayList<ItemStack>();
                items.add(this.inventory.getItem(1));
                items.add(this.inventory.getItem(2));
                items.add(this.inventory.getItem(3));
                items.add(this.inventory.getItem(10));
                items.add(this.inventory.getItem(11));
                items.add(this.inventory.getItem(12));
                items.add(this.inventory.getItem(19));
                items.add(this.inventory.getItem(20));
                items.add(this.inventory.getItem(21));
                // Collections.singleton(null) makes removeAll drop every empty cell, leaving the
                // occupied ones in slot order.
                items.removeAll(Collections.singleton(null));

                for(int i = 0; i < items.size(); i++) {
                    // Copies with an amount of 1 keep stack sizes out of the comparison and leave
                    // the grid's own stacks unchanged.
                    ItemStack item = items.get(i).clone();
                    item.setAmount(1);
                    items.set(i, item);
                }

                // Multisets compare counts per distinct stack and ignore order: two planks in any
                // two slots match an ingredient list of two planks, and the size check rejects
                // extra items first.
                if(recipeItems.size() == items.size()) {
                    if(HashMultiset.create(items).equals(HashMultiset.create(recipeItems))) {
                        resultItem = shapelessRecipe.getResult();
                        break loop;
                    }
                }
            }
        }
        // Slot 16 is rewritten on every run, so it follows the grid within one timer period.
        if(resultItem != null) {
            this.inventory.setItem(16, resultItem);
        }else{
            this.inventory.setItem(16, null);
        }

        updateForViewiers();
    }

    /**
     * Tells whether addItemIntoInventory can take the whole stack; like that method, it looks at
     * the grid or the output row depending on slot 16.
     */
    public boolean willFitIntoInventory(ItemStack item) {
        if(this.inventory.getItem(16) != null) {
            List<ItemStack> items = new ArrayList<ItemStack>();

            items.add(this.inventory.getItem(1));
            items.add(this.inventory.getItem(2));
            items.add(this.inventory.getItem(3));
            items.add(this.inventory.getItem(10));
            items.add(this.inventory.getItem(11));
            items.add(this.inventory.getItem(12));
            items.add(this.inventory.getItem(19));
            items.add(this.inventory.getItem(20));
            items.add(this.inventory.getItem(21));

            items.removeAll(Collections.singleton(null));

            int itemAmount = item.getAmount();

            // Subtracts the free room in each matching grid stack; empty grid cells add no room.
            // Example: 10 items against two matching stacks of 60 with a limit of 64 leave 10 - 4
            // - 4 = 2, so the answer is false.
            for(ItemStack invItem : items) {
                if(PluginUtility.areItemsSame(invItem, item)) {
                    int maxStackSize = MachinesUtility.getMaxStackSize(item);
                    int difference = maxStackSize - invItem.getAmount();
                    itemAmount -= difference;
                }
            }

            if(itemAmount <= 0) {
                return true;
            }else{
                return false;
            }
        }else{
            int itemAmount = item.getAmount();

            // In the output row any empty slot makes the answer true at once, since
            // addItemIntoInventory puts the whole remainder into the first empty slot it meets.
            for(int i = 36; i < this.inventory.getSize(); i++) {
                ItemStack invItem = this.inventory.getItem(i);
                if(invItem == null) {
                    itemAmount = 0;
                    break;
                }else if(PluginUtility.areItemsSame(invItem, item)) {
                    int maxStackSize = MachinesUtility.getMaxStackSize(item);
                    int difference = maxStackSize - invItem.getAmount();
                    itemAmount -= difference;
                }
            }

            if(itemAmount <= 0) {
                return true;
            }else{
                return false;
            }
        }
    }

    public void addItemIntoInventory(ItemStack item) {
        // With a result shown, items go onto matching grid stacks; without one, into the output
        // row.
        if(this.inventory.getItem(16) != null) {
            // slot starts at 1 and stays there when no grid stack matches the item.
            int slot = 1;
            int minStack = Integer.MAX_VALUE;
            if(item.getAmount() == 1) {
                for(int i = 0; i < this.inventory.getSize(); i++) {
                    if(i == 1 || i == 2 || i == 3 || i == 10 || i == 11 || i == 12 || i == 19 || i == 20 || i == 21) {
                        ItemStack invItem = this.inventory.getItem(i);
                        if(PluginUtility.areItemsSame(item, invItem)) {
                            if(invItem.getAmount() < minStack) {
                                slot = i;
                                minStack = invItem.getAmount();
                            }
                        }
                    }
                }
                ItemStack itemSlot = this.inventory.getItem(slot);
                itemSlot.setAmount(itemSlot.getAmount() + item.getAmount());
            }else{
                // Several items are placed one at a time on the smallest matching stack, which
                // evens out the grid. Example: 3 items onto stacks of 5 and 6 go to the first (6),
                // then the first again because the strict < keeps the earlier slot on a tie (7),
                // then the second, ending at 7 and 7.
                for(int amount = item.getAmount(); amount > 0; amount--) {
                    slot = 1;
                    minStack = Integer.MAX_VALUE;
                    for(int i = 0; i < this.inventory.getSize(); i++) {
                        if(i == 1 || i == 2 || i == 3 || i == 10 || i == 11 || i == 12 || i == 19 || i == 20 || i == 21) {
                            ItemStack invItem = this.inventory.getItem(i);
                            if(PluginUtility.areItemsSame(item, invItem)) {
                                if(invItem.getAmount() < minStack) {
                                    slot = i;
                                    minStack = invItem.getAmount();
                                }
                            }
                        }
                    }
                    ItemStack itemSlot = this.inventory.getItem(slot);
                    itemSlot.setAmount(itemSlot.getAmount() + 1);
                }
            }
        }else{
            int itemAmount = item.getAmount();

            // Output slots are filled in order, topping matching stacks up to the limit and
            // carrying the rest. Example: 10 items with 60 already in slot 36 and a limit of 64
            // raise slot 36 to 64, then the remaining 6 go into the next empty slot.
            for(int i = 36; i < this.inventory.getSize(); i++) {
                ItemStack invItem = this.inventory.getItem(i);
                if(invItem == null) {
                    // The new stack is built from the type and the remaining amount only.
                    this.inventory.setItem(i, new ItemStack(item.getType(), itemAmount));
                    break;
                }else if(PluginUtility.areItemsSame(invItem, item)) {
                    int maxStackSize = MachinesUtility.getMaxStackSize(item);
                    int addition = invItem.getAmount() + itemAmount;
                    if((addition <= maxStackSize)) {
                        invItem.setAmount(addition);
                        this.inventory.setItem(i, invItem);
                        break;
                    }else{
                        int difference = maxStackSize - invItem.getAmount();
                        itemAmount = itemAmount - difference;
                        invItem.setAmount(maxStackSize);
                    }
                }
            }
        }

        updateForViewiers();
    }

    public boolean canTakeOutViaMachine() {
        // True only when slot 16 shows a result and every occupied grid slot holds at least two,
        // so one craft leaves each slot non-empty; empty slots don't count.
        if(this.inventory.getItem(16) == null) return false;
        // The first recipe the server returns for the result picks the branch; both branches apply
        // the same rule, and any other recipe type allows the take.
        Recipe recipe = getPluginInstance().getServer().getRecipesFor(getInventory().getItem(16)).get(0);
        if(recipe instanceof ShapedRecipe) {
            for(int i = 0; i < this.inventory.getSize(); i++) {
                ItemStack invItem = this.inventory.getItem(i);
                if(i == 1 || i == 2 || i == 3 || i == 10 || i == 11 || i == 12 || i == 19 || i == 20 || i == 21) {
                    if(invItem != null && invItem.getAmount() <= 1) {
                        return false;
                    }
                }
            }
            return true;
        }else if(recipe instanceof ShapelessRecipe) {
            for(int i = 0; i < this.inventory.getSize(); i++) {
                ItemStack invItem = this.inventory.getItem(i);
                if(i == 1 || i == 2 || i == 3 || i == 10 || i == 11 || i == 12 || i == 19 || i == 20 || i == 21) {
                    if(invItem != null && invItem.getAmount() <= 1) return false;
                }
            }
            return true;
        }else{
            return true;
        }
    }

    /**
     * Shaped recipes use up one item from every occupied grid slot. For shapeless recipes, each
     * grid slot that matches any ingredient loses one, at most once per slot. Stacks are changed
     * in place and then written back, and a slot whose last item is used up is emptied.
     */
    public void tookResult(ItemStack item) {
        // The branch comes from the first recipe returned for this result, not from the recipe run
        // matched.
        Recipe recipe = getPluginInstance().getServer().getRecipesFor(item).get(0);
        if(recipe instanceof ShapedRecipe) {
            for(int i = 0; i < this.inventory.getSize(); i++) {
                ItemStack invItem = this.inventory.getItem(i);
                if(i == 1 || i == 2 || i == 3 || i == 10 || i == 11 || i == 12 || i == 19 || i == 20 || i == 21) {
                    if(invItem != null) {
                        if(invItem.getAmount() == 1) {
                            this.inventory.setItem(i, null);
                        }else{
                            invItem.setAmount(invItem.getAmount() - 1);
                            this.inventory.setItem(i, invItem);
                        }
                    }
                }
            }
        }else if(recipe instanceof ShapelessRecipe) {
            ShapelessRecipe shapelessRecipe = (ShapelessRecipe)recipe;
            // Within a slot, the first matching ingredient uses up one item and continue loop
            // moves on to the next slot.
            loop : for(int i = 0; i < this.inventory.getSize(); i++) {
                ItemStack invItem = this.inventory.getItem(i);
                if(i == 1 || i == 2 || i == 3 || i == 10 || i == 11 || i == 12 || i == 19 || i == 20 || i == 21) {
                    for(ItemStack recipeItem : shapelessRecipe.getIngredientList()) {
                        if(PluginUtility.areItemsSame(recipeItem, invItem)) {
                            invItem.setAmount(invItem.getAmount() - 1);
                            this.inventory.setItem(i, invItem.getAmount() == 0 ? null : invItem);
                            continue loop;
                        }
                    }
                }
            }
        }

        updateForViewiers();
    }

    public void updateForViewiers() {
        // The viewer list is taken now and refreshed one tick later, so each watching player's
        // client gets the changes after the current tick's handling is done.
        final List<HumanEntity> viewers = this.inventory.getViewers();
        getPluginInstance().getServer().getScheduler().runTaskLater(getPluginInstance(), new Runnable() {
            @Override
            public void run() {
                for(HumanEntity human : viewers) {
                    if(human instanceof Player) {
                        ((Player)human).updateInventory();
                    }
                }
            }
        }, 1L);
    }

    public void saveMachine(int id) {
        // Each machine has its own file, machines/crafters/crafter-<id>.yml under the plugin's
        // data folder.
        File file = new File(getPluginInstance().getDataFolder().getAbsolutePath() + File.separator + "machines" + File.separator + "crafters" + File.separator + "crafter-" + id + ".yml");
        // createSaveFile runs first so the file exists before loading; loading keeps any earlier
        // keys, and the sets below overwrite them.
        createSaveFile(file);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        config.set("location.worldName", getWorld().getName());
        // Block coordinates are whole numbers, so the saved location is the block, not the exact
        // point.
        config.set("location.x", getLocation().getBlockX());
        config.set("location.y", getLocation().getBlockY());
        config.set("location.z", getLocation().getBlockZ());
        config.set("owner", getOwnerName());
        // The whole contents array is stored, dividers and the slot 16 preview included.
        config.set("inventory", getInventory().getContents());

        try {
            // A failed save is printed and not passed to the caller.
            config.save(file);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
