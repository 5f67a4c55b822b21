/*
 * Drives the iProtect plugin end to end through a CraftServer harness started in a fresh temporary
 * folder: run takes scripted lines (join, give, place, break, click, and chat commands written as
 * "name: /cmd") and returns the transcript, with each command echoed after "> ", for the
 * assertions to search. Each test starts with alice as an op and bob as a plain player, so op
 * rights show up as differences between the two. Persistence tests shut the server down, read the
 * plugin's files, and start a new server on the same folder.
 */
package me.altemex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class iProtectTest {
    /**
     * Refusal without the owner's name, which bob sees while displayBlockOwner stays at its
     * default of false.
     */
    static final String REFUSED = "[to bob] This block is protected by another player!";

    /**
     * JUnit gives each test a new folder, so config, bans and player files never carry over
     * between tests.
     */
    @TempDir
    File dir;
    CraftServer server;

    @BeforeEach
    void start() throws IOException {
        server = CraftServer.start(dir, "iProtect");
        // Alice's op status matters: opOverride defaults to true, so she gets past others' blocks
        // and bans while bob is bound by them.
        server.run("join alice op", "join bob", "give alice STONE 10", "give bob STONE 10");
    }

    String file(String name) throws IOException {
        return Files.readString(new File(dir, "plugins/iProtect/" + name).toPath());
    }

    @Test
    void startWritesTheConfigAndFolders() throws IOException {
        assertEquals("block-properties:\n  displayBlockOwner: false\n  blockLimit: -1\n"
                + "player-properties:\n  opOverride: true\n  displayOwnerOnClick: true\n", file("config.yml"));
        assertTrue(new File(dir, "plugins/iProtect/playerblocks").isDirectory());
        assertTrue(new File(dir, "plugins/iProtect/playergroups").isDirectory());
        assertEquals("", file("banned.txt"));
    }

    @Test
    void onlyTheOwnerBreaksAProtectedBlock() {
        // Bob never ran /protect, yet he is refused: protection follows the placer, alice, who
        // turned it on.
        String out = server.run("alice: /protect", "place alice 1 64 1", "break bob 1 64 1");
        assertTrue(out.contains("[to alice] Protecting blocks: true\n"));
        assertTrue(out.contains("alice placed 1 64 1 STONE\n"));
        assertTrue(out.endsWith(REFUSED + "\nbob breaking 1 64 1 STONE cancelled\n"));
        out = server.run("alice: /protect config displayowner true", "break bob 1 64 1");
        assertTrue(out.contains("[to bob] This block is protected by alice\nbob breaking 1 64 1 STONE cancelled"));
        // Once alice breaks her block the spot is free; bob's block there is unprotected because
        // bob never turned protection on, so he can break it.
        assertTrue(server.run("break alice 1 64 1", "place bob 1 64 1", "break bob 1 64 1").contains("bob broke 1 64 1 STONE"));
    }

    @Test
    void theLimitRefusesAnotherProtectedBlock() {
        // With a limit of 1, bob's first protected block fills it and his second placement is
        // cancelled outright, since bob is no op.
        String out = server.run("alice: /protect config blockLimit 1", "bob: /protect", "place bob 1 64 1", "place bob 2 64 1");
        assertTrue(out.contains("[to alice] Block limit set to: 1\n"));
        assertTrue(out.contains("bob placed 1 64 1 STONE\n"));
        assertTrue(out.endsWith("[to bob] You have reached the max block limit for protected blocks!\nbob placing STONE cancelled\n"));
    }

    @Test
    void bannedBlocksAndBucketsAreRefused() {
        String out = server.run("alice: /protect banned add 1", "place bob 1 64 1");
        assertTrue(out.contains("[to alice] Block Id '1' has been banned!"));
        assertTrue(out.endsWith("[to bob] STONE is not allowed on this server!\nbob placing STONE cancelled\n"));
        out = server.run("alice: /protect banned remove 1", "place bob 1 64 1");
        assertTrue(out.contains("[to alice] Block Id '1' is no longer banned!\n"));
        assertTrue(out.endsWith("bob placed 1 64 1 STONE\n"));
        assertTrue(server.run("alice: /protect banned add one").endsWith("[to alice] Please input numbers only!\n"));
        // Bans apply to emptying a bucket too, not only to placing blocks.
        out = server.run("alice: /protect banned add 327", "give bob LAVA_BUCKET", "hold bob 1", "empty bob 5 63 5");
        assertTrue(out.endsWith("[to bob] LAVA_BUCKET is not allowed on this server!\nbob emptying LAVA_BUCKET cancelled\n"));
    }

    @Test
    void groupMembersBreakEachOthersBlocks() {
        server.run("alice: /protect", "place alice 1 64 1");
        // Bob breaks alice's block only after both have added each other; see
        // aGroupAddedOneWayIsNotEnough.
        String out = server.run("alice: /protect group add bob", "bob: /protect group add alice", "break bob 1 64 1");
        assertTrue(out.contains("[to alice] bob has been added to your group!\n"));
        assertTrue(out.contains("bob broke 1 64 1 STONE\n"));
        assertTrue(server.run("alice: /protect group list").endsWith("[to alice] Group:  bob\n"));
    }

    @Test
    void clickingShowsTheOwnerWhenOn() {
        server.run("alice: /protect", "place alice 1 64 1");
        assertTrue(server.run("click bob left 1 64 1").contains("[to bob] This block is owned by alice\n"));
        assertFalse(server.run("alice: /protect config displayowneronclick false", "click bob left 1 64 1", "click bob right 1 63 1").contains("[to bob]"));
    }

    @Test
    void configCommandErrors() {
        assertTrue(server.run("alice: /protect config blockLimit x").endsWith("[to alice] Please input numbers only!\n"));
        assertTrue(server.run("alice: /protect config foo 1").endsWith("[to alice] This variable does not exist!\n"));
        assertTrue(server.run("alice: /protect config opoverride yes").endsWith("[to alice] This variable only accepts 'true' or 'false'!\n"));
        // Bob is no op, so the command is ignored with no reply at all, leaving only the echo.
        assertEquals("> bob: /protect config blockLimit 5\n", server.run("bob: /protect config blockLimit 5"));
    }

    @Test
    void stopSavesAndARestartReadsBack() throws IOException {
        server.run("alice: /protect", "place alice 1 64 1", "alice: /protect group add bob", "alice: /protect banned add 46");
        server.shutdown();
        // Blocks are saved as world,x,y,z lines; group members and bans are saved one per line.
        assertEquals("world,1,64,1\n", file("playerblocks/alice.txt"));
        assertEquals("bob\n", file("playergroups/alice.txt"));
        assertEquals("46\n", file("banned.txt"));
        server = CraftServer.start(dir, "iProtect");
        // The stone is set again before bob tries it; his refusal shows alice's protection came
        // back from her file on join, and the TNT refusal shows the ban list was read back.
        String out = server.run("join alice", "join bob", "set 1 64 1 STONE", "break bob 1 64 1", "give bob TNT", "place bob 2 64 1");
        assertTrue(out.contains(REFUSED));
        assertTrue(out.endsWith("[to bob] TNT is not allowed on this server!\nbob placing TNT cancelled\n"));
    }

    @Test
    void aLineOfAnUnloadedWorldOrAMalformedLineKeepsTheOtherBlocks() throws IOException {
        // Of the four lines, one names a world that isn't loaded and one has a non-numeric x; the
        // other two still protect their blocks, and shutdown rewrites the file with only those
        // two.
        Files.writeString(new File(dir, "plugins/iProtect/playerblocks/carol.txt").toPath(),
                "world,1,64,1\nworld_nether,5,64,5\nworld,two,64,2\nworld,3,64,3\n");
        String out = server.run("join carol", "set 1 64 1 STONE", "set 3 64 3 STONE", "break bob 1 64 1", "break bob 3 64 3");
        assertTrue(out.endsWith(REFUSED + "\nbob breaking 3 64 3 STONE cancelled\n"));
        assertTrue(out.contains(REFUSED + "\nbob breaking 1 64 1 STONE cancelled\n"));
        server.shutdown();
        assertEquals("world,1,64,1\nworld,3,64,3\n", file("playerblocks/carol.txt"));
    }

    @Test
    void aRejoinKeepsTheBlocksAndGroupInMemory() {
        // Quitting keeps alice's data in memory, so on rejoin PlayerJoin finds her blocks and
        // creates no new files.
        server.run("alice: /protect group add bob", "alice: /protect", "place alice 1 64 1", "quit alice");
        String out = server.run("join alice", "alice: /protect group list", "click bob left 1 64 1", "break bob 1 64 1");
        assertTrue(out.contains("[to alice] Group:  bob\n"));
        assertTrue(out.contains("[to bob] This block is owned by alice\n"));
        assertTrue(out.endsWith(REFUSED + "\nbob breaking 1 64 1 STONE cancelled\n"));
    }

    @Test
    void opOverrideLetsOpsPastOthersBlocksAndBans() {
        server.run("bob: /protect", "place bob 1 64 1", "place bob 2 64 1", "alice: /protect banned add 1");
        // With opOverride on, alice breaks bob's block and places banned stone; turning it off
        // subjects her to both rules.
        String out = server.run("break alice 1 64 1", "place alice 3 64 1");
        assertTrue(out.contains("alice broke 1 64 1 STONE\n") && out.endsWith("alice placed 3 64 1 STONE\n"));
        out = server.run("alice: /protect config opoverride false", "break alice 2 64 1", "place alice 4 64 1");
        assertTrue(out.contains("[to alice] This block is protected by another player!\nalice breaking 2 64 1 STONE cancelled\n"));
        assertTrue(out.endsWith("[to alice] STONE is not allowed on this server!\nalice placing STONE cancelled\n"));
    }

    @Test
    void aGroupAddedOneWayIsNotEnough() {
        server.run("alice: /protect", "place alice 1 64 1");
        // Alice adding bob alone doesn't let him break her block, and after she removes him, bob
        // adding alice doesn't either.
        assertTrue(server.run("alice: /protect group add bob", "break bob 1 64 1").contains(REFUSED));
        String out = server.run("alice: /protect group remove bob", "bob: /protect group add alice", "break bob 1 64 1");
        assertTrue(out.contains("[to alice] bob has been removed from your group!\n"));
        assertTrue(out.contains(REFUSED));
    }

    @Test
    void anOpAtTheLimitPlacesUnprotectedAndBreakingFreesASlot() {
        server.run("alice: /protect config blockLimit 1", "alice: /protect", "place alice 1 64 1");
        // At the limit, alice's op status lets the placement through but leaves the block
        // unprotected, so bob breaks it; breaking her first block then frees the slot, and her
        // next block is protected again.
        assertTrue(server.run("place alice 2 64 1", "break bob 2 64 1").contains("alice placed 2 64 1 STONE\n> break bob 2 64 1\nbob broke 2 64 1 STONE\n"));
        server.run("break alice 1 64 1", "place alice 3 64 1");
        assertTrue(server.run("break bob 3 64 1").contains(REFUSED));
    }
}
