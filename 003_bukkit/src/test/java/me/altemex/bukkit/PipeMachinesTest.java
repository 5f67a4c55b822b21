/*
 * Drives a simulated server through console lines to check the machines that move items along
 * glass pipes: the block breaker, deployer, filter, frame motor, quarry and mining well, feeding
 * chests, furnaces and each other. Before every test a fresh server starts in a new temporary
 * directory and an op player joins, so no world carries over between tests. Each test builds a
 * layout with set or with place, pulses a machine or advances ticks, and compares the printed
 * block, window or entity lines as exact text. The helper put needs a window already open, because
 * it shift-clicks into the top of whatever window the player has open.
 */
package me.altemex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The block breaker, deployer, filter, frame motor and glass pipes, run from the console on layouts built with set. */
class PipeMachinesTest {
    /**
     * Drop line for cobblestone falling at a breaker standing at 0 64 0; it only fits tests whose
     * breaker is at that spot and has no pipe end to take the item.
     */
    static final String DROP_AT_BREAKER = "dropped COBBLESTONE x 1 at 0 64 0\n";

    /**
     * JUnit hands each test a new empty directory, which holds the world and plugin files of that
     * test's server.
     */
    @TempDir
    File dir;
    CraftServer server;

    @BeforeEach
    void start() throws IOException {
        // Nothing is written under the directory before the start, so the plugin runs with
        // whatever it sets up by itself.
        server = CraftServer.start(dir, "TekkitInspired");
        // The player joins before any test body runs, so every later line naming alice finds her
        // online.
        server.run("join alice op");
    }

    /** Places the machine that /giveitem names at x y z, facing by the data value (2 north, 3 south, 5 east, 0 down, 1 up). */
    void place(String name, String at, int data) {
        // Failing here stops the test at once, so a later failure can't come from a machine that
        // was never placed; e.g. place("breaker", "0 64 0", 5) runs "/giveitem breaker" and then
        // "place alice 0 64 0 5", which faces the breaker east toward x 1.
        assertTrue(server.run("alice: /giveitem " + name, "place alice " + at + " " + data).contains("alice placed " + at));
    }

    /** One redstone pulse at the block. */
    String pulse(String at) {
        // Both lines run in one call and their output comes back together, so a drop printed while
        // the power is on or while it is off shows in the result.
        return server.run("power " + at + " on", "power " + at + " off");
    }

    /** Gives alice each "ITEM amount" and shift-clicks it from her slot 0 into the open window, whose top has size slots. */
    void put(int size, String... items) {
        for (String item : items) {
            // Give and shift-click run together for each item, so one stack is moved before the
            // next is given; e.g. put(27, "COAL 5") gives five coal and clicks raw slot 27, the
            // first slot after a chest's 27.
            server.run("give alice " + item, "invclick alice " + size + " shift");
        }
    }

    /** What the block line prints for the block, without its echo. */
    String block(String at) {
        // Output opens with the echoed command; cutting after the first newline keeps the block
        // line and any inventory lines under it, and with no newline at all indexOf gives -1 and
        // the whole text is kept.
        String out = server.run("block " + at);
        return out.substring(out.indexOf('\n') + 1);
    }

    @Test
    void theBlockBreakerBreaksWhatItFacesAndSendsTheDropsDownItsPipe() {
        // Stone east of the breaker, and west of it one glass block leading to a chest, so the
        // cobblestone should travel into the chest rather than fall.
        server.run("set 1 64 0 STONE", "set -1 64 0 GLASS", "set -2 64 0 CHEST");
        place("breaker", "0 64 0", 5);
        assertFalse(pulse("0 64 0").contains("dropped"));
        assertEquals("1 64 0 AIR\n", block("1 64 0"));
        assertEquals("-2 64 0 CHEST\nChest\n  0: COBBLESTONE x 1\n", block("-2 64 0"));

        // With the pipe and chest removed, the same stone has nowhere to go and falls as an item
        // at the breaker.
        server.run("set -1 64 0 AIR", "set -2 64 0 AIR", "set 1 64 0 STONE");
        assertTrue(pulse("0 64 0").contains(DROP_AT_BREAKER));
        // Bedrock is not broken: no drop and the block is unchanged.
        server.run("set 1 64 0 BEDROCK");
        assertFalse(pulse("0 64 0").contains("dropped"));
        assertEquals("1 64 0 BEDROCK\n", block("1 64 0"));

        server.run("set 1 64 0 CHEST", "open alice 1 64 0");
        put(27, "COAL 5");
        // Breaking a filled chest drops the chest first and then its contents.
        assertTrue(pulse("0 64 0").contains("dropped CHEST x 1 at 0 64 0\ndropped COAL x 5 at 0 64 0\n"));
        place("motor", "1 64 0", 0);
        // A frame motor breaks into a dispenser that keeps its display name.
        assertTrue(pulse("0 64 0").contains("dropped DISPENSER x 1 \"\u00a7fFrame Motor\" at 0 64 0\n"));
        assertEquals("1 64 0 AIR\n", block("1 64 0"));
        // The echo is stripped so that only entity lines are compared: every drop of this test
        // still lies at the breaker, in the order it fell.
        assertEquals("item COBBLESTONE x 1 at 0 64 0\nitem CHEST x 1 at 0 64 0\nitem COAL x 5 at 0 64 0\n"
                + "item DISPENSER x 1 \"\u00a7fFrame Motor\" at 0 64 0\n", server.run("entities").replaceFirst("> entities\n", ""));
    }

