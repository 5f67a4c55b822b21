// Stand-in for the Bukkit server: the server program. Started in a folder with plugins/*.jar, it
// reads each jar's plugin.yml, creates the main classes (one class loader over all the jars),
// enables them, and then runs console lines from standard input until "stop" or the end of input.
// Its package names the server version v1_7_R3, which plugins read from this class.
package org.bukkit.craftbukkit.v1_7_R3;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_7_R3.RecipesFurnace;
import net.minecraft.server.v1_7_R3.TileEntityFurnace;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server {
    private final File folder;
    private final PrintStream out;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final PrintStream logStream = new PrintStream(log, true, StandardCharsets.UTF_8);
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new CraftWorld("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> commands = new LinkedHashMap<>();
    private final Map<String, Map<?, ?>> descriptions = new LinkedHashMap<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print(ChatColor.stripColor(message));
        }

        public String getName() {
            return "CONSOLE";
        }

        public boolean isOp() {
            return true;
        }

        public boolean hasPermission(String node) {
            return true;
        }
    };

    public CraftServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        world.load(new File(folder, "world/blocks.txt"));
    }

    public static void main(String[] args) throws IOException {
        CraftServer server = new CraftServer(new File("."), System.out);
        server.loadPlugins();
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = in.readLine()) != null) {
            running = server.dispatch(line);
            server.log.reset();
        }
        if (running) {
            server.shutdown();
        }
    }

    /** A server in the folder with the named plugins from the class path enabled, as tests use it. */
    public static CraftServer start(File folder, String... plugins) throws IOException {
        CraftServer server = new CraftServer(folder, new PrintStream(OutputStream.nullOutputStream()));
        server.loadPlugins(plugins);
        server.enablePlugins();
        return server;
    }

    // ---- plugins ----

    /** Loads every plugins/*.jar, dependencies first, through one class loader. */
    public void loadPlugins() throws IOException {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        Arrays.sort(jars);
        List<URL> urls = new ArrayList<>();
        for (File jar : jars) {
            urls.add(jar.toURI().toURL());
        }
        // All plugin jars share one class loader here, so their classes see each other freely;
        // Bukkit gives each plugin jar its own class loader.
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader());
        List<URL> found = new ArrayList<>();
        for (URL jar : urls) {
            found.add(new URL("jar:" + jar + "!/plugin.yml"));
        }
        load(loader, found, null);
    }

    /** Loads the named plugins from the plugin.yml files on the class path, as tests do. */
    public void loadPlugins(String... names) throws IOException {
        ClassLoader loader = getClass().getClassLoader();
        load(loader, Collections.list(loader.getResources("plugin.yml")), Arrays.asList(names));
    }

    private void load(ClassLoader loader, List<URL> found, List<String> only) throws IOException {
        Map<String, URL> urls = new LinkedHashMap<>();
        for (URL url : found) {
            try (InputStream in = url.openStream()) {
                Map<?, ?> description = new Yaml().load(in);
                String name = String.valueOf(description.get("name"));
                if (only == null || only.contains(name)) {
                    descriptions.put(name, description);
                    urls.put(name, url);
                }
            }
        }
        List<String> order = new ArrayList<>();
        for (String name : urls.keySet()) {
            addInOrder(name, order);
        }
        for (String name : order) {
            if (!urls.containsKey(name) || pluginManager.getPlugin(name) != null) {
                continue;
            }
            Map<?, ?> description = descriptions.get(name);
            try {
                JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader).getDeclaredConstructor().newInstance();
                plugin.init(name, new File(new File(folder, "plugins"), name), urls.get(name));
                pluginManager.addPlugin(plugin);
                if (description.get("commands") instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) description.get("commands")).entrySet()) {
                        // Only the command names are registered; their aliases from plugin.yml are
                        // not, where Bukkit registers both.
                        commands.put(String.valueOf(e.getKey()).toLowerCase(), plugin);
                    }
                }
                print("Loaded " + name + " " + description.get("version"));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                error("Could not load " + name, e);
            }
        }
    }

    private void addInOrder(String name, List<String> order) {
        // A depend that names no found plugin is passed over, so the plugin still loads; Bukkit
        // refuses a plugin whose hard dependency is absent. loadbefore is not read here.
        if (order.contains(name) || !descriptions.containsKey(name)) {
            return;
        }
        for (String key : new String[] {"depend", "softdepend"}) {
            Object depends = descriptions.get(name).get(key);
            if (depends instanceof List) {
                for (Object depend : (List<?>) depends) {
                    addInOrder(String.valueOf(depend), order);
                }
            }
        }
        if (!order.contains(name)) {
            order.add(name);
        }
    }

    public void enablePlugins() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            try {
                ((JavaPlugin) plugin).setEnabled(true);
                print("Enabled " + plugin.getName());
            } catch (RuntimeException | LinkageError e) {
                error("Error enabling " + plugin.getName(), e);
            }
        }
    }

    /** Disables every plugin, last loaded first, then saves the world's blocks. */
    public void shutdown() {
        List<Plugin> plugins = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            try {
                ((JavaPlugin) plugin).setEnabled(false);
                print("Disabled " + plugin.getName());
            } catch (RuntimeException | LinkageError e) {
                error("Error disabling " + plugin.getName(), e);
            }
            scheduler.cancelTasks(plugin);
            pluginManager.unregisterAll(plugin);
        }
        world.save(new File(folder, "world/blocks.txt"));
    }

    // ---- output ----

    public void print(String line) {
        out.println(line);
        logStream.println(line);
    }

    public void error(String message, Throwable e) {
        print("ERROR " + message + ": " + e);
        for (StackTraceElement frame : e.getStackTrace()) {
            print("    at " + frame);
        }
        if (e.getCause() != null && e.getCause() != e) {
            error("Caused by", e.getCause());
        }
    }

    /** Runs console lines as the console does, and returns what they printed. */
    public String run(String... lines) {
        log.reset();
        for (String line : lines) {
            dispatch(line);
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    // ---- the console ----

    /** Runs one console line; false once the server stops. */
    public boolean dispatch(String line) {
        int hash = line.indexOf('#');
        String text = (hash >= 0 ? line.substring(0, hash) : line).trim();
        if (text.isEmpty()) {
            return true;
        }
        print("> " + text);
        String[] words = text.split("\\s+");
        try {
            if (words[0].startsWith("/")) {
                command(console, text.substring(1));
            } else if (words[0].endsWith(":") && words.length > 1) {
                command(player(words[0].substring(0, words[0].length() - 1)), text.substring(words[0].length()).trim().replaceFirst("^/", ""));
            } else {
                return console(words);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("Cannot run that: " + e.getMessage());
        } catch (RuntimeException | LinkageError e) {
            error("Error running " + text, e);
        }
        return true;
    }

    private boolean console(String[] w) {
        switch (w[0]) {
        case "stop":
            shutdown();
            return false;
        case "join":
            join(w[1], w.length > 2 && w[2].equals("op"));
            break;
        case "quit":
            Player quitting = player(w[1]);
            players.remove(w[1]);
            // No PlayerQuitEvent is called here, unlike the server.
            quitting.getWorld().removePlayer(quitting);
            print(w[1] + " left");
            break;
        case "give":
            ItemStack given = item(w[2]);
            given.setAmount(w.length > 3 ? Integer.parseInt(w[3]) : 1);
            String gave = "gave " + w[1] + " " + given;
            HashMap<Integer, ItemStack> left = player(w[1]).getInventory().addItem(given);
            print(gave + (left.isEmpty() ? "" : ", no room for " + left.get(0).getAmount()));
            break;
        case "hold":
            player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            print(w[1] + " holds " + player(w[1]).getItemInHand());
            break;
        case "inv":
            print(player(w[1]).getInventory().toString() + armor(player(w[1])));
            break;
        case "place":
            place(player(w[1]), block(w, 2), w.length > 5 ? Byte.valueOf(w[5]) : null);
            break;
        case "break":
            breakBlock(player(w[1]), block(w, 2));
            break;
        case "click":
            Player clicker = player(w[1]);
            boolean left2 = w[2].equals("left");
            Block clicked = w.length > 5 ? block(w, 3) : null;
            Action action = clicked == null ? (left2 ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR) : (left2 ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
            ItemStack hand = clicker.getItemInHand().getType() == Material.AIR ? null : clicker.getItemInHand();
            PlayerInteractEvent interact = call(new PlayerInteractEvent(clicker, action, hand, clicked, clicked == null ? null : BlockFace.UP));
            print(w[1] + " " + action + (clicked == null ? "" : " on " + clicked) + (interact.isCancelled() ? ", cancelled" : ""));
            // Only chestplates are put on by a right click here; in the game, helmets, leggings
            // and boots are worn the same way.
            if (!left2 && !interact.isCancelled() && hand != null && hand.getType().name().endsWith("_CHESTPLATE") && clicker.getInventory().getChestplate() == null) {
                clicker.getInventory().setChestplate(hand);
                clicker.setItemInHand(null);
                print(w[1] + " wears " + hand);
            }
            break;
        case "empty":
            Player emptier = player(w[1]);
            Block target = block(w, 2);
            ItemStack bucket = emptier.getItemInHand();
            PlayerBucketEmptyEvent empty = call(new PlayerBucketEmptyEvent(emptier, target, BlockFace.UP, bucket.getType(), bucket));
            if (empty.isCancelled()) {
                print(w[1] + " emptying " + bucket.getType() + " cancelled");
            } else {
                // The liquid always goes above the target, since the face is fixed at UP; the game
                // places it against the face that was clicked.
                Block liquid = target.getRelative(BlockFace.UP);
                liquid.setType(bucket.getType() == Material.LAVA_BUCKET ? Material.LAVA : Material.WATER);
                emptier.setItemInHand(new ItemStack(Material.BUCKET, 1));
                print(w[1] + " emptied " + bucket.getType() + " at " + liquid);
            }
            break;
        case "set":
            Block set = block(w, 1);
            ItemStack type = item(w[4]);
            set.setTypeIdAndData(type.getTypeId(), (byte) type.getDurability(), false);
            print("set " + set);
            break;
        case "block":
            Block shown = block(w, 1);
            BlockState state = shown.getState();
            print(shown + (state instanceof InventoryHolder ? "\n" + ((InventoryHolder) state).getInventory() : ""));
            break;
        case "entities":
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Player) {
                    continue;
                }
                Location at = entity.getLocation();
                print(entity + " at " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
            }
            break;
        case "particles":
            String sent = ((CraftPlayer) player(w[1])).getHandle().playerConnection.takeParticles();
            print(w[1] + " was sent " + (sent.isEmpty() ? "no particles" : "particles:" + sent));
            break;
        case "recipes":
            for (int i = 0; i < recipes.size(); i++) {
                print((i + 1) + ": " + recipes.get(i).getResult() + " from " + ingredients(recipes.get(i)));
            }
            break;
        case "craft":
            craft(player(w[1]), recipes.get(Integer.parseInt(w[2]) - 1));
            break;
        case "open":
            BlockState opened = block(w, 2).getState();
            if (!(opened instanceof InventoryHolder)) {
                throw new IllegalArgumentException("nothing to open at " + opened.getBlock());
            }
            player(w[1]).openInventory(((InventoryHolder) opened).getInventory());
            break;
        case "window":
            InventoryView shownWindow = window(player(w[1]));
            print(shownWindow.getTopInventory().getSize() + " slots of " + shownWindow.getTopInventory() + "\n  cursor " + shownWindow.getCursor());
            break;
        case "invclick":
            invclick(player(w[1]), Integer.parseInt(w[2]), w.length > 3 ? w[3] : "left");
            break;
        case "invdrag":
            Set<Integer> slots = new LinkedHashSet<>();
            for (int i = 2; i < w.length; i++) {
                slots.add(Integer.valueOf(w[i]));
            }
            invdrag(player(w[1]), slots);
            break;
        case "power":
            power(block(w, 1), w[4].equals("on"));
            break;
        case "sleep":
            call(new PlayerBedEnterEvent(player(w[1])));
            break;
        case "wake":
            call(new PlayerBedLeaveEvent(player(w[1])));
            break;
        case "look":
            Player looker = player(w[1]);
            Location eyes = looker.getLocation();
            eyes.setYaw(Float.parseFloat(w[2]));
            eyes.setPitch(w.length > 3 ? Float.parseFloat(w[3]) : eyes.getPitch());
            looker.teleport(eyes);
            print(w[1] + " looks at yaw " + eyes.getYaw() + ", pitch " + eyes.getPitch());
            break;
        case "sneak":
            Player sneaker = player(w[1]);
            call(new PlayerToggleSneakEvent(sneaker, !sneaker.isSneaking()));
            sneaker.setSneaking(!sneaker.isSneaking());
            print(w[1] + (sneaker.isSneaking() ? " sneaks" : " stops sneaking") + ", velocity " + sneaker.getVelocity());
            break;
        case "hurt":
            Player hurt = player(w[1]);
            EntityDamageEvent damage = call(new EntityDamageEvent(hurt, EntityDamageEvent.DamageCause.valueOf(w[2]), Double.parseDouble(w[3])));
            if (damage.isCancelled()) {
                print(w[1] + "'s " + damage.getCause() + " damage cancelled");
            } else {
                // Damage comes straight off health here, with no armour reduction or
                // invulnerability time, and health stops at 0 with no death event, unlike the
                // game.
                hurt.setHealth(Math.max(0, hurt.getHealth() - damage.getDamage()));
                print(w[1] + " took " + damage.getDamage() + " " + damage.getCause() + " damage, health " + hurt.getHealth());
            }
            break;
        case "unload":
            ChunkUnloadEvent unload = call(new ChunkUnloadEvent(new Chunk(world, Integer.parseInt(w[1]), Integer.parseInt(w[2]))));
            print("chunk " + w[1] + " " + w[2] + (unload.isCancelled() ? " unload cancelled" : " unloaded"));
            break;
        case "tick":
            int ticks = w.length > 1 ? Integer.parseInt(w[1]) : 1;
            for (int i = 0; i < ticks; i++) {
                world.tick();
                scheduler.tick();
            }
            print("ticked " + ticks + ", time " + world.getTime());
            break;
        case "time":
            if (w.length > 1) {
                world.setTime(Long.parseLong(w[1]));
            } else {
                print("time " + world.getTime());
            }
            break;
        default:
            throw new IllegalArgumentException("unknown line " + w[0]);
        }
        return true;
    }

    private void join(String name, boolean op) {
        Player player = new CraftPlayer(name, new Location(world, 0, 64, 0), op);
        players.put(name, player);
        world.addPlayer(player);
        print(name + " joined" + (op ? " as an operator" : ""));
        // The join message a listener sets is neither printed nor sent here, where the server
        // broadcasts it.
        call(new PlayerJoinEvent(player, name + " joined the game"));
    }

    /** Places the held item at the block, unless a listener cancels it. */
    private void place(Player player, Block block, Byte data) {
        ItemStack hand = player.getItemInHand();
        if (!hand.getType().isBlock() || hand.getType() == Material.AIR) {
            print(player.getName() + " holds no block");
            return;
        }
        BlockState replaced = block.getState();
        block.setTypeIdAndData(hand.getTypeId(), data != null ? data : (byte) hand.getDurability(), true);
        // canBuild is always passed as true here; the server works it out from spawn protection.
        BlockPlaceEvent event = call(new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN), hand, player, true));
        if (event.isCancelled() || !event.canBuild()) {
            world.setBlockAt(block.getX(), block.getY(), block.getZ(), replaced.getType().getId(), replaced.getRawData());
            print(player.getName() + " placing " + hand.getType() + " cancelled");
            return;
        }
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) {
            player.setItemInHand(null);
        }
        print(player.getName() + " placed " + block);
    }

    /**
     * Breaks the block, dropping its drops and any contents, unless a listener cancels it. A held
     * tool wears by one, and breaks past its durability (PlayerItemBreakEvent).
     */
    private void breakBlock(Player player, Block block) {
        BlockBreakEvent event = call(new BlockBreakEvent(block, player));
        if (event.isCancelled()) {
            print(player.getName() + " breaking " + block + " cancelled");
            return;
        }
        print(player.getName() + " broke " + block);
        BlockState state = block.getState();
        List<ItemStack> drops = new ArrayList<>(block.getDrops(player.getItemInHand()));
        if (state instanceof InventoryHolder) {
            for (ItemStack item : ((InventoryHolder) state).getInventory().getContents()) {
                if (item != null) {
                    drops.add(item);
                }
            }
        }
        block.setType(Material.AIR);
        for (ItemStack drop : drops) {
            world.dropItemNaturally(block.getLocation(), drop);
        }
        ItemStack tool = player.getItemInHand();
        // Any held item with durability wears by exactly one per block here; in the game a sword
        // that breaks a block loses two.
        if (tool.getType().getMaxDurability() > 0) {
            tool.setDurability((short) (tool.getDurability() + 1));
            if (tool.getDurability() > tool.getType().getMaxDurability()) {
                call(new PlayerItemBreakEvent(player, tool));
                player.setItemInHand(null);
                print(player.getName() + "'s " + tool.getType() + " broke");
            }
        }
    }

    /** A recipe's ingredients, similar ones added up. */
    private static List<ItemStack> ingredients(Recipe recipe) {
        List<ItemStack> all = new ArrayList<>();
        if (recipe instanceof ShapedRecipe) {
            ShapedRecipe shaped = (ShapedRecipe) recipe;
            for (String row : shaped.getShape()) {
                for (char key : row.toCharArray()) {
                    if (shaped.getIngredientMap().get(key) != null) {
                        all.add(shaped.getIngredientMap().get(key));
                    }
                }
            }
        } else if (recipe instanceof ShapelessRecipe) {
            all.addAll(((ShapelessRecipe) recipe).getIngredientList());
        }
        List<ItemStack> merged = new ArrayList<>();
        for (ItemStack item : all) {
            ItemStack same = merged.stream().filter(item::isSimilar).findFirst().orElse(null);
            if (same == null) {
                merged.add(item);
            } else {
                same.setAmount(same.getAmount() + item.getAmount());
            }
        }
        return merged;
    }

    /** Crafts the recipe from the player's inventory through a crafting grid, unless cancelled. */
    private void craft(Player player, Recipe recipe) {
        List<ItemStack> missing = new ArrayList<>();
        for (ItemStack item : ingredients(recipe)) {
            if (!player.getInventory().containsAtLeast(item, item.getAmount())) {
                missing.add(item);
            }
        }
        if (!missing.isEmpty()) {
            print(player.getName() + " lacks " + missing);
            return;
        }
        // Only the result in slot 0 is filled; slots 1 to 9, the crafting matrix, stay empty, so
        // listeners see no ingredients there, unlike a real crafting table.
        Inventory grid = new Inventory(null, InventoryType.WORKBENCH, 10, "Crafting");
        grid.setItem(0, recipe.getResult());
        CraftItemEvent event = call(new CraftItemEvent(recipe, new InventoryView(grid, player)));
        if (event.isCancelled()) {
            print(player.getName() + " crafting " + recipe.getResult() + " cancelled");
            return;
        }
        player.getInventory().removeItem(ingredients(recipe).toArray(new ItemStack[0]));
        player.getInventory().addItem(recipe.getResult());
        print(player.getName() + " crafted " + recipe.getResult());
    }

    private InventoryView window(Player player) {
        if (player.getOpenInventory() == null) {
            throw new IllegalArgumentException(player.getName() + " has no inventory open");
        }
        return player.getOpenInventory();
    }

    /** A click on a raw slot of the open window; unless cancelled, the items move as a player's would. */
    private void invclick(Player player, int raw, String how) {
        InventoryView view = window(player);
        // Only left, right and shift-left clicks exist here, and any other word counts as left;
        // the game also has number-key, drop and double clicks.
        ClickType click = how.equals("shift") ? ClickType.SHIFT_LEFT : how.equals("right") ? ClickType.RIGHT : ClickType.LEFT;
        InventoryClickEvent event = call(new InventoryClickEvent(view, view.getSlotType(raw), raw, click));
        if (event.isCancelled()) {
            print(player.getName() + " clicking slot " + raw + " cancelled");
            return;
        }
        ItemStack cursor = view.getCursor();
        ItemStack current = view.getItem(raw);
        if (click.isShiftClick()) {
            if (current != null) {
                Inventory other = raw < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
                view.setItem(raw, null);
                HashMap<Integer, ItemStack> left = other instanceof FurnaceInventory ? furnaceShift((FurnaceInventory) other, current.clone()) : other.addItem(current.clone());
                view.setItem(raw, left.isEmpty() ? null : left.get(0));
            }
        } else if (cursor == null) {
            if (current != null) {
                int taken = click == ClickType.RIGHT ? (current.getAmount() + 1) / 2 : current.getAmount();
                ItemStack picked = current.clone();
                picked.setAmount(taken);
                view.setCursor(picked);
                current.setAmount(current.getAmount() - taken);
                view.setItem(raw, current.getAmount() > 0 ? current : null);
            }
        } else if (current == null || cursor.isSimilar(current)) {
            int have = current == null ? 0 : current.getAmount();
            int moved = Math.min(click == ClickType.RIGHT ? 1 : cursor.getAmount(), cursor.getMaxStackSize() - have);
            ItemStack placed = cursor.clone();
            placed.setAmount(have + moved);
            view.setItem(raw, placed);
            cursor.setAmount(cursor.getAmount() - moved);
            view.setCursor(cursor.getAmount() > 0 ? cursor : null);
        } else {
            view.setItem(raw, cursor);
            view.setCursor(current);
        }
        print(player.getName() + " clicked slot " + raw + ": " + view.getItem(raw) + ", cursor " + view.getCursor());
    }

    /** A furnace takes a shift-clicked item only into its smelting slot if it smelts, or its fuel slot if it is fuel. */
    private static HashMap<Integer, ItemStack> furnaceShift(FurnaceInventory furnace, ItemStack item) {
        int slot = RecipesFurnace.getInstance().getResult(item.getTypeId()) != null ? 0 : TileEntityFurnace.isFuel(CraftItemStack.asNMSCopy(item)) ? 1 : -1;
        if (slot < 0) {
            return new HashMap<>(Map.of(0, item));
        }
        Inventory one = new Inventory(null, InventoryType.FURNACE, 1, null);
        one.setItem(0, furnace.getItem(slot));
        HashMap<Integer, ItemStack> left = one.addItem(item);
        furnace.setItem(slot, one.getItem(0));
        return left;
    }

    /** The cursor's stack dragged over slots; unless cancelled, it is shared out evenly. */
    private void invdrag(Player player, Set<Integer> slots) {
        InventoryView view = window(player);
        ItemStack cursor = view.getCursor();
        if (cursor == null) {
            throw new IllegalArgumentException(player.getName() + " holds nothing on the cursor");
        }
        InventoryDragEvent event = call(new InventoryDragEvent(view, cursor, slots));
        if (event.isCancelled()) {
            print(player.getName() + " dragging " + cursor + " cancelled");
            return;
        }
        // Only the even split of a left drag is made here: 10 items over 3 slots put 3 in each and
        // leave 1 on the cursor. The game's right drag, one item per slot, is not offered.
        int each = cursor.getAmount() / slots.size();
        for (int raw : slots) {
            ItemStack placed = cursor.clone();
            placed.setAmount(each + (view.getItem(raw) == null ? 0 : view.getItem(raw).getAmount()));
            view.setItem(raw, placed);
        }
        cursor.setAmount(cursor.getAmount() - each * slots.size());
        view.setCursor(cursor.getAmount() > 0 ? cursor : null);
        print(player.getName() + " dragged over " + slots + ", cursor " + view.getCursor());
    }

    /**
     * Redstone reaching the block turns on or off: a BlockRedstoneEvent for it, then, with the power
     * changed, a BlockPhysicsEvent for it and each block beside it, and a BlockDispenseEvent for each
     * of those dispensers that it newly powers.
     */
    private void power(Block block, boolean on) {
        List<Block> around = new ArrayList<>();
        around.add(block);
        for (BlockFace face : Block.FACES) {
            around.add(block.getRelative(face));
        }
        List<Block> unpowered = new ArrayList<>();
        for (Block b : around) {
            if (!b.isBlockPowered()) {
                unpowered.add(b);
            }
        }
        boolean was = world.isPowered(block.getX(), block.getY(), block.getZ());
        // The new current is not read back, so a listener's setNewCurrent has no effect here; the
        // server uses the event's new current.
        call(new BlockRedstoneEvent(block, was ? 15 : 0, on ? 15 : 0));
        world.setPowered(block.getX(), block.getY(), block.getZ(), on);
        print("power at " + block.getX() + " " + block.getY() + " " + block.getZ() + (on ? " on" : " off"));
        for (Block b : around) {
            // Cancelling only prints a line here, since no physics follows.
            if (call(new BlockPhysicsEvent(b, Material.REDSTONE_WIRE.getId())).isCancelled()) {
                print("physics at " + b + " cancelled");
            }
        }
        for (Block b : around) {
            if (on && b.getType() == Material.DISPENSER && unpowered.contains(b)) {
                dispense(b);
            }
        }
    }

    /** A dispenser shoots out one item of its first stack in front of it, unless cancelled. */
    private void dispense(Block block) {
        Inventory inventory = ((InventoryHolder) block.getState()).getInventory();
        // The first filled slot is taken here; a real dispenser picks one of its filled slots at
        // random.
        int slot = 0;
        while (slot < inventory.getSize() && inventory.getItem(slot) == null) {
            slot++;
        }
        if (slot == inventory.getSize()) {
            print("dispenser at " + block + " is empty");
            return;
        }
        ItemStack item = inventory.getItem(slot).clone();
        item.setAmount(1);
        // The velocity passed is zero and is not read back, so the item is only dropped in front;
        // the game shoots it out along the facing.
        BlockDispenseEvent event = call(new BlockDispenseEvent(block, item, new Vector(0, 0, 0)));
        if (event.isCancelled()) {
            print("dispensing at " + block + " cancelled");
            return;
        }
        inventory.removeItem(item);
        BlockFace facing = ((org.bukkit.material.Dispenser) block.getState().getData()).getFacing();
        world.dropItem(block.getRelative(facing).getLocation(), event.getItem());
    }

    private Block block(String[] w, int first) {
        return world.getBlockAt(Integer.parseInt(w[first]), Integer.parseInt(w[first + 1]), Integer.parseInt(w[first + 2]));
    }

    /** ITEM or ITEM:data. */
    private static ItemStack item(String text) {
        String[] parts = text.split(":");
        Material material = Material.matchMaterial(parts[0]);
        if (material == null) {
            throw new IllegalArgumentException("no material " + parts[0]);
        }
        return new ItemStack(material, 1, parts.length > 1 ? Short.parseShort(parts[1]) : 0);
    }

    private static String armor(Player player) {
        StringBuilder out = new StringBuilder();
        for (ItemStack item : player.getInventory().getArmorContents()) {
            if (item != null) {
                out.append("\n  wearing ").append(item);
            }
        }
        return out.toString();
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.split("\\s+");
        JavaPlugin plugin = commands.get(words[0].toLowerCase());
        if (plugin == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        Object usage = ((Map<?, ?>) ((Map<?, ?>) descriptions.get(plugin.getName()).get("commands")).get(words[0]));
        if (!plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            // Without a usage in plugin.yml, a server's default is "/<command>".
            Object text2 = usage instanceof Map ? ((Map<?, ?>) usage).get("usage") : null;
            for (String line : String.valueOf(text2 != null ? text2 : "/<command>").replace("<command>", words[0]).split("\n")) {
                sender.sendMessage(line);
            }
        }
    }

    public <T extends Event> T call(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    public Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    // ---- Server ----

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        // Only the single world exists, matched with case; Bukkit looks world names up without
        // regard to case.
        return world.getName().equals(name) ? world : null;
    }

    public List<World> getWorlds() {
        return Collections.singletonList(world);
    }

    public Player getPlayer(String name) {
        // Only an exact, case-sensitive name is found here; Bukkit's getPlayer also matches the
        // start of a name, ignoring case.
        return players.get(name);
    }

    public boolean addRecipe(Recipe recipe) {
        return recipes.add(recipe);
    }

    public Iterator<Recipe> recipeIterator() {
        // Only recipes added through addRecipe are listed; the game's own recipes do not exist
        // here.
        return recipes.iterator();
    }

    /** The recipes whose result has the item's type and data. */
    public List<Recipe> getRecipesFor(ItemStack result) {
        List<Recipe> found = new ArrayList<>();
        for (Recipe recipe : recipes) {
            if (recipe.getResult().getType() == result.getType() && recipe.getResult().getDurability() == result.getDurability()) {
                found.add(recipe);
            }
        }
        return found;
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The size is not checked here; Bukkit requires a multiple of 9 for a chest inventory.
        return new Inventory(owner, InventoryType.CHEST, size, title);
    }

    public int broadcastMessage(String message) {
        print("[all] " + ChatColor.stripColor(message));
        return players.size();
    }
}
