/*
 * Checks the powered and utility machines by driving a simulated server with console lines:
 * mining-well and quarry digging with fuel and upgrades, the quarry's frame and area, the redstone
 * timer's speeds and how they are saved, chunk holding by the anchor, the automatic crafting
 * table, the jetpack and auto-equip. Each test calls start itself, so it can first write config or
 * permission files under plugins/, and some shut the server down and start again in the same
 * directory to read back what was saved. The helpers wrap console commands and cut the echoed
 * command out of what they return.
 */
package me.altemex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mining well, quarry, redstone timer, world anchor, automatic crafting table, jetpack, auto-equip, and a frame motor carrying a block breaker. */
class PoweredMachinesTest {
    /**
     * How a support frame prints in windows and chests, with its display name after the
     * section-sign colour code; the crafter tests compare lines against it.
     */
    static final String FRAME = "WOOD x 1 \"\u00a7fSupport Frame\"";

    @TempDir
    File dir;
    CraftServer server;

    /** Writes the named files under plugins/, then starts the plugins with op alice and bob. */
    void start(String plugins, String... files) throws IOException {
        // files alternates path and content, so it needs an even count; parent folders are made
        // first because plugins/ does not exist yet in a new directory.
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(dir, "plugins/" + files[i]);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), files[i + 1]);
        }
        // Plugin names are split on spaces, so "PermissionsEx TekkitInspired" loads both.
        server = CraftServer.start(dir, plugins.split(" "));
        // Only alice gets op; bob joins as a plain player and serves as the comparison in the
        // jetpack and auto-equip tests.
        server.run("join alice op", "join bob");
    }

    /** Gives the player the ingredients of the recipe for the labelled item, then crafts it. */
    String craft(String player, String label) {
        return TekkitInspiredTest.craft(server, player, label);
    }

    String run(String... lines) {
        return server.run(lines);
    }

    /** The block's line from the "block" console line, such as "0 63 0 COBBLE_WALL". */
    String block(int x, int y, int z) {
        // Element 0 is the echoed command and element 1 the block line; any inventory lines after
        // it are dropped.
        return run("block " + x + " " + y + " " + z).split("\n")[1];
    }

    /** Shift-clicks each of alice's slots (0 to 35) into her open window of the given size. */
    void shiftIn(int size, int... slots) {
        for (int slot : slots) {
            // size + slot is the raw slot in the window; e.g. shiftIn(9, 1) clicks raw slot 10 of
            // a 9-slot well.
            run("invclick alice " + (size + slot) + " shift");
        }
    }

    /** Places a crafted automatic crafting table at 0 64 0 and opens it for alice. */
    void placeCrafter() {
        craft("alice", "Automatic Crafting Table");
        run("place alice 0 64 0", "click alice right 0 64 0");
    }

    @Test
    void aMiningWellDigsAWalledShaftWithFuelSendsTheDropsByPipeAndAnUpgradeShortensItsPeriod() throws IOException {
        start("TekkitInspired");
        assertTrue(craft("alice", "Mining Well Iron Upgrade").endsWith("alice crafted NETHER_STAR x 1 \"\u00a7fMining Well Iron Upgrade\"\n"));
        run("alice: /giveitem well", "alice: /giveitem well", "hold alice 1", "place alice 0 64 0", "place alice 10 64 0");
        run("give alice GLASS", "place alice 0 65 0", "give alice CHEST", "place alice 1 65 0", "give alice COAL 2");
        run("click alice right 0 64 0");
        // Slot 1 holds the coal; slot 0, the upgrade, goes in later.
        shiftIn(9, 1);
        // At 99 ticks nothing is dug; after 101 more, two runs have walled y 63 and y 62 and sent
        // two dirt to the chest.
        run("tick 99");
        assertEquals("0 63 0 GRASS", block(0, 63, 0));
        run("tick 101");
        for (int y = 63; y >= 62; y--) {
            assertEquals("0 " + y + " 0 COBBLE_WALL", block(0, y, 0));
        }
        assertEquals("0 61 0 DIRT", block(0, 61, 0));
        // The well at x 10 never got fuel and has not dug.
        assertEquals("10 63 0 GRASS", block(10, 63, 0));
        assertTrue(run("block 1 65 0").endsWith("\n  0: DIRT x 2\n"));
        // The upgrade goes in: y 61 is walled by tick 300, y 60 is still dirt at 374 and walled at
        // 375, which is 75 ticks after 300.
        shiftIn(9, 0);
        run("tick 100");
        assertEquals("0 61 0 COBBLE_WALL", block(0, 61, 0));
        run("tick 74");
        assertEquals("0 60 0 DIRT", block(0, 60, 0));
        run("tick");
        assertEquals("0 60 0 COBBLE_WALL", block(0, 60, 0));
        assertTrue(run("block 1 65 0").endsWith("\n  0: DIRT x 4\n"));
        // No item entities exist, so every dig went into the chest.
        assertTrue(run("entities").endsWith("> entities\n"));
    }

    @Test
    void aQuarryBuildsItsFrameThenMinesTheTorchMarkedAreaLayerByLayerIntoAPipe() throws IOException {
        start("TekkitInspired");
        run("give alice TORCH 3", "place alice -2 64 -1", "place alice 2 64 -1", "place alice -2 64 -4");
        run("look alice 180", "alice: /giveitem quarry", "place alice 0 64 0");
        run("give alice GLASS", "place alice 0 65 0", "give alice CHEST", "place alice 1 65 0", "give alice COAL 4");
        run("click alice right 0 64 0");
        shiftIn(18, 0);
        // Counts the torch drops by splitting on the drop text: all three torches are removed
        // while the frame is built.
        String framing = run("tick 1799");
        assertEquals(3, framing.split("dropped TORCH x 1").length - 1, framing);
        // 2 67 -2 is still air at tick 1799 and walled at tick 1800, so framing ends on tick 1800.
        assertEquals("2 67 -2 AIR", block(2, 67, -2));
        run("tick");
        for (String corner : new String[] {"-2 64 -1", "2 64 -1", "-2 64 -4", "2 64 -4", "-2 67 -1", "2 67 -2"}) {
            assertEquals(corner + " COBBLE_WALL", run("block " + corner).split("\n")[1]);
        }
        run("tick 100");
        // A hundred ticks later the head stands at -1 67 -3, with walls running out from it.
        assertEquals("-1 67 -3 IRON_BLOCK", block(-1, 67, -3));
        for (String arm : new String[] {"0 67 -3", "1 67 -3", "-1 67 -2", "-1 66 -3", "-1 64 -3"}) {
            assertEquals(arm + " COBBLE_WALL", run("block " + arm).split("\n")[1]);
        }
        assertEquals("-1 63 -3 AIR", block(-1, 63, -3));
        assertEquals("0 63 -3 GRASS", block(0, 63, -3));
        assertTrue(run("block 1 65 0").endsWith("\n  0: DIRT x 1\n"));
        for (String part : new String[] {"-2 64 -1 COBBLE_WALL", "-1 67 -3 IRON_BLOCK", "-1 64 -3 COBBLE_WALL"}) {
            // Cutting at the last space leaves only the coordinates; breaking the frame, the head
            // or an arm is cancelled.
            assertTrue(run("break alice " + part.substring(0, part.lastIndexOf(' '))).endsWith("alice breaking " + part + " cancelled\n"));
        }
        run("tick 550");
        // 12 dirt is two layers of the 3 by 2 inner area (x -1 to 1, z -3 to -2), which is why y
        // 62 is now air across it.
        assertTrue(run("block 1 65 0").endsWith("\n  0: DIRT x 12\n"));
        for (int x = -1; x <= 1; x++) {
            for (int z = -3; z <= -2; z++) {
                assertEquals(x + " 62 " + z + " AIR", block(x, 62, z));
            }
        }
        assertEquals("1 63 -2 COBBLE_WALL", block(1, 63, -2));
    }

    @Test
    void quarryUpgradesShortenItsPeriodAsTheCodeSays() throws IOException {
        start("TekkitInspired");
        craft("alice", "Quarry Iron Upgrade");
        run("look alice 180", "alice: /giveitem quarry", "hold alice 1", "place alice 0 64 0", "give alice COAL 4", "click alice right 0 64 0");
        // Upgrade from slot 0 and coal from slot 1 both go in; with no torches the quarry frames
        // its default area.
        shiftIn(18, 0, 1);
        run("tick 50");
        // Frame pieces arrive 37 ticks apart: 4 64 -1 by tick 50, 3 64 -1 still air at 86 and
        // walled at 87, 2 64 -1 by 124.
        assertEquals("4 64 -1 COBBLE_WALL", block(4, 64, -1));
        run("tick 36");
        assertEquals("3 64 -1 AIR", block(3, 64, -1));
        run("tick");
        assertEquals("3 64 -1 COBBLE_WALL", block(3, 64, -1));
        run("tick 37");
        assertEquals("2 64 -1 COBBLE_WALL", block(2, 64, -1));
    }

    @Test
    void aTimerCyclesItsRepeaterSpeedsUpOrDownOnAClickAndIgnoresPhysics() throws IOException {
        // messages.yml sets custom texts with & colour codes; the chat lines below show them
        // without those codes.
        start("TekkitInspired", "TekkitInspired/configuration/messages.yml", "timer-increase: '&aFaster: %s'\ntimer-decrease: '&cSlower: %s'\n");
        run("alice: /giveitem timer", "place alice 0 64 0");
        // The repeater's data rises by one every 20 ticks: none at tick 19, :1 at 20, then :2, :3,
        // back to no suffix and :1, so it cycles from 0 to 3.
        run("tick 19");
        assertEquals("0 64 0 DIODE_BLOCK_ON", block(0, 64, 0));
        run("tick");
        assertEquals("0 64 0 DIODE_BLOCK_ON:1", block(0, 64, 0));
        for (String data : new String[] {":2", ":3", "", ":1"}) {
            run("tick 20");
            assertEquals("0 64 0 DIODE_BLOCK_ON" + data, block(0, 64, 0));
        }
        // At speed 1.1 a step takes 22 ticks (20 × 1.1): still :1 after 21 ticks and :2 after 22.
        assertTrue(run("click alice right 0 64 0").contains("[to alice] Faster: 1.1\n"));
        run("tick 21");
        assertEquals("0 64 0 DIODE_BLOCK_ON:1", block(0, 64, 0));
        run("tick");
        assertEquals("0 64 0 DIODE_BLOCK_ON:2", block(0, 64, 0));
        run("sneak alice");
        // While sneaking, each click lowers the speed by 0.1.
        assertTrue(run("click alice right 0 64 0").contains("[to alice] Slower: 1.0\n"));
        assertTrue(run("click alice right 0 64 0").contains("[to alice] Slower: 0.9\n"));
        // Powering the block next to the timer leaves it unchanged, since its physics event is
        // cancelled.
        assertTrue(run("power 1 64 0 on").contains("\nphysics at 0 64 0 DIODE_BLOCK_ON:2 cancelled\n"));
    }

    @Test
    void aWorldAnchorKeepsTheChunksAroundItLoaded() throws IOException {
        start("TekkitInspired");
        run("alice: /giveitem anchor", "place alice 0 64 0");
        // Chunk 2 2 is two chunks from the anchor's chunk 0 0 and stays held; 3 0 is three away
        // and unloads.
        assertEquals("> unload 2 2\nchunk 2 2 unload cancelled\n", run("unload 2 2"));
        assertEquals("> unload 3 0\nchunk 3 0 unloaded\n", run("unload 3 0"));
    }

    @Test
    void theCrafterShowsAResultForItsGridUsesItUpWhenTakenAndFeedsAFilter() throws IOException {
        start("TekkitInspired");
        placeCrafter();
        String window = run("window alice");
        // 26 of the 45 slots are dividers; the grid is raw slots 1 to 3, 10 to 12 and 19 to 21,
        // with the result at 16.
        assertTrue(window.startsWith("> window alice\n45 slots of Auto Crafting Table | 1\n  0: IRON_FENCE x 1 \"Divider\"\n"), window);
        assertEquals(26, window.split("Divider").length - 1);
        run("alice: /giveitem filter", "place alice 1 64 0 5", "give alice CHEST", "place alice 2 64 0");
        // Picks up 16 sticks at raw 45, the first player slot, and drags them over the eight outer
        // grid cells (2 each); then picks up gold at 46 and puts it in 11, the centre.
        run("give alice STICK 16", "give alice GOLD_INGOT 2", "invclick alice 45", "invdrag alice 1 2 3 10 12 19 20 21", "invclick alice 46", "invclick alice 11");
        // The result appears after 20 ticks, not 19.
        run("tick 19");
        assertFalse(run("window alice").contains("\n  16: "));
        run("tick");
        assertTrue(run("window alice").contains("\n  16: " + FRAME + "\n"));
        // Powering the block above the filter pulls the result through it into the chest at 2 64
        // 0.
        run("power 1 65 0 on");
        assertTrue(run("block 2 64 0").endsWith("\n  0: " + FRAME + "\n"));
        window = run("window alice");
        // One craft used one item of every cell, and a new result is already in slot 16.
        assertTrue(window.contains("\n  1: STICK x 1\n") && window.contains("\n  11: GOLD_INGOT x 1\n") && window.contains("\n  16: " + FRAME + "\n"), window);
        run("power 1 65 0 off", "power 1 65 0 on");
        assertTrue(run("block 2 64 0").endsWith("\n  0: " + FRAME + "\n"));
        // Taking the result by hand uses the last stick of each cell, so no stick is left in the
        // window.
        assertTrue(run("invclick alice 16").endsWith("alice clicked slot 16: null, cursor " + FRAME + "\n"));
        assertFalse(run("window alice").contains("STICK"));
        // The cursor's frame goes back into the player's inventory; with the sticks gone, no new
        // result appears.
        run("invclick alice 47", "tick 20");
        assertFalse(run("window alice").contains("\n  16: "));
    }

    @Test
    void theCrafterShowsNoResultWhenALetterOfTheShapeMissesCells() throws IOException {
        start("TekkitInspired");
        placeCrafter();
        // Gold at 11 and one stick at 21 leave the other cells of the shape empty, so no result
        // appears.
        run("give alice GOLD_INGOT", "give alice STICK", "invclick alice 45", "invclick alice 11", "invclick alice 46", "invclick alice 21", "tick 20");
        assertFalse(run("window alice").contains("\n  16: "));
    }

    @Test
    void aWornJetpackStopsFallDamageOnlyAndSneakingPushesItsWearerUp() throws IOException {
        start("TekkitInspired");
        assertTrue(craft("alice", "Jetpack").endsWith("alice crafted LEATHER_CHESTPLATE x 1 \"\u00a7fJetpack\"\n"));
        // Unworn, the jetpack does nothing: fall damage takes health from 20 to 16.
        assertTrue(run("hurt alice FALL 4").endsWith("alice took 4.0 FALL damage, health 16.0\n"));
        assertTrue(run("click alice right").endsWith("alice wears LEATHER_CHESTPLATE x 1 \"\u00a7fJetpack\"\n"));
        // Only FALL is cancelled; attack, lava and drowning take health from 16 to 12, 8 and 6.
        assertTrue(run("hurt alice FALL 4").endsWith("alice's FALL damage cancelled\n"));
        assertTrue(run("hurt alice ENTITY_ATTACK 4").endsWith("alice took 4.0 ENTITY_ATTACK damage, health 12.0\n"));
        assertTrue(run("hurt alice LAVA 4").endsWith("alice took 4.0 LAVA damage, health 8.0\n"));
        assertTrue(run("hurt alice DROWNING 2").endsWith("alice took 2.0 DROWNING damage, health 6.0\n"));
        // A sneaking wearer gets an upward velocity of 0.5; bob wears no jetpack and gets none.
        assertTrue(run("sneak alice").endsWith("alice sneaks, velocity 0.0,0.5,0.0\n"));
        assertTrue(run("sneak bob").endsWith("bob sneaks, velocity 0.0,0.0,0.0\n"));
    }

    @Test
    void theLastBlockPlacedAndABrokenToolAreReplacedFromTheInventoryATickLater() throws IOException {
        start("TekkitInspired");
        // 65 stone is 64 in slot 0 and 1 in slot 1; holding slot 1 and placing uses that single
        // stone and empties the slot.
        run("give alice STONE 65", "hold alice 1");
        assertTrue(run("place alice 0 64 0", "inv alice").endsWith("alice\n  0: STONE x 64\n"));
        // One tick later the stack from slot 0 has moved into the emptied held slot.
        assertTrue(run("tick", "inv alice").endsWith("alice\n  1: STONE x 64\n"));
        // Iron pickaxes last 250 uses, so the first breaks on this dig and the second, in slot 1,
        // moves into slot 0 a tick later.
        run("give bob IRON_PICKAXE:250", "give bob IRON_PICKAXE:7");
        assertTrue(run("break bob 0 64 0").endsWith("bob's IRON_PICKAXE broke\n"));
        assertTrue(run("inv bob").endsWith("bob\n  1: IRON_PICKAXE:7 x 1\n"));
        assertTrue(run("tick", "inv bob").endsWith("bob\n  0: IRON_PICKAXE:7 x 1\n"));
    }

    @Test
    void autoEquipFollowsTheConfigKeyAndThePermissionNode() throws IOException {
        start("TekkitInspired", "TekkitInspired/config.yml", "auto-equip: false\n");
        run("give alice STONE 65", "hold alice 1", "place alice 0 64 0", "tick");
        // With auto-equip false the stack stays in slot 0.
        assertTrue(run("inv alice").endsWith("alice\n  0: STONE x 64\n"));
        server.shutdown();
        // Starts again in the same directory with PermissionsEx; its grants file gives the node
        // only to alice.
        start("PermissionsEx TekkitInspired", "TekkitInspired/config.yml", "auto-equip: true\n",
                "PermissionsEx/grants.yml", "alice: [tekkitinspired.inventory.autoequip]\n");
        run("give alice STONE 65", "hold alice 1", "place alice 1 64 0", "give bob STONE 65", "hold bob 1", "place bob 2 64 0", "tick");
        assertTrue(run("inv alice").endsWith("alice\n  1: STONE x 64\n"));
        // bob lacks the node, so his stack stays in slot 0.
        assertTrue(run("inv bob").endsWith("bob\n  0: STONE x 64\n"));
    }

    // ---- the rules the machines rest on ----

    /** Opens the well at x 64 0 for alice and returns what its window shows. */
    String well(int x) {
        return run("click alice right " + x + " 64 0", "window alice");
    }

    @Test
    void aWellBurnsCoalThenCharcoalThenLavaEachForItsTimeAndRunsEveryHundredTicks() throws IOException, InterruptedException {
        start("TekkitInspired");
        // Four wells at x 0, 10, 20 and 30, each given these fuels in order.
        String[] fuels = {"COAL:1 LAVA_BUCKET COAL", "LAVA_BUCKET COAL:1", "LAVA_BUCKET", "COAL"};
        for (int i = 0; i < fuels.length; i++) {
            run("alice: /giveitem well", "hold alice 0", "place alice " + (10 * i) + " 64 0", "click alice right " + (10 * i) + " 64 0");
            for (String fuel : fuels[i].split(" ")) {
                run("give alice " + fuel, "invclick alice 9 shift");
            }
        }
        // Whatever the fuel, every well makes its first dig at tick 100.
        run("tick 99");
        assertEquals("0 63 0 GRASS", block(0, 63, 0));
        run("tick");
        for (int i = 0; i < fuels.length; i++) {
            assertEquals(10 * i + " 63 0 COBBLE_WALL", block(10 * i, 63, 0));
        }
        // The first run took the coal at x 0, the charcoal at x 10 and the lava at x 20.
        assertTrue(well(0).endsWith("\n  0: COAL:1 x 1\n  1: LAVA_BUCKET x 1\n  cursor null\n"));
        assertTrue(well(10).endsWith("Mining Well\n  0: LAVA_BUCKET x 1\n  cursor null\n"));
        assertTrue(well(20).endsWith("Mining Well\n  cursor null\n"));
        run("tick 100");
        assertEquals("0 62 0 COBBLE_WALL", block(0, 62, 0));
        // At tick 200 the well at x 0 has dug again without taking fuel, so the coal still burns.
        assertTrue(well(0).endsWith("\n  0: COAL:1 x 1\n  1: LAVA_BUCKET x 1\n  cursor null\n"));
        // Only after this wall-clock wait does the next run take the charcoal, so burn time here
        // passes in real time.
        Thread.sleep(10_100);
        run("tick 100");
        assertTrue(well(0).endsWith("Mining Well\n  1: LAVA_BUCKET x 1\n  cursor null\n"));
        assertEquals("0 61 0 COBBLE_WALL", block(0, 61, 0));
        // The coal-only well at x 30 has stopped, while the lava well at x 20 is still digging.
        assertEquals("30 61 0 DIRT", block(30, 61, 0));
        assertEquals("20 61 0 COBBLE_WALL", block(20, 61, 0));
    }

    @Test
    void aQuarrysAreaIsTheBoxOfItsTorchesOrTheDefaultInFrontOfIt() throws IOException {
        start("TekkitInspired");
        // Three torches box the first quarry; the two at x 100 alone leave the third quarry on the
        // default box.
        run("give alice TORCH 5", "place alice -2 64 -1", "place alice 2 64 -1", "place alice -2 64 -4", "place alice 100 64 1", "place alice 100 64 6");
        run("look alice 180", "alice: /giveitem quarry", "place alice 0 64 0");
        run("look alice -90", "alice: /giveitem quarry", "place alice 50 64 0");
        run("look alice 0", "alice: /giveitem quarry", "place alice 100 64 0");
        // The saved quarry files are read only after shutdown.
        server.shutdown();
        // The default box is 10 long in front of the quarry, 9 wide and 4 high (y 64 to 67); e.g.
        // facing east at x 50 it spans x 51 to 60 and z -4 to 4.
        String[] boxes = {"minX: -2\nminY: 64\nminZ: -4\nmaxX: 2\nmaxY: 67\nmaxZ: -1\n", "minX: 51\nminY: 64\nminZ: -4\nmaxX: 60\nmaxY: 67\nmaxZ: 4\n",
                "minX: 96\nminY: 64\nminZ: 1\nmaxX: 104\nmaxY: 67\nmaxZ: 10\n"};
        String[] faces = {"NORTH", "EAST", "SOUTH"};
        for (int i = 0; i < boxes.length; i++) {
            // Files are numbered in placement order, 0 to 2.
            String saved = Files.readString(new File(dir, "plugins/TekkitInspired/machines/quarries/quarry-" + i + ".yml").toPath());
            assertTrue(saved.contains(boxes[i]) && saved.contains("face: " + faces[i] + "\n"), saved);
        }
    }

    @Test
    void timerSpeedsStayWithinTheLimitsOfRedstoneTimerYml() throws IOException {
        // Limits of 0.8 to 1.2 in steps of 0.2.
        start("TekkitInspired", "TekkitInspired/configuration/redstoneTimer.yml", "max-speed: 1.2\nmin-speed: 0.8\nincrement: 0.2\n");
        run("alice: /giveitem timer", "place alice 0 64 0");
        // 1.0 plus 0.2 reaches the maximum, and a further click stays at 1.2; sneaking, it goes
        // down to 0.8 and stays there.
        assertTrue(run("click alice right 0 64 0").contains(" speed to 1.2\n"));
        assertTrue(run("click alice right 0 64 0").contains(" speed to 1.2\n"));
        run("sneak alice");
        assertTrue(run("click alice right 0 64 0").contains(" speed to 1.0\n"));
        assertTrue(run("click alice right 0 64 0").contains(" speed to 0.8\n"));
        assertTrue(run("click alice right 0 64 0").contains(" speed to 0.8\n"));
        // At speed 0.8 a step takes 16 ticks (20 × 0.8).
        run("tick 15");
        assertEquals("0 64 0 DIODE_BLOCK_ON", block(0, 64, 0));
        run("tick");
        assertEquals("0 64 0 DIODE_BLOCK_ON:1", block(0, 64, 0));
    }

    @Test
    void aTimerChangesSpeedAndLoadsItBackUnderADefaultLocaleWithADecimalComma() throws IOException {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the speed must still print as 1.1 and
        // load back after a restart, so the next click gives 1.2.
        Locale.setDefault(Locale.GERMANY);
        try {
            start("TekkitInspired");
            run("alice: /giveitem timer", "place alice 0 64 0");
            assertTrue(run("click alice right 0 64 0").contains(" speed to 1.1\n"));
            run("tick 21");
            assertEquals("0 64 0 DIODE_BLOCK_ON", block(0, 64, 0));
            run("tick");
            assertEquals("0 64 0 DIODE_BLOCK_ON:1", block(0, 64, 0));
            server.shutdown();
            start("TekkitInspired");
            assertTrue(run("click alice right 0 64 0").contains(" speed to 1.2\n"));
        } finally {
            // Restored in finally so that other tests in the same JVM keep their locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    void anAnchorHoldsTheFiveByFiveChunksAroundItsOwn() throws IOException {
        start("TekkitInspired");
        // Block -1 -17 is in chunk -1 -2 (-17 >> 4 is -2), so the held chunks span x -3 to 1 and z
        // -4 to 0.
        run("alice: /giveitem anchor", "place alice -1 64 -17");
        for (String held : new String[] {"-1 -2", "-3 -4", "1 0", "-3 0", "1 -4"}) {
            assertTrue(run("unload " + held).endsWith(" unload cancelled\n"), held);
        }
        for (String free : new String[] {"2 -2", "-4 -2", "-1 1", "-1 -5", "2 1"}) {
            assertTrue(run("unload " + free).endsWith(" unloaded\n"), free);
        }
        run("break alice -1 64 -17");
        // Breaking the anchor releases its chunks.
        assertTrue(run("unload -1 -2").endsWith(" unloaded\n"));
    }

    @Test
    void aShapedRecipeSmallerThanTheGridMatchesFromItsTopLeftCorner() throws IOException {
        start("TekkitInspired");
        // Coal over stick: a one-column, two-row shape.
        server.addRecipe(new ShapedRecipe(new ItemStack(Material.TORCH, 4)).shape("C", "S").setIngredient('C', Material.COAL).setIngredient('S', Material.STICK));
        placeCrafter();
        // At grid cells 1 and 10, the top-left column, it matches; moved to 2 and 11 it no longer
        // does.
        run("give alice COAL", "give alice STICK", "invclick alice 45", "invclick alice 1", "invclick alice 46", "invclick alice 10", "tick 20");
        assertTrue(run("window alice").contains("\n  16: TORCH x 4\n"));
        run("invclick alice 1", "invclick alice 2", "invclick alice 10", "invclick alice 11", "tick 20");
        assertFalse(run("window alice").contains("\n  16: "));
    }

    @Test
    void takingAShapelessResultEmptiesTheGridSlotsWhoseLastItemItUses() throws IOException {
        start("TekkitInspired");
        server.addRecipe(new ShapelessRecipe(new ItemStack(Material.TORCH, 4)).addIngredient(Material.COAL).addIngredient(Material.STICK));
        placeCrafter();
        // Coal at 12 and two sticks at 20; taking the torches empties 12 and leaves one stick at
        // 20.
        run("give alice COAL", "give alice STICK 2", "invclick alice 45", "invclick alice 12", "invclick alice 46", "invclick alice 20", "tick 20");
        assertTrue(run("window alice").contains("\n  16: TORCH x 4\n"));
        assertTrue(run("invclick alice 16").endsWith("cursor TORCH x 4\n"));
        String window = run("window alice");
        assertTrue(!window.contains("\n  12: ") && window.contains("\n  20: STICK x 1\n"), window);
        run("tick 20");
        assertFalse(run("window alice").contains("\n  16: "));
    }

    @Test
    void aFrameMotorCarriesABlockBreakerWithWhatItsDispenserHolds() throws IOException {
        start("TekkitInspired");
        run("alice: /giveitem motor", "place alice 0 64 0 5", "alice: /giveitem frame", "place alice 0 65 0 0", "alice: /giveitem breaker", "place alice 0 66 0 2");
        run("open alice 0 66 0", "give alice COAL 3", "invclick alice 9 shift");
        run("power 0 64 0 on");
        assertEquals("0 66 0 AIR", block(0, 66, 0));
        // The breaker moves one block east and keeps its coal, along with a PAPER item in slot 4.
        assertTrue(run("block 1 66 0").endsWith("\n  0: COAL x 3\n  4: PAPER x 1\n"));
    }
}