    @Test
    void theDeployerPlantsGrowsAndPlacesWhatItHoldsAndDropsItWhenBroken() {
        // Soil under the cell the deployer faces lets seeds be planted at 1 64 0.
        server.run("set 1 63 0 SOIL");
        place("deployer", "0 64 0", 5);
        assertTrue(server.run("click alice right 0 64 0").contains("alice opened Deployer\n"));
        put(9, "SEEDS 1");
        pulse("0 64 0");
        assertEquals("1 64 0 CROPS\n", block("1 64 0"));
        // Bone meal (INK_SACK:15) used by the deployer takes the crop straight to data 7 in one
        // pulse.
        put(9, "INK_SACK:15 1");
        pulse("0 64 0");
        assertEquals("1 64 0 CROPS:7\n", block("1 64 0"));

        // A breaker whose pipe ends at the deployer fills it, and the deployer places the block on plain ground.
        server.run("set 1 64 0 AIR", "set 1 63 0 GRASS", "set 0 64 -3 STONE", "set 0 64 -1 GLASS");
        // The breaker faces north onto stone at 0 64 -3; its cobblestone goes through the glass at
        // 0 64 -1 into the deployer, so nothing drops.
        place("breaker", "0 64 -2", 2);
        assertFalse(pulse("0 64 -2").contains("dropped"));
        pulse("0 64 0");
        assertEquals("1 64 0 COBBLESTONE\n", block("1 64 0"));

        // The deployer's window is still open from the click above, so the three seeds go into it;
        // breaking it drops its contents before the block itself.
        put(9, "SEEDS 3");
        assertEquals("> break alice 0 64 0\ndropped SEEDS x 3 at 0 64 0\ndropped DISPENSER x 1 \"\u00a7fDeployer\" at 0 64 0\n"
                + "alice broke 0 64 0 AIR\n", server.run("break alice 0 64 0"));
    }

    @Test
    void theFilterMovesTheFirstAllowedStackOrOneItemOfItFromBehindThroughItsPipe() {
        // Chest behind the filter to the west; glass and then a chest in front of it to the east.
        server.run("set -1 64 0 CHEST", "set 1 64 0 GLASS", "set 2 64 0 CHEST", "open alice -1 64 0");
        put(27, "DIRT 20", "COBBLESTONE 10");
        place("filter", "0 64 0", 5);
        assertTrue(server.run("click alice right 0 64 0").contains("alice opened Filter\n"));
        // Picks up one cobblestone from raw slot 9, the first slot after the filter's 9, and sets
        // it down in filter slot 7, which makes cobblestone the allowed item.
        server.run("give alice COBBLESTONE 1", "invclick alice 9", "invclick alice 7");

        // The click on slot 8 is cancelled and puts nothing there, yet the pulses show it matters:
        // before it one cobblestone of ten moves, after a second click the remaining nine move at
        // once.
        assertEquals("> invclick alice 8\nalice clicking slot 8 cancelled\n", server.run("invclick alice 8"));
        pulse("0 64 0");
        // Dirt sits first in the chest but is not allowed, so it is passed over and one
        // cobblestone moves.
        assertEquals("-1 64 0 CHEST\nChest\n  0: DIRT x 20\n  1: COBBLESTONE x 9\n", block("-1 64 0"));
        assertEquals("2 64 0 CHEST\nChest\n  0: COBBLESTONE x 1\n", block("2 64 0"));
        server.run("invclick alice 8");
        pulse("0 64 0");
        assertEquals("-1 64 0 CHEST\nChest\n  0: DIRT x 20\n", block("-1 64 0"));
        assertEquals("2 64 0 CHEST\nChest\n  0: COBBLESTONE x 10\n", block("2 64 0"));
    }

