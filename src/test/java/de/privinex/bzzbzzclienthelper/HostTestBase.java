/*
 * Launches the mod into a singleplayer world over a temporary config folder before each test, and
 * offers helpers for the mod's JSON files, the chat log and rendered text; writing a file and then
 * calling relaunch makes the next launch read it.
 */
package de.privinex.bzzbzzclienthelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/**
 * Each test starts a fresh stand-in host over a temporary config dir, launches the mod from
 * fabric.mod.json and joins a singleplayer world.
 */
abstract class HostTestBase {
    @TempDir
    Path configDir;
    Host host;
    LocalPlayer player;

    @BeforeEach
    void launch() throws Exception {
        relaunch();
    }

    /**
     * Keeps configDir, so files written before this call survive it; host and player are replaced,
     * so references taken earlier go stale.
     */
    void relaunch() throws Exception {
        host = Host.launch(configDir);
        player = host.joinSingleplayer();
    }

    BzzConfig config() {
        return BzzBzzClientHelperClient.CONFIG;
    }

    Path modFile(String name) {
        return configDir.resolve("bzzbzzclienthelper").resolve(name);
    }

    void writeModFile(String name, String json) throws Exception {
        Files.createDirectories(modFile(name).getParent());
        Files.writeString(modFile(name), json, StandardCharsets.UTF_8);
    }

    JsonArray savedWaypoints() throws Exception {
        return JsonParser.parseString(Files.readString(modFile("waypoints.json"))).getAsJsonObject().getAsJsonArray("waypoints");
    }

    /**
     * With an empty log the index is -1 and get throws.
     */
    String lastChat() {
        return host.chatLog().get(host.chatLog().size() - 1);
    }

    /**
     * Renders first, so the text reflects settings changed since the last frame.
     */
    String frameText() {
        host.frame();
        return String.join("\n", host.texts);
    }
}
