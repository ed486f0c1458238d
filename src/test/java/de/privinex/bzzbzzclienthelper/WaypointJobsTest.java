/*
 * Exercises waypoints end to end: files read at launch and saved after changes, the N key, the
 * manager screen with paging, filters, edit, share and import, death markers, and beacon and
 * particle beams. Waypoint files are written first and the mod is relaunched so it loads them.
 * Results are checked through chat, the clipboard, rendered text and the saved waypoints.json.
 */
package de.privinex.bzzbzzclienthelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.blaze3d.platform.InputConstants;

import de.privinex.bzzbzzclienthelper.ui.WaypointEditScreen;
import de.privinex.bzzbzzclienthelper.ui.WaypointScreen;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.Host;

class WaypointJobsTest extends HostTestBase {
    /**
     * Builds one JSON entry in the singleplayer overworld at y 64, z 0; the name goes in
     * unescaped, so it must hold no quotes.
     */
    private static String wp(String name, double x, String category, boolean visible, boolean beacon) {
        return "{\"name\":\"" + name + "\",\"worldKey\":\"singleplayer:local\",\"dimension\":\"minecraft:overworld\",\"x\":" + x
                + ",\"y\":64,\"z\":0,\"category\":\"" + category + "\",\"visible\":" + visible + ",\"beaconEnabled\":" + beacon + "}";
    }

    /**
     * Relaunching is what makes the mod read the new file.
     */
    private void loadWaypoints(String... entries) throws Exception {
        writeModFile("waypoints.json", "{\"waypoints\":[" + String.join(",", entries) + "]}");
        relaunch();
    }

    private void openManager() {
        host.pressKey(InputConstants.KEY_M);
        host.tick(1);
    }

    @Test
    void startWritesDefaultsAndKeepsThemForMissingKeys() throws Exception {
        assertTrue(Files.exists(modFile("config.json")));
        assertTrue(Files.exists(modFile("waypoints.json")));

        writeModFile("config.json", "{\"maxWaypointBeacons\": 2}");
        loadWaypoints("{\"name\":\"Alt\",\"worldKey\":\"singleplayer:local\",\"dimension\":\"minecraft:overworld\",\"x\":5,\"y\":64,\"z\":5}");
        assertEquals(2, config().maxWaypointBeacons);
        assertTrue(config().showHud);

        // The entry lacked id and visible: it is shown, and Del finds it by its fresh id.
        openManager();
        assertTrue(frameText().contains("Alt [Custom]  X:5 Y:64 Z:5  6m"));
        assertEquals(1, host.buttons("On").size());
        host.pressButton("Del");
        assertEquals(0, savedWaypoints().size());

        // A broken waypoints.json is kept aside before the next save replaces it.
        loadWaypoints("{\"name\":");
        host.pressKey(InputConstants.KEY_N);
        host.tick(1);
        assertEquals("{\"waypoints\":[{\"name\":]}", Files.readString(modFile("waypoints.json.broken")));
        assertEquals(1, savedWaypoints().size());
    }