    @Test
    void aFilterWhosePipeEndsAtADeployerFillsIt() {
        server.run("set -1 64 0 CHEST", "set 1 64 0 GLASS", "set 2 64 0 GLASS", "open alice -1 64 0");
        put(27, "COBBLESTONE 5");
        place("filter", "0 64 0", 5);
        place("deployer", "3 64 0", 5);
        pulse("0 64 0");
        // The chest is emptied in one pulse and, through two glass blocks, all five cobblestone
        // reach the deployer.
        assertEquals("-1 64 0 CHEST\nChest\n", block("-1 64 0"));
        assertTrue(server.run("click alice right 3 64 0", "window alice").endsWith("9 slots of Deployer\n  0: COBBLESTONE x 5\n  cursor null\n"));
    }

    @Test
    void theFrameMotorMovesItsFramesAndTheBlocksTouchingThem() {
        // Motor facing east, the frame on top of it, a breaker facing north on the frame, and a
        // chest placed north of the frame.
        place("motor", "0 64 0", 5);
        place("frame", "0 65 0", 0);
        place("breaker", "0 66 0", 2);
        server.run("set 0 65 -1 CHEST", "open alice 0 65 -1");
        put(27, "COAL 3");
        pulse("0 64 0");
        // After one pulse the frame, the breaker on it and the chest beside it all leave their old
        // cells.
        for (String gone : new String[] {"0 65 0", "0 66 0", "0 65 -1"}) {
            assertEquals(gone + " AIR\n", block(gone));
        }
        // One block east, the frame shows as a plain WOOD block.
        assertEquals("1 65 0 WOOD\n", block("1 65 0"));
        // The chest keeps its contents when it moves.
        assertEquals("1 65 -1 CHEST\nChest\n  0: COAL x 3\n", block("1 65 -1"));
        server.run("set 1 66 -1 STONE");
        // The moved breaker still works and faces north; with no pipe beside it the drop falls at
        // its new cell.
        assertTrue(pulse("1 66 0").contains("dropped COBBLESTONE x 1 at 1 66 0\n"));
        assertEquals("1 66 -1 AIR\n", block("1 66 -1"));
    }

    /** Coal from below goes to the fuel slot and ore from above to the smelting slot; from the other side each drops. */
    @Test
    void aFurnaceTakesFuelFromBelowAndOreFromAboveOnly() {
        // A breaker facing down onto coal ore with glass above it, so the coal climbs into the
        // furnace from below.
        server.run("set 0 69 0 COAL_ORE", "set 0 71 0 GLASS", "set 0 72 0 FURNACE");
        place("breaker", "0 70 0", 0);
        // A breaker facing up onto iron ore with its pipe running down, so the ore reaches the
        // furnace from above.
        server.run("set 5 71 0 IRON_ORE", "set 5 69 0 GLASS", "set 5 68 0 FURNACE");
        place("breaker", "5 70 0", 1);
        pulse("0 70 0");
        pulse("5 70 0");
        // Slot 1 is the fuel slot and slot 0 the smelting slot.
        assertEquals("0 72 0 FURNACE\nFurnace\n  1: COAL x 1\n", block("0 72 0"));
        assertEquals("5 68 0 FURNACE\nFurnace\n  0: IRON_ORE x 1\n", block("5 68 0"));

        // The ores are swapped, so each item now arrives from the side its slot doesn't take and
        // drops at its breaker.
        server.run("set 0 69 0 IRON_ORE", "set 5 71 0 COAL_ORE");
        assertTrue(pulse("0 70 0").contains("dropped IRON_ORE x 1 at 0 70 0\n"));
        assertTrue(pulse("5 70 0").contains("dropped COAL x 1 at 5 70 0\n"));
    }

    @Test
    void aFullChestIsPassedOverForTheNextEndOfThePipe() {
        // A breaker facing north onto stone; the first glass touches a chest at 1 64 1 and the
        // pipe ends at a second chest at 0 64 3.
        server.run("set 0 64 -1 STONE", "set 0 64 1 GLASS", "set 0 64 2 GLASS", "set 1 64 1 CHEST", "set 0 64 3 CHEST");
        place("breaker", "0 64 0", 2);
        // 1728 dirt is 27 stacks of 64; shift-clicking raw slots 27 to 53 moves them into the
        // chest's 27 slots and fills it.
        server.run("give alice DIRT 1728", "open alice 1 64 1");
        for (int raw = 27; raw < 54; raw++) {
            server.run("invclick alice " + raw + " shift");
        }
        assertFalse(pulse("0 64 0").contains("dropped"));
        // The cobblestone skips the full chest and lands in the one at the end of the pipe.
        assertEquals("0 64 3 CHEST\nChest\n  0: COBBLESTONE x 1\n", block("0 64 3"));
    }

