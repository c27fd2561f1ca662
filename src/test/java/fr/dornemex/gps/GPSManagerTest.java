/*
 * Tests the plug-in's timed checks by advancing the test server by ticks: arrival, the single
 * milestone, the action-bar distance, following a moving player, state kept across a restart, and
 * config values out of range.
 */
package fr.dornemex.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GPSManagerTest {
    /**
     * The default line in config.yml; tests replace it with the false form to turn the action bar
     * off.
     */
    private static final String NO_HUD = "SHOW_DISTANCE_HUD: true";

    @TempDir
    Path dir;

    @Test
    void arrivalWithinTheRadiusClearsTheTarget() throws Exception {
        Console.config(dir, NO_HUD, "SHOW_DISTANCE_HUD: false");
        Console c = new Console(dir);
        c.type("join alice", "alice /gps 100 64 0", "move alice 96 64 0");
        // Alice stands 4 blocks short, outside the arrival radius; 40 ticks is the default
        // 2-second arrival interval.
        assertFalse(c.type("tick 40").contains("reached"));
        // At 2.5 blocks she arrives: the sound plays, the message is sent and the compass goes
        // back to 0 64 0, after which a further check prints nothing.
        assertEquals("[alice sound] ENTITY_PLAYER_LEVELUP\n[alice] [GPS] You have reached X:100 Y:64 Z:0.\n"
                + "[alice inv] compass target: world 0 64 0\n", c.type("move alice 97.5 64 0", "tick 40", "inv alice"));
        assertEquals("", c.type("tick 40"));
    }

    @Test
    void milestoneOnceAtTheFactorOfTheFirstDistance() throws Exception {
        Console.config(dir, NO_HUD, "SHOW_DISTANCE_HUD: false");
        Console c = new Console(dir);
        c.type("join alice", "alice /gps 100 64 0", "move alice 49 64 0");
        assertEquals("", c.type("tick 40"));
        // The first distance is taken when the target is set, 100 from 0 64 0, so the factor gives
        // 50. At 51 left nothing is said, at 50 left Half-way is sent, and at 20 left it stays
        // silent.
        assertEquals("[alice] [GPS] Half-way: 50 blocks left to X:100 Y:64 Z:0.\n", c.type("move alice 50 64 0", "tick 40"));
        assertEquals("", c.type("move alice 80 64 0", "tick 40"));
    }

    @Test
    void hudShowsTheDistanceInItsColourWhenItChanges() throws Exception {
        Console.config(dir, "CHECK_ARRIVAL_INTERVAL: 2", "CHECK_ARRIVAL_INTERVAL: 600");
        Console c = new Console(dir);
        c.type("join alice", "alice /gps 0 64 100");
        // With arrivals checked only every 600 seconds, each 20 ticks shows just the action bar.
        // The distance is rounded, so 99.6 after the 0.4 move still reads 100 and nothing is sent.
        assertEquals("[alice action bar] §f§aGPS 100 blocks §7to §fX:0 Y:64 Z:100 §7(0 64 100)\n", c.coloured("tick 20"));
        assertEquals("", c.coloured("move alice 0 64 0.4", "tick 20"));
        assertTrue(c.coloured("move alice 0 64 80", "tick 20").contains("§eGPS 20 blocks"));
        assertTrue(c.coloured("move alice 0 64 96", "tick 20").contains("§6GPS 4 blocks"));
        assertTrue(c.coloured("move alice 0 64 98", "tick 20").contains("§cGPS 2 blocks"));
        assertEquals("", c.coloured("move alice 0 64 0 0 world_nether", "tick 20"));
    }

    @Test
    void followTracksThePlayerUntilReachedOrGone() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "join bob", "move bob 50 64 0", "alice /gps follow bob", "move bob 60 64 10");
        String out = c.type("tick 40", "inv alice");
        // From alice at 0 64 0 to bob at 60 64 10 is √3700 ≈ 60.8, shown as 61, so the follow uses
        // bob's new position.
        assertTrue(out.contains("[alice action bar] FOLLOW 61 blocks to bob (60 64 10)"), out);
        assertTrue(out.contains("[alice inv] compass target: world 60 64 10"), out);
        // At 59 64 9 she is √2 ≈ 1.4 away, which counts as reaching bob.
        assertTrue(c.type("move alice 59 64 9", "tick 40").contains("[alice] [GPS] You have reached bob.\n"));
        c.type("alice /gps follow bob");
        assertEquals("[alice] [GPS] The player you followed has left. Target cleared.\n[alice inv] compass target: world 0 64 0\n",
                c.type("quit bob", "inv alice"));
    }

    @Test
    void targetsAndWaypointsComeBackAfterARestart() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "join bob", "alice /gps add home", "move alice 5 60 5", "alice /gps add mine",
                "alice /gps 100 64 0", "bob /gps follow alice");
        c.server.disable();
        Console again = new Console(dir);
        // Alice's coordinate target and bob's follow make two targets; only alice has waypoints.
        assertTrue(again.enabled.contains("[gps] Loaded 2 target(s) and 1 waypoint set(s)."), again.enabled);
        assertEquals("[alice] [GPS] Your GPS compass is in slot 9.\n[alice inv] compass target: world 100 64 0\n"
                + "[alice inv] slot 9: COMPASS 000[GPS] X:100 Y:64 Z:0\n", again.type("join alice", "inv alice"));
        // Bob still follows alice and aims at where she now stands, 0 64 0 after rejoining.
        assertTrue(again.type("join bob", "inv bob").contains("compass target: world 0 64 0\n[bob inv] slot 9: COMPASS 000[GPS] alice"));
        // Numbering goes on from 002 after the restart.
        assertEquals("[alice] [GPS] Waypoints (2):\n[alice]  000 home — X:0 Y:64 Z:0\n[alice]  001 mine — X:5 Y:60 Z:5\n"
                + "[alice] [GPS] Waypoint 002 cave saved at X: 0 Y: 64 Z: 0.\n", again.type("alice /gps list", "alice /gps add cave"));
        again.type("quit alice");
        // Once alice quits, the new waypoint is found in gps-data.yml.
        assertTrue(Files.readString(dir.resolve("plugins/GPS/gps-data.yml")).contains("name: cave"));
    }

    @Test
    void optionsOutOfRangeAreReplaced() throws Exception {
        Console.config(dir, "CHECK_ARRIVAL_INTERVAL: 2", "CHECK_ARRIVAL_INTERVAL: 1.5", "HUD_TICK_INTERVAL: 1", "HUD_TICK_INTERVAL: 0",
                "MILESTONE_FACTOR: 0.5", "MILESTONE_FACTOR: 1.5", "COLOR_FAR: \"&a\"", "COLOR_FAR: gold", "COLOR_MID: \"&e\"", "COLOR_MID: purple");
        Console c = new Console(dir);
        // 1.5 is not whole, so the default 2 is used, and 0 is raised to 1, giving 40 and 20
        // ticks.
        assertTrue(c.enabled.contains("[WARNING] [GPS] [gps] CHECK_ARRIVAL_INTERVAL is not an integer (got 1.5), using default 2.\n"
                + "[WARNING] [GPS] [gps] HUD_TICK_INTERVAL must be >= 1, clamped to 1.\n"), c.enabled);
        assertTrue(c.enabled.contains("Arrival tick: 40 (2s).\n[INFO] [GPS] [gps] HUD tick: 20 (1s)."), c.enabled);
        c.type("join alice", "alice /gps 100 64 0");
        // With gold set, the far colour shows as §6.
        assertTrue(c.coloured("tick 20").contains("§6GPS 100 blocks"));
        assertFalse(c.type("move alice 40 64 0", "tick 20").contains("Half-way"));
        // With purple set, the mid colour shows as §f.
        assertTrue(c.coloured("move alice 80 64 0", "tick 20").contains("§fGPS 20 blocks"));
    }
}
