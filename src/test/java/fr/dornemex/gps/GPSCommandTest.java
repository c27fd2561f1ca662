/*
 * Drives the command through Console line by line and compares what players, the console and
 * inventories print. Each test starts its own server on its own empty folder. A test that needs
 * other settings rewrites config.yml before the server starts or before an admin reload.
 */
package fr.dornemex.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GPSCommandTest {
    /**
     * The slot number that follows is one above the inventory index the test server prints from,
     * so index 8 reads as slot 9.
     */
    private static final String GIVEN = "[alice] [GPS] Your GPS compass is in slot ";
    private static final String NO_PERMISSION = "[GPS] You do not have permission to do that.";

    @TempDir
    Path dir;

    @Test
    void positionFacingAndHelp() throws Exception {
        Console c = new Console(dir);
        assertTrue(c.enabled.contains("[gps] v3.1 loaded."));
        // Facing is read from yaw: 90 is expected as West, 0 as South, 180 as North and 270 as
        // East. Coordinates are floored, so 70.5 and -4.2 show as 70 and -5, and /ou reaches the
        // same command.
        String out = c.type("join alice", "move alice 10 70.5 -4.2 90", "alice /gps", "move alice 10 70 -5 0", "alice /gps",
                "move alice 10 70 -5 180", "alice /gps", "move alice 10 70 -5 270", "alice /gps", "alice /ou help");
        assertTrue(out.contains("[alice] [GPS] You are at X: 10 Y: 70 Z: -5, facing West. Type /gps tell to show it to everyone."), out);
        assertTrue(out.contains("facing South.") && out.contains("facing North.") && out.contains("facing East."), out);
        assertTrue(out.contains("[alice] /gps follow <player> - follow a player"), out);
    }

    @Test
    void coordinatesSetTargetAndGiveCompass() throws Exception {
        Console c = new Console(dir);
        // The compass is handed out with the first target, and its slot line comes before the
        // confirmation; the next target reuses it with no slot line.
        assertEquals(GIVEN + "9.\n[alice] [GPS] Target set to X: 100 Y: 64 Z: -20.\n", c.type("join alice", "alice /gps 100 64 -20"));
        assertEquals("[alice] [GPS] Target set to X: 5 Y: 6 Z: 7.\n[alice inv] compass target: world 5 6 7\n"
                + "[alice inv] slot 9: COMPASS 000[GPS] X:5 Y:6 Z:7\n", c.type("alice /gps 5 6 7", "inv alice"));
        // Both 1.5 (not whole) and 30000001 (one past the limit) are refused and leave the compass
        // on 5 6 7.
        String invalid = "[alice] [GPS] Coordinates must be whole numbers no larger than 30000000 either way.\n";
        assertTrue(c.type("alice /gps 1.5 2 3", "alice /gps 30000001 2 3", "inv alice")
                .startsWith(invalid + invalid + "[alice inv] compass target: world 5 6 7\n"));
    }

    @Test
    void compassTakesAFreeSlotAndNeverReplacesAnItem() throws Exception {
        Console c = new Console(dir);
        c.type("join alice");
        Bukkit.getPlayerExact("alice").getInventory().setItem(8, new ItemStack(Material.COMPASS));
        Bukkit.getPlayerExact("alice").getInventory().setItem(0, new ItemStack(Material.COMPASS));
        // Indexes 8 and 0 hold plain compasses, which are not taken as the GPS compass, so the new
        // one goes to index 1, shown as slot 2.
        assertTrue(c.type("alice /gps 1 2 3").contains(GIVEN + "2."));
        c.type("alice /gps clear");
        ItemStack kept = new ItemStack(Material.COMPASS);
        // Fills all 36 main slots; the target must still be set, with no slot line, and the item
        // at index 8 must stay.
        for (int i = 0; i < 36; i++) Bukkit.getPlayerExact("alice").getInventory().setItem(i, i == 8 ? kept : new ItemStack(Material.COMPASS));
        assertEquals("[alice] [GPS] Target set to X: 1 Y: 2 Z: 3.\n", c.type("alice /gps 1 2 3"));
        assertEquals(kept, Bukkit.getPlayerExact("alice").getInventory().getItem(8));
    }

    @Test
    void clearRemovesCompassAndRestoresAim() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "alice /gps 100 64 0", "alice /gps 5 5 5");
        // Clearing points the compass back at world 0 64 0, not at either earlier target, and a
        // reset right after finds no target.
        assertEquals("[alice] [GPS] Target cleared.\n[alice inv] compass target: world 0 64 0\n", c.type("alice /gps clear", "inv alice"));
        assertEquals("[alice] [GPS] You have no target.\n", c.type("alice /gps reset"));
    }

    @Test
    void tellIsSeenByAllAndChatAimsAtItInTheSameWorld() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "join bob", "join carol world_nether", "move alice 12 70 -3");
        String out = c.type("alice /gps tell");
        // The told position reaches every online player, carol in the nether included, and alice
        // hears the chime.
        for (String who : new String[] {"alice", "bob", "carol"}) {
            assertTrue(out.contains("[" + who + "] ⚑ alice ⚑\n[" + who + "]  ├─ X: 12\n[" + who + "]  ├─ Y: 70\n[" + who + "]  └─ Z: -3"), out);
        }
        assertTrue(out.contains("[alice sound] BLOCK_NOTE_BLOCK_CHIME"), out);
        assertTrue(c.type("bob /gps chat", "inv bob").contains("[bob] [GPS] Target set to X: 12 Y: 70 Z: -3, shared by alice.\n"
                + "[bob inv] compass target: world 12 70 -3\n[bob inv] slot 9: COMPASS 000[GPS] chat:self (alice)"));
        // Shared coordinates are looked up by the asker's world, so carol in the nether finds none
        // from alice's tell in world.
        assertEquals("[carol] [GPS] No coordinates have been shared in your world yet.\n", c.type("carol /gps chat"));
    }

    @Test
    void waypointsAddListAndRemoveOnlyTheirOwn() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "join bob");
        assertEquals("[alice] [GPS] You have no waypoints yet: /gps add <name>.\n", c.type("alice /gps list"));
        // Indexes are three digits counted per player from 000, and the doubled and trailing
        // spaces do not end up in the name.
        assertEquals("[alice] [GPS] Waypoint 000 home saved at X: 0 Y: 64 Z: 0.\n", c.type("alice /gps add  home "));
        String invalid = "[alice] [GPS] A waypoint name is 1 to 32 letters, digits, spaces, _ or -.\n";
        // A name with ! or one of 33 characters is refused with the same message.
        assertEquals(invalid + invalid, c.type("alice /gps add bad!", "alice /gps add " + "x".repeat(33)));
        c.type("move alice 7 8 9", "alice /gps add Mine Entrance_2", "bob /gps add bob base");
        assertEquals("[alice] [GPS] Waypoints (2):\n[alice]  000 home — X:0 Y:64 Z:0\n[alice]  001 Mine Entrance_2 — X:7 Y:8 Z:9\n",
                c.type("alice /gps list"));
        // Indexes are kept per player: bob's only waypoint is 000, so 001 is not his, and removing
        // alice's 000 leaves her 001 unrenumbered.
        assertEquals("[alice] [GPS] You have no waypoint 002.\n[alice] [GPS] Waypoint 000 removed.\n[bob] [GPS] You have no waypoint 001.\n",
                c.type("alice /gps remove 002", "alice /gps remove 000", "bob /gps remove 001"));
        assertTrue(c.type("alice /gps list").contains("(1):\n[alice]  001 Mine"));
    }

    @Test
    void sharedWaypointIsAimedAtByChat() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "join bob", "move alice 40 60 30", "alice /gps add cave", "move alice 0 64 0");
        // Sharing sends the waypoint's position, 40 60 30, not where alice now stands, with the
        // waypoint name on an extra line.
        assertTrue(c.type("alice /gps share 000").contains("[bob] ⚑ alice ⚑\n[bob]  ├─ X: 40\n[bob]  ├─ Y: 60\n[bob]  └─ Z: 30\n[bob]  (/cave)"));
        assertTrue(c.type("bob /gps chat", "inv bob").contains("compass target: world 40 60 30\n[bob inv] slot 9: COMPASS 000[GPS] chat:cave (alice)"));
    }

    @Test
    void followAnOnlinePlayer() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "join bob", "move bob 30 64 0");
        assertEquals("[alice] [GPS] That player is not online.\n", c.type("alice /gps follow zed"));
        // The compass is aimed at bob's position when the follow starts.
        assertTrue(c.type("alice /gps follow bob", "inv alice").contains("[alice] [GPS] Now following bob.\n"
                + "[alice inv] compass target: world 30 64 0\n[alice inv] slot 9: COMPASS 000[GPS] bob"));
    }

    @Test
    void teleportNeedsPermissionAndTheSameWorld() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "move alice 40 60 30", "alice /gps add cave", "move alice 0 64 0");
        // tp needs operator rights here. After op, a waypoint in another world is refused, and
        // back in world the teleport lands on 40 60 30 with the move's yaw of 0, read as South.
        assertEquals("[alice] " + NO_PERMISSION + "\n", c.type("alice /gps tp 000"));
        c.type("op alice", "move alice 0 64 0 0 world_nether");
        assertEquals("[alice] [GPS] That waypoint is in another world.\n", c.type("alice /gps tp 000"));
        assertEquals("[alice] [GPS] Teleported to waypoint 000 cave.\n[alice] [GPS] You are at X: 40 Y: 60 Z: 30, facing South."
                + " Type /gps tell to show it to everyone.\n", c.type("move alice 0 64 0 0 world", "alice /gps tp 000", "alice /gps"));
    }

    @Test
    void goAimsAtAWaypointInTheSameWorldUnlessCrossWorldIsAllowed() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "move alice 40 60 30", "alice /gps add cave", "move alice 0 64 0 0 world_nether");
        // go is refused across worlds under the default config; in the same world it aims the
        // compass at the waypoint.
        assertEquals("[alice] [GPS] That waypoint is in another world.\n", c.type("alice /gps go 000"));
        assertTrue(c.type("move alice 1 64 1 0 world", "alice /gps go 000", "inv alice").contains(
                "[alice] [GPS] Target set to X: 40 Y: 60 Z: 30.\n[alice inv] compass target: world 40 60 30\n[alice inv] slot 9: COMPASS 000[GPS] cave"));

        // Reload needs op, and only after it does the new ALLOW_CROSS_WORLD value let go work from
        // the nether.
        Console.config(dir, "ALLOW_CROSS_WORLD: false", "ALLOW_CROSS_WORLD: true");
        c.type("op alice", "alice /gps admin reload", "move alice 0 64 0 0 world_nether");
        assertTrue(c.type("alice /gps go 000").contains("Target set to X: 40 Y: 60 Z: 30."));
    }

    @Test
    void adminReloadRereadsTheConfigAndRestartsTheTimer() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "join bob");
        assertEquals("[bob] " + NO_PERMISSION + "\n", c.type("bob /gps admin reload"));
        // Swaps the prefix for <Nav> and the arrival check from 2 to 5 seconds; the reload logs 5
        // × 20 = 100 ticks before confirming with the new prefix.
        Console.config(dir, "&8[&aGPS&8]", "<Nav>", "CHECK_ARRIVAL_INTERVAL: 2", "CHECK_ARRIVAL_INTERVAL: 5");
        assertEquals("[INFO] [GPS] [gps] Arrival tick: 100 (5s).\n[alice] <Nav> Configuration reloaded.\n",
                c.type("op alice", "alice /gps admin reload"));
        assertTrue(c.type("alice /gps").startsWith("[alice] <Nav> You are at"));
    }

    @Test
    void withoutUsePermissionsEverythingIsOpen() throws Exception {
        // Written before the server starts, so the setting is read at enable; bob is never made
        // op, yet he may teleport and reload.
        Console.config(dir, "USE_PERMISSIONS: true", "USE_PERMISSIONS: false");
        Console c = new Console(dir);
        c.type("join bob", "move bob 4 64 4", "bob /gps add spot", "move bob 0 64 0");
        assertEquals("[bob] [GPS] Teleported to waypoint 000 spot.\n", c.type("bob /gps tp 000"));
        assertEquals("[bob] [GPS] Configuration reloaded.\n", c.type("bob /gps admin reload").replaceAll("\\[INFO].*\n", ""));
    }

    @Test
    void consoleAndUnknownForms() throws Exception {
        Console c = new Console(dir);
        assertEquals("Only a player can use this command.\n", c.type("/gps"));
        String usage = "[alice] [GPS] Unknown form. Type /gps help.\n";
        // An unknown subcommand, two numbers instead of three, and add with no name all give the
        // usage reply.
        assertEquals(usage + usage + usage, c.type("join alice", "alice /gps foo", "alice /gps 1 2", "alice /ou add"));
    }

    @Test
    void tabCompletion() throws Exception {
        Console c = new Console(dir);
        c.type("join alice", "join bob", "join bill", "alice /gps add a", "alice /gps add b");
        // f matches only follow, tp lists alice's two indexes, follow b gives bob and bill in join
        // order, admin gives reload, and c keeps clear and chat in subcommand order.
        assertEquals("[alice tab] follow\n[alice tab] 000, 001\n[alice tab] bob, bill\n[alice tab] reload\n[alice tab] clear, chat\n",
                c.type("tab alice /gps f", "tab alice /gps tp ", "tab alice /gps follow b", "tab alice /ou admin ", "tab alice /gps c"));
    }
}