    @Test
    void keyNSavesTheCurrentPosition() throws Exception {
        player.setPos(12.7D, 70.0D, -3.2D);
        host.pressKey(InputConstants.KEY_N);
        host.tick(1);

        assertEquals("Waypoint gespeichert: WP 1 X:12 Y:70 Z:-4", lastChat());
        assertEquals("WP 1", savedWaypoints().get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    void managerListsNearestFirstSevenAPageAndFilters() throws Exception {
        loadWaypoints(wp("W80", 80, "Mine", true, true), wp("W10", 10, "Base", true, true), wp("W70", 70, "Mine", true, true),
                wp("W20", 20, "Mine", true, true), wp("W60", 60, "Mine", true, true), wp("W30", 30, "Base", true, true),
                wp("W50", 50, "Mine", true, true), wp("W40", 40, "Mine", true, true));
        openManager();
        String page1 = frameText();
        assertTrue(page1.indexOf("W10 [Base]") < page1.indexOf("W20 [Mine]"));
        assertTrue(page1.contains("W70 [Mine]") && !page1.contains("W80 [Mine]") && page1.contains("Page 1 / 2"));
        assertEquals(7, host.buttons("Edit").size());

        host.pressButton("Next >");
        assertTrue(frameText().contains("W80 [Mine]  X:80 Y:64 Z:0  80m"));

        host.pressButton("Base");
        String base = frameText();
        assertTrue(base.contains("W10 [Base]") && base.contains("W30 [Base]") && !base.contains("W20 [Mine]") && base.contains("Filter: Base"));

        // The first row under the Base filter is W10, which is index 1 in the saved file, because
        // the file keeps load order and not list order.
        host.pressButton("On");
        assertTrue(frameText().contains("hidden"));
        assertFalse(savedWaypoints().get(1).getAsJsonObject().get("visible").getAsBoolean());

        // The chat reply says AUS while the button now says OFF.
        host.pressButton("Death Marker: ON");
        assertEquals("Death Marker: AUS", lastChat());
        assertEquals(1, host.buttons("Death Marker: OFF").size());
    }

    @Test
    void editScreenSavesNameAndCategoryAndCancelDropsANewWaypoint() throws Exception {
        openManager();
        host.pressButton("+ New Here");
        assertInstanceOf(WaypointEditScreen.class, host.minecraft.screen);
        host.type(" Nord");
        host.pressButton("Kategorie: Custom");
        host.pressButton("Save");
        assertInstanceOf(WaypointScreen.class, host.minecraft.screen);
        assertTrue(frameText().contains("WP 1 Nord [Base]"));

        host.pressButton("+ New Here");
        host.pressButton("Cancel");
        assertEquals(1, savedWaypoints().size());

        // Cancel on an existing waypoint keeps it as it was.
        host.pressButton("Edit");
        host.pressButton("Kategorie: Base");
        host.pressButton("Cancel");
        JsonArray saved = savedWaypoints();
        assertEquals(1, saved.size());
        assertEquals("Base", saved.get(0).getAsJsonObject().get("category").getAsString());
    }

    @Test
    void shareSendsChatThatComesBackToTheClipboardAndImportAddsIt() throws Exception {
        player.setPos(10.25D, 64.0D, -7.5D);
        host.pressKey(InputConstants.KEY_N);
        host.tick(1);
        openManager();
        host.pressButton("Share");

        String shared = "[BZZ-WP] WP 1 | minecraft:overworld | X:10.25 Y:64 Z:-7.5";
        assertTrue(host.chatLog().contains("<Bzz> " + shared));
        assertEquals(shared, host.minecraft.keyboardHandler.getClipboard());
        assertTrue(lastChat().startsWith("BZZ-Waypoint im Chat erkannt"));

        host.receiveSystemMessage("Server: [BZZ-WP] Turm | minecraft:the_nether | X:100 Y:70 Z:-20");
        host.pressButton("Import");
        assertEquals("Waypoint importiert: Turm X:100 Y:70 Z:-20", lastChat());
        assertEquals("minecraft:the_nether", savedWaypoints().get(1).getAsJsonObject().get("dimension").getAsString());

        host.pressButton("Copy Near");
        assertEquals(shared, host.minecraft.keyboardHandler.getClipboard());
    }

    @Test
    void importRejectsTextWithoutAValidWaypoint() {
        openManager();
        // Three inputs are rejected: one with no tag, one with a number holding two points, and
        // one with a lowercase tag, so the tag is case-sensitive.
        for (String clipboard : new String[] {"hallo", "[BZZ-WP] A | minecraft:overworld | X:1.2.3 Y:1 Z:1", "[bzz-wp] A | b | X:1 Y:1 Z:1"}) {
            host.minecraft.keyboardHandler.setClipboard(clipboard);
            host.pressButton("Import");
            assertEquals("Kein gültiger BZZ-Waypoint in der Zwischenablage.", lastChat());
        }
    }

    @Test
    void aNameHoldingABarSurvivesShareAndImport() throws Exception {
        // A bar inside the name must not shift the fields, so the imported copy keeps the name
        // Base|Nord and the overworld dimension.
        loadWaypoints(wp("Base|Nord", 3, "Base", true, true));
        openManager();
        host.pressButton("Share");
        host.pressButton("Import");

        assertEquals("Waypoint importiert: Base|Nord X:3 Y:64 Z:0", lastChat());
        assertEquals("minecraft:overworld", savedWaypoints().get(1).getAsJsonObject().get("dimension").getAsString());
    }

    /**
     * One tick alive, two ticks at health 0, then health 20 and one more tick, so each call gives
     * one death followed by life.
     */
    private void die() {
        host.tick(1);
        player.setHealth(0.0F);
        host.tick(2);
        player.setHealth(20.0F);
        host.tick(1);
    }

    private long deathMarkers() throws Exception {
        long count = 0;
        for (JsonElement e : savedWaypoints()) {
            if (e.getAsJsonObject().get("deathMarker").getAsBoolean()) count++;
        }
        return count;
    }

    @Test
    void deathMarkersReplaceOrKeepHistoryUpToTheLimit() throws Exception {
        player.setPos(10.0D, 64.0D, 0.0D);
        die();
        assertEquals("Death Point gespeichert: X:10 Y:64 Z:0", lastChat());
        die();
        assertEquals(1, deathMarkers());

        config().deathMarkerKeepHistory = true;
        config().deathMarkerMaxHistory = 2;
        die();
        die();
        assertEquals(2, deathMarkers());

        config().deathMarkerEnabled = false;
        die();
        assertEquals(2, deathMarkers());

        openManager();
        host.pressButton("Clear Death Points");
        assertEquals("2 Death Marker geloescht.", lastChat());
        assertEquals(0, deathMarkers());
    }

    @Test
    void beaconBeamsForNearVisibleBeamWaypointsNearestFirst() throws Exception {
        // Far is 300 blocks away, Hidden is not visible and NoBeam has its beam off, so only B10
        // and B20 get beams. Beam x is the block's centre: x -10.2 is block -11, giving -10.5, and
        // x 20.7 gives 20.5.
        loadWaypoints(wp("Far", 300, "Base", true, true), wp("B20", 20.7, "Base", true, true), wp("Hidden", 5, "Base", false, true),
                wp("NoBeam", 6, "Base", true, false), wp("B10", -10.2, "Base", true, true));
        host.frame();
        assertEquals(2, host.beams.size());
        Host.Beam nearest = host.beams.get(0);
        assertEquals(-10.5D, nearest.x(), 1e-6);
        assertEquals(20.5D, host.beams.get(1).x(), 1e-6);
        assertEquals(0xFF4DA6FF, nearest.color());
        assertEquals(256, nearest.height());

        config().maxWaypointBeacons = 1;
        host.frame();
        assertEquals(1, host.beams.size());

        config().showWaypointVanillaBeaconBeams = false;
        host.frame();
        assertTrue(host.beams.isEmpty());
    }

    @Test
    void particleBeamsOnlyWithTheOldBeamToggle() throws Exception {
        // With particle beams off, ten ticks emit nothing. Once they are on, five ticks emit 16
        // end_rod particles, the first at the centre of block x 10, z 0, at y 64.
        loadWaypoints(wp("B10", 10, "Base", true, true));
        host.tick(10);
        assertTrue(Host.PARTICLES.isEmpty());

        config().showWaypointParticleBeams = true;
        host.tick(5);
        assertEquals(16, Host.PARTICLES.size());
        assertEquals("minecraft:end_rod 10.5 64.0 0.5", Host.PARTICLES.get(0));
    }

    @Test
    void closeReturnsToTheGame() {
        openManager();
        host.pressButton("Close");
        assertNull(host.minecraft.screen);
    }
}
