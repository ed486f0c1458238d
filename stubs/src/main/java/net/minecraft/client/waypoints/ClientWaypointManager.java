// Stand-in for Minecraft's ClientWaypointManager: the locator bar's tracked waypoints.
package net.minecraft.client.waypoints;

import com.mojang.datafixers.util.Either;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.waypoints.TrackedWaypoint;

public class ClientWaypointManager {
    private final Map<Either<UUID, String>, TrackedWaypoint> waypoints = new ConcurrentHashMap<>();

    public void trackWaypoint(TrackedWaypoint waypoint) {
        waypoints.put(waypoint.id(), waypoint);
    }

    public void untrackWaypoint(TrackedWaypoint waypoint) {
        waypoints.remove(waypoint.id());
    }
}
