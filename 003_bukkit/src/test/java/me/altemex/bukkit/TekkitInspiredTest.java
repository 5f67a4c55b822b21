/*
 * Drives a simulated server through text commands to check the TekkitInspired plugin end to end:
 * the config files written on first start, /giveitem, crafting, placing and breaking each machine,
 * the autosave and reloading. The parallel arrays share one index, so index i gives machine i's
 * label, block type and save folder, and for 0 to 8 its /giveitem word. placeAll crafts the
 * machine at index 9 instead of giving it. start must run before any helper that uses server. A
 * test that restarts must shut the old server down first, so that machines are written before the
 * folder is read.
 */
package me.altemex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TekkitInspiredTest {
    /**
     * The /giveitem words for indexes 0 to 8, in the same order as LABELS.
     */
    static final String[] NAMES = {"breaker", "deployer", "filter", "frame", "well", "motor", "quarry", "timer", "anchor"};
    static final String[] LABELS = {"Block Breaker", "Deployer", "Filter", "Support Frame", "Mining Well", "Frame Motor", "Quarry",
            "Redstone Timer", "World Anchor", "Automatic Crafting Table"};
    static final String[] TYPES = {"DISPENSER", "DISPENSER", "DISPENSER", "WOOD", "IRON_BLOCK", "DISPENSER", "IRON_BLOCK",
            "DIODE_BLOCK_ON", "OBSIDIAN", "WORKBENCH"};
    static final String[] FOLDERS = {"block-breakers", "deployers", "filters", "frames", "mining-wells", "motors", "quarries",
            "redstone-timers", "anchors", "crafters"};
    /**
     * The key set expected from saved() once all ten machines are placed and saved: sorted
     * folder/name keys, with one file numbered 0 per folder.
     */
    static final String SAVED = "[anchors/anchor-0.yml, block-breakers/block-breaker-0.yml, crafters/crafter-0.yml, deployers/deployer-0.yml, "
            + "filters/filter-0.yml, frames/frame-0.yml, mining-wells/mining-well-0.yml, motors/motor-0.yml, quarries/quarry-0.yml, "
            + "redstone-timers/redstone-timer-0.yml]";
    static final String[] BACKENDS = {"PermissionsEx", "bPermissions", "GroupManager"};
    /**
     * The end of the output when the player without grants or op is refused a command.
     */
    static final String REFUSED = "[to bob] You do not have the required permissions to use this command!\n";

    @TempDir
    File dir;
    /**
     * The server folder that file() and saved() read from.
     */
    File folder;
    CraftServer server;

    /** Ops alice and not bob with no backend; with one, its grants and an op bob, who gains nothing by it. */
    void start(String backend, String grants) throws IOException {
        // Without a backend this is dir itself. With one it is a subfolder per backend, so each
        // loop pass in a test starts from empty files.
        folder = backend == null ? dir : new File(dir, backend);
        if (backend == null) {
            server = CraftServer.start(folder, "TekkitInspired");
            server.run("join alice op", "join bob");
            return;
        }
        new File(folder, "plugins/" + backend).mkdirs();
        // The backend reads grants.yml on enable, so it must be written before start. Its keys are
        // player names, each with a list of granted nodes.
        Files.writeString(new File(folder, "plugins/" + backend + "/grants.yml").toPath(), grants);
        server = CraftServer.start(folder, backend, "TekkitInspired");
        // The second player is opped here so tests can show that, under a backend, op status
        // grants no nodes: that player is still refused.
        server.run("join alice", "join bob op");
    }

    static String item(int i) {
        return TYPES[i] + " x 1 \"\u00a7f" + LABELS[i] + "\"";
    }

    static int x(int i) {
        // Puts machines three blocks apart along x: index 0 at 3, index 9 at 30.
        return 3 * i + 3;
    }

    /** Gives the player the ingredients of the recipe for the labelled item, then crafts it. */
    String craft(String player, String label) {
        return craft(server, player, label);
    }

    static String craft(CraftServer server, String player, String label) {
        // Takes the first recipe line naming the label, in the form "1: RESULT x 1 ... from [A x
        // 8, B x 1]". get throws if no line matches, which fails the test.
        String line = Arrays.stream(server.run("recipes").split("\n")).filter(l -> l.contains("\u00a7f" + label + "\"")).findFirst().get();
        // Matching only after " from " keeps the result stack out of the ingredients, since it has
        // the same TYPE x N form.
        Matcher m = Pattern.compile("([A-Z_]+) x (\\d+)").matcher(line.substring(line.indexOf(" from ")));
        while (m.find()) {
            server.run("give " + player + " " + m.group(1) + " " + m.group(2));
        }
        // The text before the colon is the recipe number that the craft command takes, for example
        // "1".
        return server.run("craft " + player + " " + line.substring(0, line.indexOf(':')));
    }

    /** Places machine i at x(i) 64 0: the nine from /giveitem, then the crafted crafter. */
    void placeAll() {
        for (int i = 0; i < NAMES.length; i++) {
            server.run("alice: /giveitem " + NAMES[i], "place alice " + x(i) + " 64 0");
        }
        // Index 9 has no /giveitem call here, so it is crafted from its recipe and then placed at
        // x(9).
        craft("alice", LABELS[9]);
        server.run("place alice " + x(9) + " 64 0");
    }

    void assertBreaksToItsItem(int i) {
        String at = x(i) + " 64 0";
        // Exactly three lines are expected: the machine's own item dropped at the spot, then the
        // block turning to AIR, with nothing else dropped.
        assertEquals("> break alice " + at + "\ndropped " + item(i) + " at " + at + "\nalice broke " + at + " AIR\n", server.run("break alice " + at));
    }

    /** The machine files by folder/name, with their contents. */
    Map<String, String> saved() throws IOException {
        // A TreeMap sorts the keys, so its toString and keySet compare directly with SAVED.
        Map<String, String> files = new TreeMap<>();
        for (String f : FOLDERS) {
            // listFiles returns null for a missing folder, so this relies on start having made
            // every folder, as the first-start test asserts.
            for (File file : new File(folder, "plugins/TekkitInspired/machines/" + f).listFiles()) {
                files.put(f + "/" + file.getName(), Files.readString(file.toPath()));
            }
        }
        return files;
    }

    String file(String name) throws IOException {
        // name is relative to the plugin's data folder inside the current server folder.
        return Files.readString(new File(folder, "plugins/TekkitInspired/" + name).toPath());
    }

    @Test
    void aFirstStartWritesTheConfigurationAndTheMachineFolders() throws IOException {
        start(null, null);
        // The doubled single quotes are YAML's escape for a quote inside a single-quoted string.
        assertEquals("timer-increase: '&aYou have increased the &6Redstone Timer''s &aspeed to &9%s'\n"
                + "timer-decrease: '&aYou have decreased the &6Redstone Timer''s &aspeed to &9%s'\n", file("configuration/messages.yml"));
        assertEquals("default-speed: 5.0\ncoal-durability: 10000\ncharcoal-durability: 10000\nlavabucket-durability: 60000\n",
                file("configuration/miningWell.yml"));
        assertEquals("max-speed: 2.0\nmin-speed: 0.1\nincrement: 0.1\n", file("configuration/redstoneTimer.yml"));
        // "{}" means every machine folder exists and is empty.
        assertEquals("{}", saved().toString());
    }

    @Test
    void aMachineFolderThatCannotBeListedIsReportedAtStart() throws IOException {
        File breakers = new File(dir, "plugins/TekkitInspired/machines/block-breakers");
        breakers.getParentFile().mkdirs();
        // A plain file at the folder's path makes listing that folder return null.
        Files.writeString(breakers.toPath(), "");
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // stderr is captured to read the trace printed during start. The finally restores it even
        // if start throws.
        System.setErr(new PrintStream(printed, true));
        try {
            start(null, null);
        } finally {
            System.setErr(err);
        }
        // Start is expected to carry on and print a NullPointerException trace from
        // loadBlockBreakers.
        assertTrue(printed.toString().contains("NullPointerException") && printed.toString().contains(".loadBlockBreakers("), printed.toString());
    }

    @Test
    void giveitemGivesEachMachineToAnOpOnly() throws IOException {
        start(null, null);
        for (String name : NAMES) {
            assertEquals("> alice: /giveitem " + name + "\n[to alice] You have been given a " + name + "\n", server.run("alice: /giveitem " + name));
        }
        String inv = server.run("inv alice");
        for (int i = 0; i < NAMES.length; i++) {
            // Given items fill slots 0 to 8 in order, so slot i holds item(i).
            assertTrue(inv.contains("\n  " + i + ": " + item(i) + "\n"), inv);
        }
        // With no backend, a player who is not an op is refused.
        assertTrue(server.run("bob: /giveitem breaker").endsWith(REFUSED));
        assertTrue(server.run("alice: /giveitem crafter").endsWith("[to alice] You have been given a crafter\n"));
        assertTrue(server.run("inv alice").contains("\n  9: " + item(9) + "\n"));
        // An unknown word answers with the list of accepted names.
        assertTrue(server.run("alice: /giveitem filler").endsWith("[to alice] Acceptable machine names: breaker, deployer, filler, "
                + "filter, frame, well, motor, quarry, timer, anchor, crafter\n"));
        assertTrue(server.run("alice: /giveitem").endsWith("[to alice] The proper usage of this command is /giveitem [item]\n"));
    }

    @Test
    void eachBackendDecidesWhoMayGive() throws IOException {
        for (String backend : BACKENDS) {
            // Only the first player is granted the give node. The opped second player is then
            // refused, so the backend alone decides.
            start(backend, "alice: [tekkitinspired.give]\n");
            assertTrue(server.run("alice: /giveitem quarry").endsWith("[to alice] You have been given a quarry\n"), backend);
            assertTrue(server.run("inv alice").contains(item(6)), backend);
            assertTrue(server.run("bob: /giveitem quarry").endsWith(REFUSED), backend);
            // The server is shut down before the next pass's start replaces the server field.
            server.shutdown();
        }
    }

    @Test
    void testTellsThatIronOreSmeltsAndDiamondDoesNot() throws IOException {
        start(null, null);
        assertEquals("> alice: /test\n[to alice] true\n[to alice] false\n", server.run("alice: /test"));
    }

    @Test
    void eachMachineRecipeCraftsItsItem() throws IOException {
        start(null, null);
        for (int i = 0; i < LABELS.length; i++) {
            // With no backend loaded, even a player who is not an op crafts every machine.
            assertTrue(craft("bob", LABELS[i]).endsWith("bob crafted " + item(i) + "\n"), LABELS[i]);
        }
    }

    @Test
    void eachBackendChecksCraftingAndPlacing() throws IOException {
        String craftRefused = " You do not have the required permissions to craft this item!\n";
        for (String backend : BACKENDS) {
            // One player gets only the frame's craft and place nodes; the other gets none.
            start(backend, "alice: [tekkitinspired.give, tekkitinspired.craft.frame, tekkitinspired.place.frame]\n");
            assertTrue(craft("alice", "Support Frame").endsWith("alice crafted " + item(3) + "\n"), backend);
            assertTrue(craft("bob", "Support Frame").endsWith("[to bob]" + craftRefused + "bob crafting " + item(3) + " cancelled\n"), backend);
            assertTrue(craft("alice", "Block Breaker").endsWith("[to alice]" + craftRefused + "alice crafting " + item(0) + " cancelled\n"), backend);
            // The first place uses the frame crafted above. The breaker from /giveitem is then
            // refused at placing.
            String out = server.run("place alice 1 64 1", "alice: /giveitem breaker", "place alice 2 64 1");
            assertTrue(out.contains("alice placed 1 64 1 WOOD\n"), backend);
            assertTrue(out.endsWith("[to alice] You do not have the required permissions to place this item!\nalice placing DISPENSER cancelled\n"), backend);
            server.shutdown();
            // Only the frame placed at 1 64 1 became a machine and was saved.
            assertEquals("[frames/frame-0.yml]", saved().keySet().toString(), backend);
        }
    }

    @Test
    void placingEachMachineItemMakesThatMachineAndAPlainBlockStaysPlain() throws IOException {
        start(null, null);
        placeAll();
        // A plain dispenser and iron block share machine block types but are not machine items, so
        // they must not be saved.
        server.run("give alice DISPENSER", "place alice 40 64 0", "give alice IRON_BLOCK", "place alice 41 64 0");
        server.shutdown();
        Map<String, String> files = saved();
        assertEquals(SAVED, files.keySet().toString());
        for (int i = 0; i < FOLDERS.length; i++) {
            // Each folder's file must hold its machine's x, for example "  x: 30" in crafters.
            String f = FOLDERS[i], at = "\n  x: " + x(i) + "\n";
            assertTrue(files.entrySet().stream().anyMatch(e -> e.getKey().startsWith(f + "/") && e.getValue().contains(at)), f);
        }
    }

    @Test
    void breakingEachMachineDropsItsItemAndForgetsIt() throws IOException {
        start(null, null);
        placeAll();
        for (int i = 0; i < LABELS.length; i++) {
            assertBreaksToItsItem(i);
        }
        server.shutdown();
        assertEquals("{}", saved().toString());
    }

    @Test
    void theAutoSaveWritesEveryMachineAndARestartLoadsThemBack() throws IOException {
        start(null, null);
        placeAll();
        // After 3599 ticks nothing is saved. The 3600th tick writes every machine.
        server.run("tick 3599");
        assertEquals("{}", saved().toString());
        server.run("tick");
        assertEquals(SAVED, saved().keySet().toString());
        server.shutdown();
        // The restart reads the same folder. Breaking still yields each machine's item, so every
        // machine was loaded back.
        start(null, null);
        for (int i = 0; i < LABELS.length; i++) {
            assertBreaksToItsItem(i);
        }
    }

    @Test
    void everyMachineTypeRoundTripsThroughItsFile() throws IOException {
        start(null, null);
        placeAll();
        // The slot count of each machine's window. A zero marks the machines skipped below.
        int[] windowSizes = {0, 9, 9, 0, 9, 0, 18, 0, 0, 45};
        for (int i = 0; i < windowSizes.length; i++) {
            if (windowSizes[i] > 0) {
                // Machine i gets i + 1 coal, so the amounts differ by machine. The window is
                // opened with a right click, then shift-clicked at raw slot windowSizes[i].
                server.run("give alice COAL " + (i + 1), "click alice right " + x(i) + " 64 0", "invclick alice " + windowSizes[i] + " shift");
            }
        }
        // The timer's right click changes its speed, and the saved file must then hold the new
        // value.
        assertTrue(server.run("click alice right " + x(7) + " 64 0").contains("[to alice] You have increased the Redstone Timer's speed to 1.1\n"));
        server.shutdown();
        Map<String, String> before = saved();
        assertEquals(SAVED, before.keySet().toString());
        // Exactly five saved files are expected to hold a coal stack.
        assertEquals(5, before.values().stream().filter(s -> s.contains("type: COAL\n")).count());
        assertTrue(before.get("redstone-timers/redstone-timer-0.yml").contains("speed: 1.1\n"));
        // A start and shutdown with no ticks between them must rewrite every file identically, so
        // loading and saving together change nothing.
        start(null, null);
        server.shutdown();
        assertEquals(before, saved());
    }
}
