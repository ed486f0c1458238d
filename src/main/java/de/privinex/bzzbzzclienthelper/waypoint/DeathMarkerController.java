/*
 * Watches the local player on each call to tick and places one death marker per death through
 * WaypointManager.createDeathMarker. While the player is alive, the controller keeps recording the
 * player's position. When the player is first seen dead, it sends the last alive position.
 * waitingForRespawn blocks further markers until the player is alive again. A change of world or
 * dimension, or a missing level or player, resets the tracking so that old coordinates never carry
 * over.
 */
package de.privinex.bzzbzzclienthelper.waypoint;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class DeathMarkerController {
    private final WaypointManager waypoints;
    /**
     * Set once a marker request has gone out for the current death. It is cleared when the player
     * is seen alive, when the world or dimension changes, or when there is no level or player.
     */
    private boolean waitingForRespawn = false;
    private String lastWorldKey = "";
    private String lastDimension = "";
    private double lastAliveX;
    private double lastAliveY;
    private double lastAliveZ;

    public DeathMarkerController(WaypointManager waypoints) {
        this.waypoints = waypoints;
    }

    public void tick(Minecraft client) {
        // Without a level or player (for example in menus), the keys are blanked. The next
        // in-world tick then always takes the change branch below and seeds fresh coordinates.
        if (client == null || client.level == null || client.player == null) {
            waitingForRespawn = false;
            lastWorldKey = "";
            lastDimension = "";
            return;
        }

        LocalPlayer player = client.player;
        String currentWorld = WaypointManager.worldKey(client);
        String currentDimension = WaypointManager.dimension(client);

        // worldKey and dimension never return an empty string, so after a reset this branch always
        // runs once. Seeding here keeps a death on the first tick in a new place from using the
        // old place's coordinates.
        if (!currentWorld.equals(lastWorldKey) || !currentDimension.equals(lastDimension)) {
            waitingForRespawn = false;
            lastWorldKey = currentWorld;
            lastDimension = currentDimension;
            lastAliveX = player.getX();
            lastAliveY = player.getY();
            lastAliveZ = player.getZ();
        }

        boolean dead = isDead(player);
        if (!dead) {
            waitingForRespawn = false;
            lastAliveX = player.getX();
            lastAliveY = player.getY();
            lastAliveZ = player.getZ();
            return;
        }

        // The player is still dead from a death that already has a marker, so nothing is added
        // again.
        if (waitingForRespawn) {
            return;
        }

        waitingForRespawn = true;
        double x = Double.isFinite(player.getX()) ? player.getX() : lastAliveX;
        double y = Double.isFinite(player.getY()) ? player.getY() : lastAliveY;
        double z = Double.isFinite(player.getZ()) ? player.getZ() : lastAliveZ;

        // Letzte Position zu Lebzeiten bevorzugen
        if (Double.isFinite(lastAliveX) && Double.isFinite(lastAliveY) && Double.isFinite(lastAliveZ)) {
            // The current-position values chosen above are used only when a stored alive
            // coordinate is NaN or infinite.
            x = lastAliveX;
            y = lastAliveY;
            z = lastAliveZ;
        }

        waypoints.createDeathMarker(client, x, y, z);
    }

    private static boolean isDead(LocalPlayer player) {
        try {
            // If isDeadOrDying throws, the check falls back to health alone. Health at or below
            // zero always counts as dead.
            return player.getHealth() <= 0.0F || player.isDeadOrDying();
        } catch (Throwable ignored) {
            return player.getHealth() <= 0.0F;
        }
    }
}