    /** A log is fuel and smelts: from above, a furnace burning coal takes it into its smelting slot, from a breaker or a filter. */
    @Test
    void aLogFromAboveGoesIntoTheSmeltingSlotOfAFurnaceBurningOtherFuel() {
        server.run("set 0 71 0 LOG", "set 0 69 0 GLASS", "set 0 68 0 FURNACE", "open alice 0 68 0");
        // The furnace window's top is 3 slots; the shift-click places the coal as fuel.
        put(3, "COAL 5");
        place("breaker", "0 70 0", 1);
        // The log is set again between the pulses, so two logs end up in the smelting slot next to
        // the coal.
        assertFalse(pulse("0 70 0").contains("dropped"));
        server.run("set 0 71 0 LOG");
        pulse("0 70 0");
        assertEquals("0 68 0 FURNACE\nFurnace\n  0: LOG x 2\n  1: COAL x 5\n", block("0 68 0"));

        server.run("set 5 71 0 CHEST", "open alice 5 71 0");
        put(27, "LOG 3");
        server.run("set 5 69 0 GLASS", "set 5 68 0 FURNACE", "open alice 5 68 0");
        put(3, "COAL 5");
        // A filter facing down under a chest of three logs; one pulse empties the chest and all
        // three go to the smelting slot.
        place("filter", "5 70 0", 0);
        pulse("5 70 0");
        assertEquals("5 71 0 CHEST\nChest\n", block("5 71 0"));
        assertEquals("5 68 0 FURNACE\nFurnace\n  0: LOG x 3\n  1: COAL x 5\n", block("5 68 0"));
    }

    @Test
    void aFilterBehindAFurnaceSendsItsResultDownThePipe() {
        // Picks up the ingots at raw slot 3, the first after the furnace's 3, and sets them in
        // slot 2, the result slot.
        server.run("set -1 64 0 FURNACE:4", "set 1 64 0 GLASS", "set 2 64 0 CHEST", "open alice -1 64 0", "give alice IRON_INGOT 5", "invclick alice 3",
                "invclick alice 2");
        place("filter", "0 64 0", 5);
        pulse("0 64 0");
        // The filter empties the result slot through the pipe into the chest.
        assertEquals("-1 64 0 FURNACE:4\nFurnace\n", block("-1 64 0"));
        assertEquals("2 64 0 CHEST\nChest\n  0: IRON_INGOT x 5\n", block("2 64 0"));
    }

    /** Coal does not stack on charcoal, so a chest whose only room is on a charcoal stack is passed over by a breaker and a filter. */
    @Test
    void aChestWhoseOnlyRoomIsOnAStackOfAnotherItemIsPassedOver() {
        // 1664 dirt is 26 stacks of 64, and 54 charcoal (COAL:1) fills the 27th slot short of a
        // full stack, so the chest's only room is on that charcoal.
        server.run("set 0 64 -1 COAL_ORE", "set 0 64 1 GLASS", "set 0 64 2 CHEST", "give alice DIRT 1664", "give alice COAL:1 54", "open alice 0 64 2");
        for (int raw = 27; raw < 54; raw++) {
            server.run("invclick alice " + raw + " shift");
        }
        place("breaker", "0 64 0", 2);
        // Coal can't join the charcoal, so it falls at the breaker.
        assertTrue(pulse("0 64 0").contains("dropped COAL x 1 at 0 64 0\n"));

        server.run("set 2 64 1 CHEST", "open alice 2 64 1");
        put(27, "COAL 10");
        // The filter draws coal from the chest at 2 64 1 into the same pipe; the coal stays put
        // and the full chest's last two slots are unchanged.
        place("filter", "1 64 1", 4);
        pulse("1 64 1");
        assertEquals("2 64 1 CHEST\nChest\n  0: COAL x 10\n", block("2 64 1"));
        assertTrue(block("0 64 2").endsWith("  25: DIRT x 64\n  26: COAL:1 x 54\n"));
    }

