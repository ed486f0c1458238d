/*
 * Checks the settings screen, the inspector and compass HUDs, fullbright, durability warnings and
 * the dark-area warning. Each test drives keys, buttons, ticks and frames, then matches chat
 * lines, the rendered text and the saved config.json. HUD checks change fields on the live config
 * and render again, so each assertion sees the current settings.
 */
package de.privinex.bzzbzzclienthelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import de.privinex.bzzbzzclienthelper.hud.VanillaLocatorBridge;

import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.waypoints.TrackedWaypoint;

import org.junit.jupiter.api.Test;

import standin.Host;

class SettingsAndHudTest extends HostTestBase {
    /**
     * Reads the file on disk, so assertions prove a value was saved and not just set in memory.
     */
    private JsonObject savedConfig() throws Exception {
        return JsonParser.parseString(Files.readString(modFile("config.json"))).getAsJsonObject();
    }

    @Test
    void settingsSaveEachToggleAtOnceAndDoneReturns() throws Exception {
        host.pressKey(InputConstants.KEY_O);
        host.tick(1);
        assertTrue(frameText().contains("Tab: Allgemein"));

        host.pressButton("[ ] Fullbright");
        assertTrue(savedConfig().get("fullbrightEnabled").getAsBoolean());
        assertEquals(1, host.buttons("[x] Fullbright").size());

        host.pressButton("Waypoints");
        host.pressButton("[ ] Compass Players");
        assertTrue(savedConfig().get("showCompassPlayerNames").getAsBoolean());

        host.pressButton("Locked Slots");
        // All nine slots fit on one page, so Next stays inactive.
        assertEquals(1, host.buttons("[ ] Lock Hotbar Slot 9").size());
        assertFalse(host.buttons("Next >").get(0).active);
        host.pressButton("[ ] Lock Hotbar Slot 3");
        // Slot 3 is index 2, because the saved array is zero-based.
        assertTrue(savedConfig().getAsJsonArray("lockedHotbarSlots").get(2).getAsBoolean());

        host.pressButton("Done");
        assertNull(host.minecraft.screen);
    }

    @Test
    void inspectorShowsTheTargetedBlock() {
        BlockPos pos = new BlockPos(0, 63, 3);
        host.minecraft.level.setBlock(pos, Host.STONE.defaultBlockState(), 3);
        host.minecraft.level.setLight(pos, 0);
        host.lookAtBlock(pos, Direction.UP);

        String hud = frameText();
        assertTrue(hud.contains("Stone\nPos: 0 / 63 / 3\nLight: 0   Hardness: 1.50\nMonster Spawn: Possible  (Light 0)"));

        // With technical ids on, the registry id replaces the display name.
        config().inspectorShowTechnicalIds = true;
        assertTrue(frameText().contains("minecraft:stone\nPos:"));

        config().showInspectorHud = false;
        assertFalse(frameText().contains("Pos: 0 / 63 / 3"));
    }

    @Test
    void inspectorShowsHorseAndVillagerDetails() {
        AbstractHorse horse = new AbstractHorse(new EntityType<>("horse"), host.minecraft.level) {
        };
        horse.setPos(2.0D, 64.0D, 2.0D);
        horse.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.225D);
        horse.getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(0.5D);
        horse.setTamed(true);
        host.minecraft.hitResult = new EntityHitResult(horse);
        String hud = frameText();
        assertTrue(hud.contains("Horse\nPos: 2 / 64 / 2\nHealth: 20 / 20\nArmor: 0\nAge: Adult\nTamed: Yes   Temper: 0"));
        assertTrue(hud.contains("Speed: 9.49 blocks/s\nJump Height: 1.62 blocks"));

