/*
 * Holds every waypoint in one WaypointStore and persists it as pretty-printed JSON in
 * waypoints.json inside the config folder. Each mutating method changes the shared list and then
 * rewrites the whole file through save. Queries filter by the world key and dimension strings
 * computed here, so waypoints from other servers or dimensions stay stored but hidden. The class
 * also builds death markers, trims their history, and shares waypoints through chat or the
 * clipboard, parsing incoming text with WaypointParser. load is meant to run before edits, because
 * a successful load replaces the in-memory list.
 */
package de.privinex.bzzbzzclienthelper.waypoint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.privinex.bzzbzzclienthelper.BzzBzzClientHelperClient;
import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class WaypointManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final BzzConfig config;
    /**
     * This is the single list that every method reads and mutates.
     */
    private final WaypointStore store = new WaypointStore();

    public WaypointManager(BzzConfig config) {
        this.config = config;
    }

    public List<Waypoint> all() {
        // all returns the live list itself. Changes made through it reach disk only on the next
        // save.
        return store.waypoints;
    }

    /**
     * Hidden waypoints are included here. The result is a new list, so removing from it leaves the
     * store untouched.
     */
    public List<Waypoint> currentWorldAll(Minecraft client) {
        String worldKey = worldKey(client);
        String dim = dimension(client);
        List<Waypoint> result = new ArrayList<>();
        for (Waypoint wp : store.waypoints) {
            if (!wp.worldKey.equals(worldKey)) continue;
            if (!wp.dimension.equals(dim)) continue;
            result.add(wp);
        }
        return result;
    }

    public List<Waypoint> currentWorldVisible(Minecraft client) {
        String worldKey = worldKey(client);
        String dim = dimension(client);
        List<Waypoint> result = new ArrayList<>();
        for (Waypoint wp : store.waypoints) {
            if (!wp.visible) continue;
            if (!wp.worldKey.equals(worldKey)) continue;
            if (!wp.dimension.equals(dim)) continue;
            result.add(wp);
        }
        return result;
    }

    public Waypoint createAtCurrentPosition(Minecraft client, String customName) {
        LocalPlayer player = client == null ? null : client.player;
        if (player == null) return null;

        String name = customName;
        if (name == null || name.isBlank()) {
            // The default number counts all stored waypoints from every world: with 4 stored, the
            // name is "WP 5". Names can repeat after deletions.
            name = "WP " + (store.waypoints.size() + 1);
        }

        Waypoint wp = new Waypoint(
                name,
                worldKey(client),
                dimension(client),
                player.getX(),
                player.getY(),
                player.getZ()
        );

        store.waypoints.add(wp);
        save();
        return wp;
    }

    public boolean deathMarkerEnabled() {
        return config.deathMarkerEnabled;
    }

    public void toggleDeathMarkers(Minecraft client) {
        config.deathMarkerEnabled = !config.deathMarkerEnabled;
        config.save();
        BzzBzzClientHelperClient.sendLocalMessage(client, "Death Marker: " + (config.deathMarkerEnabled ? "AN" : "AUS"));
    }

    /**
     * Returns null when death markers are disabled or there is no world. The returned waypoint is
     * marked and saved before it comes back.
     */
    public Waypoint createDeathMarker(Minecraft client, double x, double y, double z) {
        if (!config.deathMarkerEnabled) return null;
        if (client == null || client.player == null || client.level == null) return null;

        String currentWorld = worldKey(client);
        String currentDim = dimension(client);

        // With history off, earlier death markers of this world and dimension are removed first,
        // so exactly one remains.
        if (!config.deathMarkerKeepHistory) {
            store.waypoints.removeIf(wp -> wp.deathMarker
                    && currentWorld.equals(wp.worldKey)
                    && currentDim.equals(wp.dimension));
        }

        Waypoint wp = new Waypoint("☠ Death Point", currentWorld, currentDim, x, y, z);
        wp.color = config.deathMarkerColor;
        wp.visible = true;
        wp.beaconEnabled = config.deathMarkerBeaconEnabled;
        wp.deathMarker = true;
        wp.category = "Death";
        store.waypoints.add(wp);
        // Trimming runs after the add, so the new marker counts toward the limit.
        trimDeathMarkerHistory(currentWorld, currentDim);
        save();

        BzzBzzClientHelperClient.sendLocalMessage(client, "Death Point gespeichert: " + wp.shortPos());
        return wp;
    }

    public int clearDeathMarkers(Minecraft client) {
        String currentWorld = worldKey(client);
        String currentDim = dimension(client);
        int before = store.waypoints.size();
        store.waypoints.removeIf(wp -> wp.deathMarker
                && currentWorld.equals(wp.worldKey)
                && currentDim.equals(wp.dimension));
        // The number removed is taken from the size difference, since removeIf reports only a
        // boolean.
        int removed = before - store.waypoints.size();
        // Saving happens only on a real change, but the message is always sent, including "0".
        if (removed > 0) {
            save();
        }
        BzzBzzClientHelperClient.sendLocalMessage(client, removed + " Death Marker geloescht.");
        return removed;
    }

    private void trimDeathMarkerHistory(String currentWorld, String currentDim) {
        // The maximum is at least 1, so a setting of 0 or below still keeps the newest marker.
        // With a maximum of 3 and 5 markers, removeCount is 2, and the two with the smallest
        // createdAt are removed.
        int max = Math.max(1, config.deathMarkerMaxHistory);
        List<Waypoint> deaths = store.waypoints.stream()
                .filter(wp -> wp.deathMarker
                        && currentWorld.equals(wp.worldKey)
                        && currentDim.equals(wp.dimension))
                .sorted(Comparator.comparingLong(wp -> wp.createdAt))
                .toList();

        int removeCount = deaths.size() - max;
        if (removeCount <= 0) return;

        for (int i = 0; i < removeCount; i++) {
            Waypoint old = deaths.get(i);
            // Removal matches by id across the whole store, not just the filtered death list.
            store.waypoints.removeIf(wp -> wp.id != null && wp.id.equals(old.id));
        }
    }

    public void addCurrentPosition(Minecraft client, String customName) {
        Waypoint wp = createAtCurrentPosition(client, customName);
        if (wp != null) {
            BzzBzzClientHelperClient.sendLocalMessage(client, "Waypoint gespeichert: " + wp.name + " " + wp.shortPos());
        }
    }

    /**
     * A waypoint with a matching id replaces the old one at the same index, keeping list order.
     * Otherwise it is appended.
     */
    public void addOrUpdate(Waypoint wp) {
        if (wp == null) return;
        for (int i = 0; i < store.waypoints.size(); i++) {
            Waypoint current = store.waypoints.get(i);
            if (current.id != null && current.id.equals(wp.id)) {
                store.waypoints.set(i, wp);
                save();
                return;
            }
        }
        store.waypoints.add(wp);
        save();
    }

    public void toggleVisible(Waypoint wp) {
        if (wp == null) return;
        wp.visible = !wp.visible;
        save();
    }

    public void toggleBeacon(Waypoint wp) {
        if (wp == null) return;
        wp.beaconEnabled = !wp.beaconEnabled;
        save();
    }

    public void addImported(Minecraft client, Waypoint wp) {
        if (wp == null) return;
        // The parser always sets worldKey, but its dimension group can match an empty string. For
        // example, "[BZZ-WP] Base | | X:1 Y:2 Z:3" gets the current dimension here.
        if (wp.worldKey == null || wp.worldKey.isBlank()) {
            wp.worldKey = worldKey(client);
        }
        if (wp.dimension == null || wp.dimension.isBlank()) {
            wp.dimension = dimension(client);
        }
        store.waypoints.add(wp);
        save();
        BzzBzzClientHelperClient.sendLocalMessage(client, "Waypoint importiert: " + wp.name + " " + wp.shortPos());
    }

    public void delete(Waypoint wp) {
        if (wp == null) return;
        store.waypoints.removeIf(x -> x.id.equals(wp.id));
        save();
    }

    public Optional<Waypoint> nearest(Minecraft client) {
        LocalPlayer player = client == null ? null : client.player;
        if (player == null) return Optional.empty();

        // Only visible waypoints of this world and dimension are considered. The result is empty
        // when there are none or no player.
        return currentWorldVisible(client).stream()
                .min(Comparator.comparingDouble(wp -> distanceSq(player, wp)));
    }

    public void shareWaypoint(Minecraft client, Waypoint wp) {
        if (wp == null) {
            BzzBzzClientHelperClient.sendLocalMessage(client, "Kein Waypoint ausgewaehlt.");
            return;
        }
        sendChat(client, wp.toShareString());
    }

    public void shareNearest(Minecraft client) {
        Optional<Waypoint> opt = nearest(client);
        if (opt.isEmpty()) {
            BzzBzzClientHelperClient.sendLocalMessage(client, "Kein Waypoint in dieser Welt/Dimension gefunden.");
            return;
        }
        shareWaypoint(client, opt.get());
    }

    public void copyNearestToClipboard(Minecraft client) {
        Optional<Waypoint> opt = nearest(client);
        if (opt.isEmpty()) {
            BzzBzzClientHelperClient.sendLocalMessage(client, "Kein Waypoint in dieser Welt/Dimension gefunden.");
            return;
        }
        client.keyboardHandler.setClipboard(opt.get().toShareString());
        BzzBzzClientHelperClient.sendLocalMessage(client, "Waypoint in Zwischenablage kopiert.");
    }

    public void importFromClipboard(Minecraft client) {
        String text = client.keyboardHandler.getClipboard();
        WaypointParser.tryParseSharedWaypoint(text, worldKey(client))
                .ifPresentOrElse(wp -> addImported(client, wp),
                        () -> BzzBzzClientHelperClient.sendLocalMessage(client, "Kein gültiger BZZ-Waypoint in der Zwischenablage."));
    }

    /**
     * Squared 3D distance including height: dx 3, dy 0, dz 4 gives 25.
     */
    public static double distanceSq(LocalPlayer player, Waypoint wp) {
        double dx = player.getX() - wp.x;
        double dy = player.getY() - wp.y;
        double dz = player.getZ() - wp.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Any failure, or a missing level, maps to "unknown".
     */
    public static String dimension(Minecraft client) {
        try {
            if (client == null || client.level == null) return "unknown";
            return client.level.dimension().identifier().toString();
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    /**
     * Multiplayer keys use the server address, so each server keeps separate waypoints. Every
     * singleplayer world shares one key. Without a server or level, and on any throwable, the key
     * is "unknown".
     */
    public static String worldKey(Minecraft client) {
        try {
            if (client == null) return "unknown";
            if (client.getCurrentServer() != null) {
                return "server:" + client.getCurrentServer().ip;
            }
            if (client.level == null) return "unknown";
            return "singleplayer:local";
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    private static void sendChat(Minecraft client, String text) {
        try {
            if (client == null || client.player == null) return;
            client.player.connection.sendChat(text);
        } catch (Throwable ignored) {
            // If sending throws, the text still reaches the user through the clipboard.
            BzzBzzClientHelperClient.sendLocalMessage(client, "Chat-Share konnte nicht gesendet werden. In Zwischenablage kopiert.");
            if (client != null) {
                client.keyboardHandler.setClipboard(text);
            }
        }
    }

    public void load() {
        try {
            Path path = path();
            Files.createDirectories(path.getParent());
            // When there is no file yet, an empty store is written at once.
            if (!Files.exists(path)) {
                save();
                return;
            }
            String json = Files.readString(path, StandardCharsets.UTF_8);
            WaypointStore loaded = GSON.fromJson(json, WaypointStore.class);
            // Clearing happens only after fromJson returns, so unreadable JSON leaves the current
            // list as it was.
            store.waypoints.clear();
            if (loaded != null && loaded.waypoints != null) {
                store.waypoints.addAll(loaded.waypoints);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The next save replaces the file, so a broken one is first kept as waypoints.json.broken.
            try {
                // Overwrites any earlier broken copy. A failed copy is silently ignored.
                Files.copy(path(), path().resolveSibling("waypoints.json.broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
        }
    }

    public void save() {
        try {
            Path path = path();
            Files.createDirectories(path.getParent());
            // The whole file is rewritten each time. On an IOException the trace is printed and
            // the in-memory list is kept.
            Files.writeString(path, GSON.toJson(store), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static Path path() {
        return BzzConfig.folder().resolve("waypoints.json");
    }
}