    /** The quarry mines one column, a log then dirt, down to bedrock set at y 61; there it takes no more fuel. */
    @Test
    void aQuarryPipesALogIntoTheSmeltingSlotAndTakesNoFuelAtBedrock() throws InterruptedException {
        // Three torches mark the corners of the area; the test then reads the column at x 0, z -2,
        // with a log at the top and bedrock at y 61.
        server.run("set -1 64 -1 TORCH", "set 1 64 -1 TORCH", "set -1 64 -3 TORCH", "set 0 63 -2 LOG", "set 0 61 -2 BEDROCK");
        // Glass from above the quarry leads over to a furnace at 2 65 0.
        server.run("set 0 65 0 GLASS", "set 0 66 0 GLASS", "set 1 66 0 GLASS", "set 2 66 0 GLASS", "set 2 65 0 FURNACE", "open alice 2 65 0");
        put(3, "COAL 5");
        // The player turns to yaw 180 before placing, which sets the quarry's facing.
        server.run("look alice 180", "alice: /giveitem quarry", "place alice 0 64 0", "click alice right 0 64 0");
        // The quarry window's top is 18 slots; two coal go in as fuel.
        put(18, "COAL 2");
        server.run("tick 2000");
        assertEquals("2 65 0 FURNACE\nFurnace\n  0: LOG x 1\n  1: COAL x 5\n", block("2 65 0"));
        // The mined cells are lined with COBBLE_WALL, and the bedrock below them stays.
        assertEquals("0 62 -2 COBBLE_WALL\n", block("0 62 -2"));
        assertEquals("0 61 -2 BEDROCK\n", block("0 61 -2"));
        // After this wall-clock wait and fifty more ticks one coal is still in the quarry, so
        // nothing more was taken once the column reached bedrock.
        Thread.sleep(10_100);
        server.run("tick 50");
        assertTrue(server.run("click alice right 0 64 0", "window alice").endsWith("\n  0: COAL x 1\n  cursor null\n"));
    }

    /** The well runs every 100 ticks, every 75 with an iron upgrade, and every 100 again once the upgrade is taken out. */
    @Test
    void aMiningWellPipesALogIntoTheSmeltingSlotAndSlowsDownWhenItsUpgradeIsTakenOut() {
        server.run("set 0 63 0 LOG", "set 0 65 0 GLASS", "set 0 66 0 GLASS", "set 1 66 0 GLASS", "set 2 66 0 GLASS", "set 2 65 0 FURNACE", "open alice 2 65 0");
        put(3, "COAL 5");
        server.run("alice: /giveitem well", "place alice 0 64 0");
        // Crafting places the upgrade in the player's inventory, and the two shift-clicks below
        // move the upgrade and the coal into the well's 9-slot window.
        TekkitInspiredTest.craft(server, "alice", "Mining Well Iron Upgrade");
        server.run("give alice COAL 2", "click alice right 0 64 0", "invclick alice 9 shift", "invclick alice 10 shift");
        server.run("tick 100");
        assertEquals("2 65 0 FURNACE\nFurnace\n  0: LOG x 1\n  1: COAL x 5\n", block("2 65 0"));
        // Clicking slot 0 takes the upgrade out; the checks that follow come at 175, 250 and 275
        // ticks after the well started.
        server.run("invclick alice 0", "tick 75");
        assertEquals("0 62 0 COBBLE_WALL\n", block("0 62 0"));
        server.run("tick 75");
        assertEquals("0 61 0 DIRT\n", block("0 61 0"));
        server.run("tick 25");
        assertEquals("0 61 0 COBBLE_WALL\n", block("0 61 0"));
    }

    /** A filter in the pipe passes only the items in its slots, and only from its back to its front. */
    @Test
    void aFilterInAPipeIsAOneWayGateForAllowedItems() {
        server.run("set 0 64 1 GLASS", "set 0 64 3 GLASS", "set 0 64 4 CHEST");
        place("filter", "0 64 2", 3);
        place("breaker", "0 64 0", 2);
        // With coal as the filter's only allowed item, cobblestone can't pass and falls at the
        // breaker.
        server.run("click alice right 0 64 2", "give alice COAL 1", "invclick alice 9", "invclick alice 7");
        server.run("set 0 64 -1 STONE");
        assertTrue(pulse("0 64 0").contains(DROP_AT_BREAKER));

        // Puts cobblestone in filter slot 0 as well, so the next stone passes through to the
        // chest.
        server.run("give alice COBBLESTONE 1", "invclick alice 9", "invclick alice 0", "set 0 64 -1 STONE");
        assertFalse(pulse("0 64 0").contains("dropped"));
        assertEquals("0 64 4 CHEST\nChest\n  0: COBBLESTONE x 1\n", block("0 64 4"));

        // Sets the block at 0 64 2 to a dispenser facing north, against the flow; the cobblestone
        // then no longer reaches the chest and falls at the breaker.
        server.run("set 0 64 2 DISPENSER:2", "set 0 64 -1 STONE");
        assertTrue(pulse("0 64 0").contains(DROP_AT_BREAKER));
    }
}
