/*
 * Checks the MajoritySleeps plugin on a simulated server: its default config, the sleep
 * announcements with the required count, and that the night is skipped 100 ticks after enough
 * players sleep. Each test gets a new server in a fresh folder.
 */
package me.altemex.bukkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MajoritySleepsTest {
    @TempDir
    File dir;
    CraftServer server;

    @BeforeEach
    void start() throws IOException {
        server = CraftServer.start(dir, "MajoritySleeps");
    }

    @Test
    void startWritesTheDefaultConfig() throws IOException {
        String config = new String(Files.readAllBytes(new File(dir, "plugins/MajoritySleeps/config.yml").toPath()));
        assertTrue(config.startsWith("# Percentage must be between 0 and 100"));
        assertTrue(config.contains("percentage: 66\nmessage-enter: true\nmessage-exit: true"));
    }

    @Test
    void enoughSleepersSkipTheNight() {
        String out = server.run("join alice", "join bob", "join carol", "time 14000", "sleep alice", "sleep bob");
        for (String player : new String[] {"alice", "bob", "carol"}) {
            // 66 percent of 3 players is 1.98, rounded up to 2, which the two sleepers reach.
            assertTrue(out.contains("[to " + player + "] alice is now sleeping. (1/3) 2 players required."));
            assertTrue(out.contains("[to " + player + "] bob is now sleeping. (2/3) 2 players required."));
        }
        // The skip comes 100 ticks after the second player sleeps, not on tick 99.
        assertFalse(server.run("tick 99").contains("world time set to 0"));
        assertTrue(server.run("tick").contains("world time set to 0"));
        // Time runs on normally from 0 afterwards.
        assertTrue(server.run("tick 100", "time").endsWith("time 100\n"));
    }

    @Test
    void tooFewSleepersLeaveTheNight() {
        server.run("join alice", "join bob", "join carol", "time 14000", "sleep alice");
        // One sleeper out of three is not enough, so time just advances.
        assertTrue(server.run("tick 200", "time").endsWith("time 14200\n"));
    }

    @Test
    void leavingTheBedStopsTheTimer() {
        String out = server.run("join alice", "join bob", "time 14000", "sleep alice", "tick 50", "wake alice");
        assertTrue(out.contains("[to bob] alice has left their bed. (0/2) 2 players required."));
        // Two players need two sleepers. The first player left the bed, so a second player
        // sleeping alone must not trigger the skip.
        assertFalse(server.run("sleep bob", "tick 200").contains("world time set to 0"));
    }

    @Test
    void leavingTheBedJustAfterTheNightStopsTheTimerToo() {
        String out = server.run("join alice", "join bob", "time 23400", "sleep alice", "tick 60", "wake alice");
        // Waking after 60 ticks from time 23400 is expected to announce nothing.
        assertFalse(out.contains("has left their bed"));
        server.run("tick 100", "time 14000");
        // The first player must no longer count as sleeping. Otherwise the second player's sleep
        // would make two of two.
        assertFalse(server.run("sleep bob", "tick 200").contains("world time set to 0"));
    }

    @Test
    void leavingTheBedByDaySaysNothing() {
        String out = server.run("join alice", "time 1000", "sleep alice", "wake alice");
        assertFalse(out.contains("has left their bed"));
    }

    @Test
    void requiredPlayersRoundUp() {
        String out = server.run("join a", "join b", "join c", "join d", "sleep a");
        // 4 × 0.66 = 2.64, rounded up to 3.
        assertTrue(out.contains("[to a] a is now sleeping. (1/4) 3 players required."));
    }
}
