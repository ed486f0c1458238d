package de.privinex.bzzbzzclienthelper.waypoint;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WaypointParser {
    /**
     * Expects "[BZZ-WP] name | dimension | X:.. Y:.. Z:..". A dimension id never holds '|', so the
     * name runs up to the last '|' before the dimension and may hold '|' itself.
     */
    private static final Pattern SHARE_PATTERN = Pattern.compile(
            ".*\\[BZZ-WP]\\s*(.*?)\\s*\\|\\s*([^|]*?)\\s*\\|\\s*X:([-0-9.]+)\\s*Y:([-0-9.]+)\\s*Z:([-0-9.]+).*",
            Pattern.CASE_INSENSITIVE
    );

    private WaypointParser() {}

    public static Optional<Waypoint> tryParseSharedWaypoint(String text, String fallbackWorldKey) {
        // This literal check is case-sensitive even though the pattern is not.
        if (text == null || !text.contains("[BZZ-WP]")) {
            return Optional.empty();
        }

        Matcher m = SHARE_PATTERN.matcher(text);
        if (!m.matches()) {
            return Optional.empty();
        }

        // The number groups accept strings like "1.2.3" or "-", which parseDouble rejects; the
        // catch turns that into empty.
        try {
            String name = m.group(1).trim();
            String dimension = m.group(2).trim();
            double x = Double.parseDouble(m.group(3));
            double y = Double.parseDouble(m.group(4));
            double z = Double.parseDouble(m.group(5));

            Waypoint wp = new Waypoint(name, fallbackWorldKey, dimension, x, y, z);
            return Optional.of(wp);
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }
}