        // Profession and type must print by the bare ids given here, farmer and plains.
        Villager villager = new Villager(new EntityType<>("villager"), host.minecraft.level,
                new VillagerData(Holder.direct(new VillagerType("plains")), Holder.direct(new VillagerProfession("farmer")), 2));
        villager.setPos(1.0D, 64.0D, 1.0D);
        host.minecraft.hitResult = new EntityHitResult(villager);
        hud = frameText();
        assertTrue(hud.contains("Profession: farmer\nType: plains   Level: 2"));
    }

    @Test
    void compassShowsWaypointsAndLocatorPlayersByName() {
        // The waypoint is saved at x 50.5 and the player then steps back to x 0.5, so the compass
        // shows 50m.
        player.setPos(50.5D, 64.0D, 0.5D);
        host.pressKey(InputConstants.KEY_N);
        host.tick(1);
        player.setPos(0.5D, 64.0D, 0.5D);
        assertTrue(frameText().contains("WP 1 50m"));

        UUID alex = UUID.randomUUID();
        host.minecraft.level.players().add(new RemotePlayer(host.minecraft.level, new GameProfile(alex, "Alex")));
        player.connection.getWaypointManager().trackWaypoint(TrackedWaypoint.setPosition(alex, new Vec3i(0, 64, 100)));
        // This azimuth-only waypoint matches no listed player, so with names on the compass shows
        // the UUID's first eight characters, 12345678.
        player.connection.getWaypointManager().trackWaypoint(TrackedWaypoint.setAzimuth(UUID.fromString("12345678-0000-0000-0000-000000000000"), 1.5F));
        config().showCompassPlayers = true;
        host.frame();
        // Three markers appear with names off, and no name text yet.
        assertEquals(3, host.texts.stream().filter("▼"::equals).count());
        assertFalse(host.texts.contains("Alex"));

        config().showCompassPlayerNames = true;
        host.frame();
        assertTrue(host.texts.contains("Alex") && host.texts.contains("12345678"));

        config().showWaypointCompass = false;
        assertFalse(frameText().contains("WP 1 50m"));

        // A player known only by chunk gets the horizontal distance to the chunk's middle.
        player.connection.getWaypointManager().trackWaypoint(TrackedWaypoint.setChunk(UUID.randomUUID(), new ChunkPos(2, 0)));
        // The approximate flag picks out the chunk-only marker.
        VanillaLocatorBridge.Marker chunk = VanillaLocatorBridge.collect(host.minecraft, 8).stream().filter(m -> m.approximate).findFirst().orElseThrow();
        // Chunk (2, 0) has its middle at x 40, z 8; from the player at x 0.5, z 0.5 that is 39.5
        // by 7.5 horizontally.
        assertEquals(Math.hypot(39.5D, 7.5D), chunk.distance, 1.0e-9D);
    }

    @Test
    void fullbrightRaisesGammaAndRestoresIt() {
        config().fullbrightEnabled = true;
        host.tick(1);
        assertEquals(15.0D, host.minecraft.options.gamma().get());
        assertTrue(frameText().contains("Fullbright"));

        config().fullbrightEnabled = false;
        host.tick(1);
        assertEquals(0.5D, host.minecraft.options.gamma().get());
        assertFalse(frameText().contains("Fullbright"));
    }

    @Test
    void durabilityWarnsOnceUntilRepairedPerIncludedSlot() {
        ItemStack pickaxe = new ItemStack(Host.DIAMOND_PICKAXE, 1);
        pickaxe.setDamageValue(1500);
        player.getInventory().setItem(0, pickaxe);
        host.tick(3);
        assertEquals(1, host.chatLog().stream().filter("Haltbarkeit niedrig: Diamond Pickaxe (61/1561)"::equals).count());

        pickaxe.setDamageValue(0);
        host.tick(1);
        pickaxe.setDamageValue(1520);
        host.tick(1);
        assertEquals("Haltbarkeit niedrig: Diamond Pickaxe (41/1561)", lastChat());

        ItemStack helmet = new ItemStack(Host.DIAMOND_HELMET, 1);
        helmet.setDamageValue(360);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        config().durabilityWarningIncludeArmor = false;
        host.tick(1);
        assertEquals(2, host.chatLog().size());
        config().durabilityWarningIncludeArmor = true;
        host.tick(1);
        assertEquals("Haltbarkeit niedrig: Diamond Helmet (3/363)", lastChat());
    }

    @Test
    void darkAreaWarningWhileMonstersCanSpawnAtTheFeet() {
        host.minecraft.level.setLight(player.blockPosition(), 0);
        assertFalse(frameText().contains("Dunkler Bereich"));

        config().lightLevelHudWarning = true;
        assertTrue(frameText().contains("Dunkler Bereich: Monster-Spawn möglich (Licht 0)"));

        host.minecraft.level.setLight(player.blockPosition(), 1);
        assertFalse(frameText().contains("Dunkler Bereich"));
    }
}
