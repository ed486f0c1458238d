/*
 * Gson root object for waypoints.json, holding only the waypoint list.
 */
package de.privinex.bzzbzzclienthelper.waypoint;

import java.util.ArrayList;
import java.util.List;

public final class WaypointStore {
    public List<Waypoint> waypoints = new ArrayList<>();
}
