package me.altemex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.altemex.bukkit.machines.Quarry;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.junit.jupiter.api.Test;

class QuarriesTest {
    // Quarries opens plugins/Quarries/quarries.db under the working folder, as a server started in
    // its own folder has it; the build runs the tests in target/server, so that is the server's folder.
    static final File DIR = new File("").getAbsoluteFile();
    // A 5 x 3 x 5 quarry clearing or laying a block a tick, so that a test runs through every phase.
    static final String SMALL = "default-width: 5\ndefault-height: 3\ndefault-length: 5\nclearing-speed: 1\nbuilding-speed: 1\n";
    // The Quarry item crafted and placed at 0 64 0, facing south: the frame runs from -2 64 1 to
    // 2 66 5, and the arm mines the 3 x 3 inside it from y 63 down. A chest is set above the furnace.
    static final String[] QUARRY = {"join alice", "give alice IRON_BLOCK 6", "give alice REDSTONE", "give alice FURNACE",
            "give alice DIAMOND_PICKAXE", "craft alice 1", "place alice 0 64 0", "set 0 65 0 CHEST"};

    CraftServer server;

    /** A new server here, with the config file given (none if null) and no earlier data or world. */
    void start(String config) throws IOException {
        new File(DIR, "world/blocks.txt").delete();
        File data = new File(DIR, "plugins/Quarries");
        if (data.exists()) {
            Files.walk(data.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
        if (config != null) {
            data.mkdirs();
            Files.writeString(new File(data, "config.yml").toPath(), config);
        }
        fresh();
        server = CraftServer.start(DIR, "Quarries");
    }

    /**
     * A new server here after "stop". A real server loads its world before the plugins, and Quarries
     * looks for its furnaces on enabling, so the blocks given are set first.
     */
    void restart(String... blocks) throws IOException {
        fresh();
        server = new CraftServer(DIR, new PrintStream(OutputStream.nullOutputStream()));
        server.run(blocks);
        server.loadPlugins("Quarries");
        server.enablePlugins();
    }

    /** A real restart is a new process: Quarry's statics start from their built-in values again. */
    static void fresh() {
        Quarry.QUARRIES.clear();
        Quarry.DEFAULT_WIDTH = Quarry.DEFAULT_LENGTH = 11;
        Quarry.DEFAULT_HEIGHT = 6;
        Quarry.FRAME_MATERIAL = Material.IRON_BLOCK;
        Quarry.QUARRY_BUILD_SPEED = Quarry.QUARRY_CLEAR_SPEED = 20;
        Quarry.QUARRY_MINING_SPEED = 50;
        Quarry.REDUCED_LAG = false;
    }

    /** The quarry placed, the items given put into its furnace by shift-clicks, then ticks run. */
    String fuelled(int ticks, String... items) {
        server.run(QUARRY);
        server.run("open alice 0 64 0");
        for (String item : items) {
            server.run("give alice " + item, "invclick alice 3 shift");
        }
        return server.run("tick " + ticks);
    }

    String block(int x, int y, int z) {
        return server.run("block " + x + " " + y + " " + z).replaceFirst("^> .*\n", "");
    }

    static String query(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(DIR, "plugins/Quarries/quarries.db"));
                ResultSet rs = c.createStatement().executeQuery(sql)) {
            StringBuilder out = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    out.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                out.append("\n");
            }
            return out.toString();
        }
    }

    @Test
    void startWritesTheConfigTheDatabaseAndTheRecipe() throws Exception {
        start(null);
        assertEquals("# List of materials for \"quarry-material\" can be found here: http://jd.bukkit.org/rb/apidocs/org/bukkit/Material.html\n\n"
                + "default-width: 11\ndefault-height: 6\ndefault-length: 11\nquarry-material: IRON_BLOCK\n"
                + "clearing-speed: 20\nbuilding-speed: 20\nmining-speed: 50\nreduced-lag: false\n",
                Files.readString(new File(DIR, "plugins/Quarries/config.yml").toPath()));
        assertEquals("ID|TEXT\nOWNER|TEXT\nWIDTH|INT\nLENGTH|INT\nHEIGHT|INT\nCUSTOM|BOOLEAN\nLOCATION|TEXT\nFRAMELOCATION|TEXT\nPHASE|TEXT\n",
                query("SELECT name, type FROM pragma_table_info('quarries')"));
        assertEquals("> recipes\n1: FURNACE x 1 \"Quarry\" from [IRON_BLOCK x 6, REDSTONE x 1, FURNACE x 1, DIAMOND_PICKAXE x 1]\n", server.run("recipes"));
    }

    @Test
    void theCraftedQuarryPlacedShowsItsFrameAsParticles() throws IOException {
        start(SMALL);
        String out = server.run(QUARRY);
        assertTrue(out.contains("alice crafted FURNACE x 1 \"Quarry\"\n"));
        assertTrue(out.contains("alice placed 0 64 0 FURNACE:3\n"));
        assertEquals("> tick 3\nticked 3, time 3\n> particles alice\nalice was sent particles:\n600 flame in -2.0 64.0 1.0 to 3.0 67.0 6.0\n",
                server.run("tick 3", "particles alice"));
        // A plain furnace is no quarry: it breaks as any block does.
        out = server.run("give alice FURNACE", "hold alice 0", "place alice 5 64 5", "tick 2", "particles alice", "break alice 5 64 5");
        assertTrue(out.contains("600 flame in -2.0 64.0 1.0 to 3.0 67.0 6.0\n> break alice 5 64 5\nalice broke 5 64 5 FURNACE\n"));
    }

    @Test
    void aPickaxeAndFuelGoInByShiftClicksAndTheResultSlotAndDragsAreRefused() throws IOException {
        start(SMALL);
        server.run(QUARRY);
        server.run("set 0 64 3 STONE", "give alice GOLD_PICKAXE", "give alice COAL 2", "give alice DIRT 5");
        assertEquals("> open alice 0 64 0\nalice opened Quarry Fuel Processing\n", server.run("open alice 0 64 0"));
        server.run("invclick alice 3 shift", "invclick alice 4 shift");
        assertEquals("0 64 0 FURNACE:3\nFurnace\n  0: GOLD_PICKAXE x 1\n  1: COAL x 2\n", block(0, 64, 0));
        // With both slots full, a shift-clicked pickaxe stays with the player, and an empty slot is no error.
        assertTrue(server.run("give alice IRON_PICKAXE", "invclick alice 3 shift").endsWith("alice clicked slot 3: IRON_PICKAXE x 1, cursor null\n"));
        assertEquals("> invclick alice 8 shift\nalice clicked slot 8: null, cursor null\n", server.run("invclick alice 8 shift"));
        assertTrue(server.run("invclick alice 2").endsWith("alice clicking slot 2 cancelled\n"));
        assertTrue(server.run("invclick alice 5", "invdrag alice 0 1").endsWith("alice dragging DIRT x 5 cancelled\n"));
        server.run("tick 3");
        assertEquals("0 64 3 AIR\n", block(0, 64, 3));
        assertEquals("0 64 0 FURNACE:3\nFurnace\n  0: GOLD_PICKAXE:1 x 1\n  1: COAL x 1\n", block(0, 64, 0));
    }

    @Test
    void itClearsBuildsTheFrameAndMinesIntoTheChest() throws IOException {
        start(SMALL + "quarry-material: gold_block\n");
        server.run("set 0 65 3 STONE");
        fuelled(100, "COAL", "GOLD_PICKAXE");
        assertEquals("-2 64 1 GOLD_BLOCK\n", block(-2, 64, 1));
        assertEquals("2 66 5 GOLD_BLOCK\n", block(2, 66, 5));
        assertEquals("0 65 3 AIR\n", block(0, 65, 3));
        assertEquals("0 63 2 AIR\n", block(0, 63, 2));
        // The arm's crossbar on the top layer, and the hopper head and shaft carried by bats.
        assertEquals("0 66 2 GOLD_BLOCK\n", block(0, 66, 2));
        assertEquals("> entities\nCustomBat_ADWD at 0 63 3\nCustomFallingBlock of HOPPER at 0 63 3\n"
                + "CustomBat_ADWD at 0 64 3\nCustomFallingBlock of GOLD_BLOCK at 0 64 3\n", server.run("entities"));
        assertEquals("0 65 0 CHEST\nChest\n  0: COBBLESTONE x 1\n  1: DIRT x 5\n", block(0, 65, 0));
        assertEquals("0 64 0 FURNACE:3\nFurnace\n  0: GOLD_PICKAXE:6 x 1\n", block(0, 64, 0));
    }

    @Test
    void frameBlocksCannotBeBrokenAndBreakingTheFurnaceRemovesTheQuarry() throws IOException {
        start(SMALL);
        fuelled(100, "COAL", "GOLD_PICKAXE");
        assertTrue(server.run("break alice 2 66 5").endsWith("alice breaking 2 66 5 IRON_BLOCK cancelled\n"));
        assertTrue(server.run("break alice 0 66 2").endsWith("alice breaking 0 66 2 IRON_BLOCK cancelled\n"));
        assertTrue(server.run("break alice 0 64 0").startsWith("> break alice 0 64 0\ndropped FURNACE x 1 \"Quarry\" at 0 64 0\n"));
        assertEquals("> entities\nitem FURNACE x 1 \"Quarry\" at 0 64 0\n", server.run("entities"));
        assertEquals("2 66 5 AIR\n", block(2, 66, 5));
        assertEquals("0 66 2 AIR\n", block(0, 66, 2));
    }

    @Test
    void stopWritesTheQuarryAndARestartGoesOnWithIt() throws Exception {
        start(SMALL);
        fuelled(100, "COAL 2", "GOLD_PICKAXE");
        assertEquals("0 65 0 CHEST\nChest\n  0: DIRT x 5\n", block(0, 65, 0));
        server.run("stop");
        assertEquals("alice|5|5|3|0|0:64:0:world|-2:-2:1:world|MINING\n",
                query("SELECT OWNER, WIDTH, LENGTH, HEIGHT, CUSTOM, LOCATION, FRAMELOCATION, PHASE FROM quarries"));
        restart();
        // The saved world keeps its blocks and what the furnace and chest hold; the arm goes on from where it was.
        assertEquals("0 64 0 FURNACE:3\nFurnace\n  0: GOLD_PICKAXE:5 x 1\n  1: COAL x 1\n", block(0, 64, 0));
        server.run("join alice", "tick 60");
        assertEquals("0 65 0 CHEST\nChest\n  0: DIRT x 9\n", block(0, 65, 0));
        assertTrue(server.run("break alice 0 64 0").contains("dropped FURNACE x 1 \"Quarry\" at 0 64 0\n"));
        assertEquals("", query("SELECT * FROM quarries"));
    }

    @Test
    void aRowWhoseFurnaceIsGoneIsDeletedOnLoading() throws Exception {
        start(SMALL);
        server.run(QUARRY);
        server.run("stop");
        assertEquals("alice|CLEARING\n", query("SELECT OWNER, PHASE FROM quarries"));
        restart("set 0 64 0 STONE");
        assertEquals("", query("SELECT * FROM quarries"));
    }

    @Test
    void eachPhaseDoesOneBlockARunAndMovesOnOnlyWhenItsWorkIsDone() throws IOException {
        start(SMALL);
        server.run("set 0 64 3 STONE", "set 0 65 3 STONE");
        // Clearing takes the lowest block first, one a run, before any frame block is laid.
        fuelled(2, "COAL");
        assertEquals("0 64 3 AIR\n", block(0, 64, 3));
        assertEquals("0 65 3 STONE\n", block(0, 65, 3));
        server.run("tick 3");
        assertEquals("0 65 3 AIR\n", block(0, 65, 3));
        assertEquals("2 64 1 IRON_BLOCK\n", block(2, 64, 1));
        assertEquals("-2 66 5 AIR\n", block(-2, 66, 5));
        // The last of the 36 frame blocks is laid on tick 40; mining begins only one period later.
        server.run("tick 35");
        assertEquals("-2 66 5 IRON_BLOCK\n", block(-2, 66, 5));
        assertEquals("> entities\n", server.run("entities"));
        server.run("tick 51");
        assertEquals("1 63 2 AIR\n", block(1, 63, 2));
        assertEquals("0 65 0 CHEST\nChest\n  0: COBBLESTONE x 2\n  1: DIRT x 1\n", block(0, 65, 0));
    }

    @Test
    void clearingGoesByTheClearingSpeedNotTheBuildingSpeed() throws IOException {
        start("default-width: 5\ndefault-height: 3\ndefault-length: 5\nclearing-speed: 1\nbuilding-speed: 5\n");
        server.run("set 0 64 3 STONE", "set 0 65 3 STONE", "set 1 64 3 STONE");
        fuelled(4, "COAL");
        assertEquals("0 64 3 AIR\n", block(0, 64, 3));
        assertEquals("0 65 3 AIR\n", block(0, 65, 3));
        assertEquals("1 64 3 AIR\n", block(1, 64, 3));
    }

    @Test
    void theArmStopsOverBedrock() throws IOException {
        start(SMALL);
        server.run("join alice", "give alice IRON_BLOCK 6", "give alice REDSTONE", "give alice FURNACE", "give alice DIAMOND_PICKAXE",
                "craft alice 1", "place alice 0 1 0", "set 0 2 0 CHEST", "give alice COAL 2", "open alice 0 1 0", "invclick alice 3 shift", "tick 500");
        assertEquals("1 0 2 BEDROCK\n", block(1, 0, 2));
        assertEquals("0 2 0 CHEST\nChest\n  0: COBBLESTONE x 64\n  1: COBBLESTONE x 11\n", block(0, 2, 0));
        assertEquals("> entities\nCustomBat_ADWD at 1 0 2\nCustomFallingBlock of HOPPER at 1 0 2\n"
                + "CustomBat_ADWD at 1 1 2\nCustomFallingBlock of IRON_BLOCK at 1 1 2\n", server.run("entities"));
    }

    @Test
    void withoutFuelOrWithNonFuelNothingIsDone() throws IOException {
        start(SMALL);
        server.run("set 0 64 3 STONE");
        fuelled(20);
        assertEquals("0 64 3 STONE\n", block(0, 64, 3));
        // Dirt clicked into the fuel slot is not burnt.
        server.run("give alice DIRT", "invclick alice 3", "invclick alice 1", "tick 20");
        assertEquals("0 64 3 STONE\n", block(0, 64, 3));
        assertEquals("0 64 0 FURNACE:3\nFurnace\n  1: DIRT x 1\n", block(0, 64, 0));
    }

    @Test
    void fuelBurnsByTheRunsPeriodAndEachRefuelTakesOneItem() throws IOException {
        start(SMALL);
        server.run("set 0 64 3 STONE");
        // A stick burns 100 ticks, less a run's period each run: a tick while clearing and building,
        // 50 while mining with no pickaxe. The first stick lasts until one mining run is done, the
        // second two more.
        fuelled(2, "STICK 2");
        assertEquals("0 64 0 FURNACE:3\nFurnace\n  1: STICK x 1\n", block(0, 64, 0));
        server.run("tick 400");
        assertEquals("0 64 0 FURNACE:3\nFurnace\n", block(0, 64, 0));
        assertEquals("0 65 0 CHEST\nChest\n  0: COBBLESTONE x 1\n  1: DIRT x 3\n", block(0, 65, 0));
    }

    @Test
    void aPickaxeSetsTheMiningPeriodAndWearsOutOneUseABlock() throws IOException {
        start(SMALL + "mining-speed: 1000\n");
        // A gold pickaxe mines a block every 12 ticks and lasts 33 blocks; then the configured
        // 1000 ticks apply.
        fuelled(440, "COAL", "GOLD_PICKAXE");
        assertEquals("0 65 0 CHEST\nChest\n  0: DIRT x 33\n", block(0, 65, 0));
        assertEquals("0 64 0 FURNACE:3\nFurnace\n", block(0, 64, 0));
        server.run("tick 500");
        assertEquals("0 65 0 CHEST\nChest\n  0: DIRT x 33\n", block(0, 65, 0));
    }

    @Test
    void theSmeltingSlotTakesOnlyAPickaxeOrAnEmptyCursor() throws IOException {
        start(SMALL);
        server.run(QUARRY);
        server.run("give alice STONE_PICKAXE", "give alice DIRT", "open alice 0 64 0", "invclick alice 4");
        assertTrue(server.run("invclick alice 0").endsWith("alice clicking slot 0 cancelled\n"));
        server.run("invclick alice 4", "invclick alice 3");
        assertTrue(server.run("invclick alice 0").endsWith("alice clicked slot 0: STONE_PICKAXE x 1, cursor null\n"));
        assertTrue(server.run("invclick alice 0").endsWith("alice clicked slot 0: null, cursor STONE_PICKAXE x 1\n"));
    }

    @Test
    void aShiftClickedItemThatSmeltsStaysOutOfTheEmptySmeltingSlot() throws IOException {
        start(SMALL);
        server.run(QUARRY);
        server.run("give alice COBBLESTONE 10", "open alice 0 64 0");
        assertTrue(server.run("invclick alice 3 shift").endsWith("alice clicking slot 3 cancelled\n"));
        assertEquals("0 64 0 FURNACE:3\nFurnace\n", block(0, 64, 0));
        assertEquals("> inv alice\nalice\n  0: COBBLESTONE x 10\n", server.run("inv alice"));
    }

    @Test
    void aDatabaseFileThatCannotBeOpenedIsReported() throws Exception {
        start(null);
        server.run("stop");
        File db = new File(DIR, "plugins/Quarries/quarries.db");
        db.delete();
        db.mkdir();
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            restart();
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("SQLITE_CANTOPEN"));
    }

    @Test
    void test2DoesNothingForAPlayerAndShowsItsUsageToTheConsole() throws IOException {
        start(null);
        server.run("join alice");
        assertEquals("> alice: /test2\n", server.run("alice: /test2"));
        assertEquals("> /test2\n/test2\n", server.run("/test2"));
    }
}
