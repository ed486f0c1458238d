/*
 * Marks beacon-enabled waypoints in two ways, each switched on by config: particle columns spawned
 * from tick, and vanilla beacon beams drawn through Fabric's level rendering events. Both take
 * their targets from beamWaypoints, which keeps visible waypoints of the current world and
 * dimension within the maximum distance, sorts them nearest first and caps them at the configured
 * count. For beams, extraction builds an immutable list of camera-relative BeamState entries and
 * stores it in the level render state under BEAM_LIST_KEY. Rendering then reads that list back and
 * submits one beam per entry.
 */
package de.privinex.bzzbzzclienthelper.waypoint;

import com.mojang.blaze3d.vertex.PoseStack;

import de.privinex.bzzbzzclienthelper.config.BzzConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

public final class WaypointBeamController {
    /**
     * This key carries the beam list from the extraction callback to the render callback. The
     * supplier only provides a descriptive name.
     */
    private static final RenderStateDataKey<List<BeamState>> BEAM_LIST_KEY =
            RenderStateDataKey.create(() -> "Bzz Bzz vanilla beacon beam list");

    private final WaypointManager waypoints;
    private final BzzConfig config;
    /**
     * Counts only the tick calls that pass both guards. Particles appear on every fifth such call.
     */
    private int particleTicks = 0;

    public WaypointBeamController(WaypointManager waypoints, BzzConfig config) {
        this.waypoints = waypoints;
        this.config = config;

        // Registration happens in the constructor, so each new instance adds another pair of
        // listeners.
        LevelExtractionEvents.END_EXTRACTION.register(this::extractBeams);
        LevelRenderEvents.END_MAIN.register(this::renderBeams);
    }

    /**
     * Old particle beams: a column of particles at each beam waypoint, every fifth tick.
     */
    public void tick(Minecraft client) {
        if (!config.showWaypointParticleBeams || !config.showWaypointBeacons) return;
        if (client == null || client.player == null || client.level == null) return;
        if (++particleTicks % 5 != 0) return;

        for (Waypoint wp : beamWaypoints(client)) {
            // Centers the column on the block: x = 12.7 gives 12.5, and x = -3.2 gives floor -4 +
            // 0.5 = -3.5.
            double x = Math.floor(wp.x) + 0.5D;
            double z = Math.floor(wp.z) + 0.5D;
            // Sixteen particles spaced 2 blocks apart cover wp.y to wp.y + 30, each drifting
            // upward at 0.02.
            for (int i = 0; i < 16; i++) {
                client.level.addParticle(ParticleTypes.END_ROD, x, wp.y + i * 2.0D, z, 0.0D, 0.02D, 0.0D);
            }
        }
    }

    private List<Waypoint> beamWaypoints(Minecraft client) {
        // Squared distances avoid square roots. The cast makes the product double, so a distance
        // of 512 gives 262144.0 with no int overflow for large settings.
        double maxDistSq = (double) config.waypointBeamMaxDistance * config.waypointBeamMaxDistance;
        // Sorting before limit makes the cap keep the closest waypoints. With a cap of 3 and five
        // candidates in range, the two farthest are dropped.
        return waypoints.currentWorldVisible(client).stream()
                .filter(wp -> wp.beaconEnabled)
                .filter(wp -> WaypointManager.distanceSq(client.player, wp) <= maxDistSq)
                .sorted(Comparator.comparingDouble(wp -> WaypointManager.distanceSq(client.player, wp)))
                .limit(config.maxWaypointBeacons)
                .toList();
    }

    private void extractBeams(LevelExtractionContext context) {
        if (!config.showWaypointVanillaBeaconBeams || !config.showWaypointBeacons) {
            // An empty list is written rather than leaving the key unset, so renderBeams finds
            // nothing and returns early.
            context.levelState().setData(BEAM_LIST_KEY, List.of());
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || client.level == null) {
            context.levelState().setData(BEAM_LIST_KEY, List.of());
            return;
        }

        // Positions are stored relative to the camera because renderBeams translates the pose
        // stack by exactly these offsets.
        Vec3 cameraPosition = context.camera().position();
        List<BeamState> result = new ArrayList<>();

        beamWaypoints(client).forEach(wp -> {
                    double x = Math.floor(wp.x) + 0.5D;
                    double y = wp.y + 0.05D;
                    double z = Math.floor(wp.z) + 0.5D;
                    Vec3 relativePosition = new Vec3(x, y, z).subtract(cameraPosition);
                    // Forces full alpha and keeps the RGB part: a color of 0x3366CC becomes
                    // 0xFF3366CC, and any alpha bits in wp.color are discarded.
                    int color = 0xFF000000 | (wp.color & 0x00FFFFFF);
                    // Beams are never shorter than 64, whatever the config says.
                    int height = Math.max(64, config.waypointBeamHeight);
                    result.add(new BeamState(relativePosition, height, color));
                });

        context.levelState().setData(BEAM_LIST_KEY, List.copyOf(result));
    }

    private void renderBeams(LevelRenderContext context) {
        List<BeamState> beams = context.levelState().getData(BEAM_LIST_KEY);
        if (beams == null || beams.isEmpty()) return;

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.level == null) return;

        PoseStack poseStack = context.poseStack();
        long worldTime = client.level.getGameTime();
        // The angle is game time modulo 360 times the speed: time 1000 gives 280, and at speed 0.5
        // that is 140 degrees. A negative speed is clamped to 0, which gives a static beam.
        float rotationDegrees = (worldTime % 360L) * Math.max(0.0F, config.waypointVanillaBeaconRotationSpeed);
        float innerScale = Math.max(0.02F, config.waypointVanillaBeaconInnerScale);
        // The outer scale always exceeds the inner one: inner 0.2 with a configured outer of 0.1
        // yields 0.21.
        float outerScale = Math.max(innerScale + 0.01F, config.waypointVanillaBeaconOuterScale);

        for (BeamState beam : beams) {
            // Each push is paired with a pop, so every translation starts from the same base pose
            // instead of stacking up.
            poseStack.pushPose();
            poseStack.translate(beam.relativePosition.x, beam.relativePosition.y, beam.relativePosition.z);

            BeaconRenderer.submitBeaconBeam(
                    poseStack,
                    context.submitNodeCollector(),
                    BeaconRenderer.BEAM_LOCATION,
                    1.0F,
                    rotationDegrees,
                    0,
                    beam.height,
                    beam.color,
                    innerScale,
                    outerScale
            );

            poseStack.popPose();
        }
    }

    /**
     * A plain snapshot of one beam, handed from extraction to rendering.
     */
    private record BeamState(Vec3 relativePosition, int height, int color) {}
}
