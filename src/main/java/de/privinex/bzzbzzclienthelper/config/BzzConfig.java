/*
 * Holds all mod settings in one mutable object that the rest of the mod reads directly on every
 * tick or frame. load turns config.json in the bzzbzzclienthelper folder of Fabric's config
 * directory into an instance, and save writes every current field back. Nothing here saves on its
 * own, so code that changes a field has to call save for the change to outlast a restart. Pretty
 * printing keeps the file readable and editable by hand.
 */
package de.privinex.bzzbzzclienthelper.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Every setting of the mod as a public field; Gson reads and writes the field names as JSON keys,
 * so a key missing from config.json keeps the default given here.
 */
public final class BzzConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Allgemein
    public boolean showHud = true;
    public boolean fullbrightEnabled = false;
    public boolean showFullbrightHud = true;

    // Waypoints
    public boolean showWaypointBeacons = true;
    public boolean showWaypointCompass = true;
    public boolean showCompassPlayers = false;
    public boolean showCompassPlayerNames = false;
    public boolean showWaypointVanillaBeaconBeams = true;
    public boolean showWaypointParticleBeams = false;
    public int maxWaypointBeacons = 8;
    public int waypointBeamMaxDistance = 256;
    public int waypointBeamHeight = 256;
    public float waypointVanillaBeaconRotationSpeed = 1.0F;
    public float waypointVanillaBeaconInnerScale = 0.2F;
    public float waypointVanillaBeaconOuterScale = 0.25F;
    public boolean deathMarkerEnabled = true;
    public boolean deathMarkerKeepHistory = false;
    public int deathMarkerMaxHistory = 5;
    public boolean deathMarkerBeaconEnabled = true;
    public int deathMarkerColor = 0xFFFF4040;

    // Sorter
    public boolean inventorySorterEnabled = true;
    public boolean showSorterButtons = true;
    public boolean sorterProtectHotbar = true;
    public boolean sorterMergeStacks = true;
    public boolean sorterFastInteractionManager = false;
    public boolean sorterOptimisticClientUpdate = false;
    public boolean sorterApplyPreviewBeforeSending = false;
    public boolean sorterInstantMode = false;
    public boolean sorterShowStatusMessages = true;
    public boolean sorterShowDebugClickCount = false;
    public int sorterClicksPerTick = 4;
    public int sorterClickDelayTicks = 0;
    public int sorterMaxInstantClicks = 64;
    public int sorterFastClicksPerPulse = 8;
    public int sorterFastIntervalMs = 10;

    // Suche
    public boolean containerSearchEnabled = true;
    public boolean containerSearchMatchIds = true;
    public boolean containerSearchDimNonMatches = false;
    public int containerSearchHighlightColor = 0xFF4DFF4D;

    // Building
    public boolean accurateBlockPlacementEnabled = true;
    public boolean autoReplaceBlocksEnabled = true;
    public boolean accurateBlockPlacementAutoReplace = true;
    public int accurateBlockPlacementHoldTicksBeforeAssist = 4;
    public int accurateBlockPlacementStableTargetTicks = 3;
    public int accurateBlockPlacementCooldownTicks = 4;
    public int accurateBlockPlacementVanillaGraceTicks = 4;

    // Inspector
    public boolean showInspectorHud = true;
    public boolean inspectorShowBlockInfo = true;
    public boolean inspectorShowEntityInfo = true;
    public boolean inspectorShowTechnicalIds = false;
    public boolean lightLevelHelperEnabled = true;
    public int inspectorMaxDistance = 32;
    public int inspectorMaxLines = 12;

    // Warnings
    public boolean durabilityWarningEnabled = true;
    public boolean durabilityWarningIncludeMainHand = true;
    public boolean durabilityWarningIncludeOffHand = true;
    public boolean durabilityWarningIncludeArmor = true;
    public boolean lightLevelHudWarning = false;

    // Locked Slots
    public boolean[] lockedHotbarSlots = new boolean[9];

    /**
     * Guards against a config file that gives lockedHotbarSlots as null or as a shorter array: a
     * null array or an index outside it counts as unlocked. Example: with an array of length 3,
     * slot 5 gives false instead of throwing.
     */
    public boolean isHotbarSlotLocked(int slot) {
        return lockedHotbarSlots != null && slot >= 0 && slot < lockedHotbarSlots.length && lockedHotbarSlots[slot];
    }

    /**
     * Resolved again on each call; load and save both go through it, so they always point at the
     * same file.
     */
    public static Path folder() {
        return FabricLoader.getInstance().getConfigDir().resolve("bzzbzzclienthelper");
    }

    /**
     * A missing file gives the defaults and is written at once; a broken file also gives the
     * defaults but stays as it is until the next save.
     */
    public static BzzConfig load() {
        Path path = folder().resolve("config.json");
        if (!Files.exists(path)) {
            BzzConfig config = new BzzConfig();
            config.save();
            return config;
        }
        try {
            // Keys in the file that match no field are skipped by Gson rather than failing the
            // load.
            BzzConfig config = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), BzzConfig.class);
            // fromJson returns null for an empty file, which then falls through to a fresh default
            // config.
            if (config != null) return config;
        } catch (Exception ex) {
            // Any read or parse error is only printed, so the caller still gets a usable config.
            ex.printStackTrace();
        }
        return new BzzConfig();
    }

    public void save() {
        try {
            Path path = folder().resolve("config.json");
            // createDirectories does nothing when the folder already exists, so the same code
            // serves the first start and every later save.
            Files.createDirectories(path.getParent());
            // Writes the whole object, so any key a user deleted from the file comes back with its
            // current value.
            Files.writeString(path, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // A failed write is only printed; the settings in memory stay as they are and the old
            // file is left for the next attempt.
            ex.printStackTrace();
        }
    }
}
