package de.privinex.bzzbzzclienthelper.waypoint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

/**
 * One saved position; the field names are the JSON keys in waypoints.json. Gson builds entries
 * through the no-argument constructor, so a field missing from the file keeps its default here.
 */
public final class Waypoint {
    /**
     * Each construction draws a new random id; Gson overwrites it with the stored id when the file
     * has one.
     */
    public String id = UUID.randomUUID().toString();
    public String name = "Waypoint";
    public String worldKey = "";
    public String dimension = "";
    public double x;
    public double y;
    public double z;
    public int color = 0xFF4DA6FF;
    public boolean visible = true;
    public boolean beaconEnabled = true;
    public boolean deathMarker = false;
    public String category = "Custom";
    /**
     * Also set from the clock at construction, unless the file holds a value.
     */
    public long createdAt = System.currentTimeMillis();

    /**
     * Private; only Gson uses it when it reads entries.
     */
    private Waypoint() {
    }

    public Waypoint(String name, String worldKey, String dimension, double x, double y, double z) {
        this.name = name;
        this.worldKey = worldKey;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The text WaypointParser reads back: "[BZZ-WP] name | dimension | X:.. Y:.. Z:..".
     */
    public String toShareString() {
        return "[BZZ-WP] " + name + " | " + dimension + " | X:" + shareNumber(x) + " Y:" + shareNumber(y) + " Z:" + shareNumber(z);
    }

    public String shortPos() {
        // Uses floor instead of an int cast, so -0.5 shows as -1 like the block it lies in; a cast
        // would give 0.
        return "X:" + (int) Math.floor(x) + " Y:" + (int) Math.floor(y) + " Z:" + (int) Math.floor(z);
    }

    /**
     * Two decimals at most, never an exponent or a locale comma, so the parser's number groups
     * accept it.
     */
    private static String shareNumber(double value) {
        // 12.345 gives "12.35", 64.0 gives "64" and 1.0E7 gives "10000000". NaN or infinite values
        // throw NumberFormatException.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
