/*
 * Runs MachineHub with the CobbleGenerator example on a simulated server and checks a machine's
 * whole life: recipe registration, crafting, placing, periodic ticks, clicks, redstone power,
 * breaking, saving on stop and restoring on restart. It also covers event listeners and offering
 * items to blocks. Every test starts from a fresh server with the ingredients for one machine
 * already given. Timings follow place(): the machine is placed at tick 20 and then ticks every 5
 * ticks, at 25, 30, 35 and so on.
 */
package me.altemex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import me.altemex.bukkit.machines.MachineBlock;
import me.altemex.bukkit.machines.events.MachineEjectItemEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MachineHubTest {
    /**
     * The crafted machine item as the server prints it.
     */
    static final String ITEM = "PISTON_BASE x 1 \"Cobble Generator\"";
    /**
     * One cobblestone ejected at the machine's own block.
     */
    static final String EJECTED = "dropped COBBLESTONE x 1 at 1 64 1\n";

    @TempDir
    File dir;
    CraftServer server;

    /** A new server with MachineHub and the example in a server folder with plugins/, as a fresh JVM starts it. */
    void start() throws IOException {
        new File(dir, "plugins").mkdir();
        // The registries are static, so they outlive a server within one JVM. Clearing them keeps
        // a new server from seeing earlier machines.
        MachineHub.registeredMachines.clear();
        MachineHub.placedMachines.clear();
        server = CraftServer.start(dir, "MachineHub", "CobbleGenerator");
        server.run("join alice");
    }

    @BeforeEach
    void startAndGiveTheIngredients() throws IOException {
        start();
        // Exactly the recipe's ingredients: eight cobblestone and one iron ingot.
        server.run("give alice COBBLESTONE 8", "give alice IRON_INGOT");
    }

    /** Crafts the machine item and places it at 1 64 1, 20 ticks in; its first machine tick is at 25. */
    String place() {
        // Crafting needs the recipe registered on tick 20. hold selects slot 0, where the crafted
        // item lands.
        return server.run("tick 20", "craft alice 1", "hold alice 0", "place alice 1 64 1");
    }

    String made(int n) {
        return "[to alice] This Cobble Generator has made " + n + " cobblestone.\n";
    }

    static int count(String out, String text) {
        // The -1 limit keeps trailing empty pieces, so pieces minus one equals the number of
        // matches. For example, "aXbX" split on "X" gives three pieces, so two matches. text is
        // read as a regex.
        return out.split(text, -1).length - 1;
    }

    @Test
    void theRecipeIsAddedAfter20Ticks() {
        // After 19 ticks the recipe list is still empty.
        assertEquals("> tick 19\nticked 19, time 19\n> recipes\n", server.run("tick 19", "recipes"));
        assertTrue(server.run("tick", "recipes").endsWith("1: " + ITEM + " from [COBBLESTONE x 8, IRON_INGOT x 1]\n"));
    }

    @Test
    void craftGivesTheItem() {
        assertTrue(server.run("tick 20", "craft alice 1", "inv alice").endsWith("alice crafted " + ITEM + "\n> inv alice\nalice\n  0: " + ITEM + "\n"));
    }

    @Test
    void theItemPlacedBecomesAMachine() {
        assertTrue(place().endsWith("alice placed 1 64 1 IRON_BLOCK\n"));
        assertTrue(server.run("click alice right 1 64 1").contains(made(0)));
    }

    @Test
    void ticksCallOnTick() {
        place();
        // Placed at tick 20: after 4 more ticks (24) none is made, tick 25 makes the first, and 10
        // more ticks reach 35 for three in total.
        assertTrue(server.run("tick 4", "click alice right 1 64 1").contains(made(0)));
        assertTrue(server.run("tick", "click alice right 1 64 1").contains(made(1)));
        assertTrue(server.run("tick 10", "click alice right 1 64 1").contains(made(3)));
    }

    @Test
    void aClickReachesOnInteract() {
        place();
        // A left click reaches onInteract too, before the click itself is logged.
        assertEquals("> click alice left 1 64 1\n" + made(0) + "alice LEFT_CLICK_BLOCK on 1 64 1 IRON_BLOCK\n", server.run("click alice left 1 64 1"));
        // Clicks on a neighbouring block or on air reach no machine.
        assertFalse(server.run("click alice right 2 64 1", "click alice right").contains("[to alice]"));
    }

    @Test
    void poweringItEjectsAnItem() {
        place();
        // By tick 25 one cobblestone exists, so powering a neighbour has one to eject.
        String out = server.run("tick 5", "power 2 64 1 on", "entities");
        assertTrue(out.endsWith("power at 2 64 1 on\n" + EJECTED + "> entities\nitem COBBLESTONE x 1 at 1 64 1\n"));
    }

    @Test
    void breakingDropsTheInventoryAndTheItem() {
        place();
        String out = server.run("tick 10", "break alice 1 64 1", "block 1 64 1");
        // By tick 30 two were made. Breaking drops the inventory first, then the machine item, and
        // leaves air.
        assertTrue(out.contains("dropped COBBLESTONE x 2 at 1 64 1\ndropped " + ITEM + " at 1 64 1\n"));
        assertTrue(out.endsWith("> block 1 64 1\n1 64 1 AIR\n"));
    }

    @Test
    void aMachineSetToAirGoesOnTheNextTick() {
        place();
        // The block is set to air at tick 25 and the machine is gone after the next ticks. An iron
        // block put back at the spot is then no machine.
        server.run("tick 5", "set 1 64 1 AIR", "tick 5", "set 1 64 1 IRON_BLOCK");
        assertFalse(server.run("click alice right 1 64 1").contains("[to alice]"));
    }

    @Test
    void stopWritesTheMachineAndARestartRestoresIt() throws IOException {
        place();
        server.run("tick 10", "stop");
        // The saved file holds the id, the world location, nine slots (one stack of two and eight
        // empty) and the persistent map.
        assertEquals("id: 1\nlocation:\n  world: world\n  x: 1\n  y: 64\n  z: 1\ninventory:\n- ==: org.bukkit.inventory.ItemStack\n"
                + "  type: COBBLESTONE\n  amount: 2\n" + "- null\n".repeat(8) + "persistent:\n  made: 2\n",
                Files.readString(new File(dir, "plugins/MachineHub/machines/machine-1.yml").toPath()));
        start();
        // After the restart, the loaded machine answers only from tick 20 of the new server.
        assertFalse(server.run("tick 19", "click alice right 1 64 1").contains("[to alice]"));
        assertTrue(server.run("tick", "block 1 64 1", "click alice right 1 64 1").contains("1 64 1 IRON_BLOCK\n> click alice right 1 64 1\n" + made(2)));
        assertTrue(server.run("break alice 1 64 1").contains("dropped COBBLESTONE x 2 at 1 64 1\ndropped " + ITEM));
    }

    @Test
    void onlyARisingEdgeAtAnUnpoweredMachineEjects() {
        place();
        server.run("tick 20");
        // 2 64 1 and 0 64 1 both touch the machine. Only the first power-on is a rising edge; a
        // repeat, or a second source while already powered, ejects nothing.
        assertEquals(1, count(server.run("power 2 64 1 on", "power 2 64 1 on", "power 0 64 1 on"), EJECTED));
        assertEquals(0, count(server.run("power 0 64 1 off"), EJECTED));
        // Once both sources are off the machine is unpowered, so the next power-on ejects again.
        assertEquals(1, count(server.run("power 2 64 1 off", "power 0 64 1 on"), EJECTED));
    }

    @Test
    void indirectPowerReachesTheMachineThroughASolidBlockOnly() {
        place();
        server.run("tick 20");
        // 3 64 1 is two blocks away and its power does not cross air. With stone at 2 64 1 in
        // between, it does.
        assertEquals(0, count(server.run("power 3 64 1 on"), EJECTED));
        assertEquals(1, count(server.run("set 2 64 1 STONE", "power 3 64 1 off", "power 3 64 1 on"), EJECTED));
    }

    @Test
    void aListenersItemIsEjectedAndCancellingEjectsNothing() {
        place();
        server.run("tick 10");
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onEject(MachineEjectItemEvent event) {
                event.setItem(new ItemStack(Material.DIAMOND));
                event.setCancelled(event.getMachine().getInventory().getItem(0) == null);
            }
        }, server.getPluginManager().getPlugin("CobbleGenerator"));
        // At tick 30 two stones are stored. The first eject removes one before the event, leaving
        // one in slot 0, so the diamond drops. The second removes the last, slot 0 is empty, and
        // the listener cancels, so nothing drops.
        assertTrue(server.run("power 2 64 1 on").endsWith("dropped DIAMOND x 1 at 1 64 1\n"));
        assertTrue(server.run("power 2 64 1 off", "power 2 64 1 on").endsWith("power at 2 64 1 on\n"));
    }

    /** A machine of the test's own that offers an item to a block and ejects what does not fit. */
    static class Feeder extends MachineBlock {
        Feeder(Location location) {
            // Id 2, located at the given spot without being placed through the hub.
            super(2);
            this.setLocation(location);
        }

        Set<ItemStack> offer(Block block, ItemStack item) {
            // With true, whatever the block does not take is both returned and dropped at the
            // machine's location, as the entities output below shows.
            return this.addItemToBlock(block, item, true);
        }
    }

    @Test
    void whatAFurnaceABeaconOrAMachineDoesNotTakeIsReturnedAndEjected() {
        server.run("set 3 64 1 FURNACE", "set 5 64 1 BEACON");
        World world = server.getWorld("world");
        Feeder feeder = new Feeder(new Location(world, 1, 64, 1));
        Block furnace = world.getBlockAt(3, 64, 1);
        // The furnace takes all ten coal, shown as slot 1 below.
        assertTrue(feeder.offer(furnace, new ItemStack(Material.COAL, 10)).isEmpty());
        // The furnace takes no logs and the beacon takes no iron, so each offer returns the whole
        // stack.
        assertEquals(Set.of(new ItemStack(Material.LOG, 5)), feeder.offer(furnace, new ItemStack(Material.LOG, 5)));
        assertEquals(Set.of(new ItemStack(Material.IRON_INGOT, 3)), feeder.offer(world.getBlockAt(5, 64, 1), new ItemStack(Material.IRON_INGOT, 3)));
        // Once it is listed as placed, the feeder's own block counts as a machine, and that
        // machine takes no sticks.
        MachineHub.placedMachines.add(feeder);
        assertEquals(Set.of(new ItemStack(Material.STICK, 2)), feeder.offer(world.getBlockAt(1, 64, 1), new ItemStack(Material.STICK, 2)));
        // Every leftover lies as an item at the feeder's spot, in the order offered.
        assertEquals("> block 3 64 1\n3 64 1 FURNACE\nFurnace\n  1: COAL x 10\n> block 5 64 1\n5 64 1 BEACON\n> entities\n"
                + "item LOG x 5 at 1 64 1\nitem IRON_INGOT x 3 at 1 64 1\nitem STICK x 2 at 1 64 1\n",
                server.run("block 3 64 1", "block 5 64 1", "entities"));
    }
}
