/*
 * Reads, by reflection, the locator waypoints the client connection tracks and turns each into a
 * Marker with a name, an optional world position and distance, and an optional azimuth. collect
 * finds the connection and scans it, or the object its getWaypointManager returns, for Map fields
 * whose entries look like waypoints. For each entry it resolves a source UUID and name, asks the
 * waypoint for its squared distance to the local player, and digs through nested fields for a
 * block or chunk position and an azimuth. Reflective steps catch failures and yield null or NaN,
 * so a missing member only drops that piece of data. No state is kept between calls.
 */
package de.privinex.bzzbzzclienthelper.hud;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class VanillaLocatorBridge {
	/**
	 * Mutable result holder: x, y, z, azimuth and distance default to zero, so only the matching
	 * has* flag tells whether a value was actually found.
	 */
	public static final class Marker {
		public UUID uuid;
		public String name = "Player";
		public double x;
		public double y;
		public double z;
		public boolean hasWorldPos;
		/**
		 * Set together with hasWorldPos when the position came from a chunk; y is then NaN and the
		 * stored x/z are a block inside that chunk.
		 */
		public boolean approximate;
		public boolean vanillaLocator;
		public boolean hasAzimuth;
		public double azimuth;
		public boolean hasDistance;
		public double distance;
	}

	private VanillaLocatorBridge() {
	}

	/**
	 * Returns at most Math.max(1, max) markers, so a max of zero or below still allows one. It
	 * returns an empty list when there is no client, player, connection or waypoint map. A
	 * Throwable anywhere ends the scan but keeps the markers already gathered.
	 */
	public static List<Marker> collect(Minecraft client, int max) {
		final List<Marker> markers = new ArrayList<>();
		if (client == null || client.player == null) return markers;
		try {
			Object connection = getConnection(client);
			if (connection == null) return markers;

			List<Map<?, ?>> maps = findWaypointMaps(connection);
			// In 26.x the tracked waypoints live in the connection's waypoint manager.
			if (maps.isEmpty()) maps = findWaypointMaps(firstNonNull(callNoArg(connection, "getWaypointManager"), connection));
			if (maps.isEmpty()) return markers;

			for (Map<?, ?> map : maps) {
				for (Map.Entry<?, ?> entry : map.entrySet()) {
					if (markers.size() >= Math.max(1, max)) return markers;
					final Object keyOrTracker = entry.getKey();
					final Object valueOrTracker = entry.getValue();
					// A map may hold the waypoint as key or value; the value wins when both look
					// like waypoints.
					final Object trackedWaypoint = looksLikeWaypoint(valueOrTracker) ? valueOrTracker : keyOrTracker;
					if (!looksLikeWaypoint(valueOrTracker) && !looksLikeWaypoint(keyOrTracker)) continue;

					// The key comes first, so getSource and the source field are used only when
					// the key is null; all three are evaluated either way.
					final Object sourceObject = firstNonNull(keyOrTracker, callNoArg(trackedWaypoint, "getSource"), readFieldByName(trackedWaypoint, "source"));
					final UUID uuid = extractUuid(sourceObject);
					String name = extractName(sourceObject);
					if (name == null || name.isBlank()) name = resolvePlayerName(client, connection, uuid);
					// Last resort is the first eight characters of the UUID string, which is the
					// UUID's first hyphen-separated group.
					if (name == null || name.isBlank()) name = uuid == null ? "Player" : uuid.toString().substring(0, 8);

					final Marker marker = new Marker();
					marker.uuid = uuid;
					marker.name = name;
					marker.vanillaLocator = true;

					final double distanceSq = trySquaredDistanceTo(trackedWaypoint, client.player);
					// NaN from a missing squaredDistanceTo fails this check; the upper bound
					// accepts squared values below 1e14, i.e. distances under ten million blocks.
					if (Double.isFinite(distanceSq) && distanceSq >= 0.0D && distanceSq < 1.0e14D) {
						marker.hasDistance = true;
						marker.distance = Math.sqrt(distanceSq);
					}
					// The position is read even when a distance already exists; only the fallback
					// distance depends on hasDistance. Example: approximate marker at x=10, z=0
					// and player at x=4, z=8 gives dx=6, dy=0, dz=-8, distance 10.
					if (tryReadPosition(trackedWaypoint, marker, new IdentityHashMap<>()) && !marker.hasDistance) {
						final double dx = marker.x - client.player.getX();
						// An approximate chunk position has no y (NaN), so its distance is horizontal.
						final double dy = marker.approximate ? 0.0D : marker.y - client.player.getY();
						final double dz = marker.z - client.player.getZ();
						marker.hasDistance = true;
						marker.distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
					}

					final Float azimuth = tryReadAzimuth(trackedWaypoint, new IdentityHashMap<>());
					if (azimuth != null && Float.isFinite(azimuth)) {
						marker.hasAzimuth = true;
						marker.azimuth = azimuth.doubleValue();
					}
					// Entries with neither a position nor an azimuth are dropped, even when a
					// distance was found.
					if (marker.hasWorldPos || marker.hasAzimuth) markers.add(marker);
				}
			}
		} catch (Throwable ignored) {
		}
		return markers;
	}

	/**
	 * Tries a public getConnection() first, then a field named connection on the player; null when
	 * both fail.
	 */
	private static Object getConnection(Minecraft client) {
		Object connection = callNoArg(client, "getConnection");
		if (connection != null) return connection;
		final Object player = client.player;
		if (player != null) {
			final Object playerConnection = readFieldByName(player, "connection");
			if (playerConnection != null) return playerConnection;
		}
		return null;
	}

	/**
	 * Walks every declared field, superclasses included, and skips non-Map and empty maps. Maps
	 * whose field name mentions waypoint or locator and whose entries look right are preferred;
	 * other maps with waypoint-like entries are returned only when no preferred map exists.
	 */
	private static List<Map<?, ?>> findWaypointMaps(Object connection) {
		final List<Map<?, ?>> preferred = new ArrayList<>();
		final List<Map<?, ?>> fallback = new ArrayList<>();
		for (Field field : allFields(connection.getClass())) {
			try {
				if (!Map.class.isAssignableFrom(field.getType())) continue;
				field.setAccessible(true);
				final Object raw = field.get(connection);
				if (!(raw instanceof Map<?, ?> map) || map.isEmpty()) continue;
				final String fieldName = field.getName() == null ? "" : field.getName().toLowerCase();
				final boolean fieldLooksRight = fieldName.contains("waypoint") || fieldName.equals("waypoints") || fieldName.contains("locator");
				final boolean valuesLookRight = mapLooksLikeWaypointMap(map);
				if (fieldLooksRight && valuesLookRight) preferred.add(map);
				else if (valuesLookRight) fallback.add(map);
			} catch (Throwable ignored) {
			}
		}
		return preferred.isEmpty() ? fallback : preferred;
	}

	/**
	 * Samples at most nine entries: the counter is checked before incrementing, so the tenth entry
	 * sees 9 > 8 and stops.
	 */
	private static boolean mapLooksLikeWaypointMap(Map<?, ?> map) {
		int inspected = 0;
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (inspected++ > 8) break;
			if (looksLikeWaypoint(entry.getKey()) || looksLikeWaypoint(entry.getValue())) return true;
		}
		return false;
	}

	/**
	 * True when the class name contains "waypoint" or the class has any public method with one of
	 * the four listed names, so unrelated classes with such methods also match.
	 */
	private static boolean looksLikeWaypoint(Object value) {
		if (value == null) return false;
		final Class<?> cls = value.getClass();
		final String name = cls.getName().toLowerCase();
		if (name.contains("waypoint") || name.contains("trackedwaypoint")) return true;
		for (Method method : cls.getMethods()) {
			final String m = method.getName();
			if ("squaredDistanceTo".equals(m) || "getRelativeYaw".equals(m) || "getPitch".equals(m) || "getSource".equals(m)) return true;
		}
		return false;
	}

	/**
	 * Depth-first search that stops at the first position found; the identity-keyed visited map
	 * keeps object cycles from recursing forever. Vec3i- or BlockPos-like objects need all three
	 * of getX, getY and getZ to return numbers.
	 */
	private static boolean tryReadPosition(Object waypoint, Marker marker, IdentityHashMap<Object, Boolean> visited) {
		if (waypoint == null || visited.containsKey(waypoint)) return false;
		visited.put(waypoint, Boolean.TRUE);
		final Class<?> cls = waypoint.getClass();
		final String clsName = cls.getName();
		if (looksLikeVec3i(clsName) || looksLikeBlockPos(clsName)) {
			final Double x = numberFromNoArg(waypoint, "getX");
			final Double y = numberFromNoArg(waypoint, "getY");
			final Double z = numberFromNoArg(waypoint, "getZ");
			if (x != null && y != null && z != null) {
				marker.hasWorldPos = true;
				marker.x = x.doubleValue();
				marker.y = y.doubleValue();
				marker.z = z.doubleValue();
				return true;
			}
		}
		if (looksLikeChunkPos(clsName)) {
			// Each axis takes the first non-null of the middle block, the minimum block, or a raw
			// field.
			Double x = firstNonNullNumber(numberFromNoArg(waypoint, "getMiddleBlockX"), numberFromNoArg(waypoint, "getMinBlockX"), numberFromField(waypoint, "x"));
			Double z = firstNonNullNumber(numberFromNoArg(waypoint, "getMiddleBlockZ"), numberFromNoArg(waypoint, "getMinBlockZ"), numberFromField(waypoint, "z"));
			if (x != null && z != null) {
				// Only raw chunk coordinates were available: convert them to the chunk's centre block.
				if (Math.abs(x.doubleValue()) < 2_000_000D && Math.abs(z.doubleValue()) < 2_000_000D && !hasNoArg(waypoint, "getMiddleBlockX") && !hasNoArg(waypoint, "getMinBlockX")) {
					x = x.doubleValue() * 16.0D + 8.0D;
					z = z.doubleValue() * 16.0D + 8.0D;
				}
				marker.hasWorldPos = true;
				marker.approximate = true;
				marker.x = x.doubleValue();
				marker.y = Double.NaN;
				marker.z = z.doubleValue();
				return true;
			}
		}
		// Only fields whose declared type name looks like a position are followed, so a position
		// held behind an Object-typed field is not found.
		for (Field field : allFields(cls)) {
			try {
				field.setAccessible(true);
				final Object value = field.get(waypoint);
				if (value == null) continue;
				final String typeName = field.getType().getName();
				if (looksLikeVec3i(typeName) || looksLikeBlockPos(typeName) || looksLikeChunkPos(typeName)) {
					if (tryReadPosition(value, marker, visited)) return true;
				}
			} catch (Throwable ignored) {
			}
		}
		return false;
	}

	/**
	 * Returns the first float or double field whose name contains azimuth, or any such field when
	 * the class name itself contains azimuth. Fields holding objects whose class name contains
	 * waypoint are searched recursively; a null boxed value throws, is caught, and the scan
	 * continues.
	 */
	private static Float tryReadAzimuth(Object waypoint, IdentityHashMap<Object, Boolean> visited) {
		if (waypoint == null || visited.containsKey(waypoint)) return null;
		visited.put(waypoint, Boolean.TRUE);
		final String clsName = waypoint.getClass().getName().toLowerCase();
		for (Field field : allFields(waypoint.getClass())) {
			try {
				field.setAccessible(true);
				final Object value = field.get(waypoint);
				final String fieldName = field.getName() == null ? "" : field.getName().toLowerCase();
				if ((field.getType() == float.class || field.getType() == Float.class || field.getType() == double.class || field.getType() == Double.class)
						&& (fieldName.contains("azimuth") || clsName.contains("azimuth"))) {
					return ((Number) value).floatValue();
				}
				if (value != null && value != waypoint && value.getClass().getName().toLowerCase().contains("waypoint")) {
					final Float nested = tryReadAzimuth(value, visited);
					if (nested != null) return nested;
				}
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	/**
	 * Tries each public one-argument squaredDistanceTo whose parameter type accepts the player and
	 * returns the first numeric result; NaN means no usable method.
	 */
	private static double trySquaredDistanceTo(Object waypoint, Object player) {
		if (waypoint == null || player == null) return Double.NaN;
		for (Method method : waypoint.getClass().getMethods()) {
			try {
				if (!"squaredDistanceTo".equals(method.getName()) || method.getParameterCount() != 1) continue;
				final Class<?> parameter = method.getParameterTypes()[0];
				if (!parameter.isAssignableFrom(player.getClass())) continue;
				final Object result = method.invoke(waypoint, player);
				if (result instanceof Number number) return number.doubleValue();
			} catch (Throwable ignored) {
			}
		}
		return Double.NaN;
	}

	/**
	 * Checks in order: the source itself, left() possibly wrapped in Optional, orThrow(), then the
	 * first UUID-valued field, subclass fields before superclass fields.
	 */
	private static UUID extractUuid(Object source) {
		if (source == null) return null;
		if (source instanceof UUID uuid) return uuid;
		try {
			Object direct = callNoArg(source, "left");
			if (direct instanceof UUID uuid) return uuid;
			if (optionalValue(direct) instanceof UUID uuid) return uuid;
		} catch (Throwable ignored) {
		}
		try {
			Object orThrow = callNoArg(source, "orThrow");
			if (orThrow instanceof UUID uuid) return uuid;
		} catch (Throwable ignored) {
		}
		for (Field field : allFields(source.getClass())) {
			try {
				field.setAccessible(true);
				Object value = field.get(source);
				if (value instanceof UUID uuid) return uuid;
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	/**
	 * Same order as extractUuid but using right(); the field fallback returns any String field,
	 * whichever is declared first.
	 */
	private static String extractName(Object source) {
		if (source == null) return null;
		if (source instanceof String s) return s;
		try {
			Object opt = callNoArg(source, "right");
			opt = optionalValue(opt);
			if (opt instanceof String s) return s;
		} catch (Throwable ignored) {
		}
		for (Field field : allFields(source.getClass())) {
			try {
				field.setAccessible(true);
				Object value = field.get(source);
				if (value instanceof String s) return s;
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	/**
	 * Three lookups in order: getPlayerInfo(UUID), a scan of getOnlinePlayers, then the game
	 * profiles of players in the loaded level. Each blank or missing name falls through to the
	 * next.
	 */
	private static String resolvePlayerName(Minecraft client, Object connection, UUID uuid) {
		if (uuid == null) return null;
		try {
			final Object playerInfo = callMethod(connection, "getPlayerInfo", new Class[] {UUID.class}, new Object[] {uuid});
			final String name = profileNameFromPlayerInfo(playerInfo);
			if (name != null && !name.isBlank()) return name;
		} catch (Throwable ignored) {
		}
		try {
			final Object playerInfos = callNoArg(connection, "getOnlinePlayers");
			if (playerInfos instanceof Iterable<?> iterable) {
				for (Object info : iterable) {
					final UUID other = profileIdFromPlayerInfo(info);
					if (uuid.equals(other)) {
						final String name = profileNameFromPlayerInfo(info);
						if (name != null && !name.isBlank()) return name;
					}
				}
			}
		} catch (Throwable ignored) {
		}
		try {
			if (client.level != null) {
				for (Object player : client.level.players()) {
					final Object profile = callNoArg(player, "getGameProfile");
					final UUID other = profileId(profile);
					if (uuid.equals(other)) {
						final String name = profileName(profile);
						if (name != null && !name.isBlank()) return name;
					}
				}
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	private static String profileNameFromPlayerInfo(Object playerInfo) {
		final Object profile = callNoArg(playerInfo, "getProfile");
		return profileName(profile);
	}

	private static UUID profileIdFromPlayerInfo(Object playerInfo) {
		final Object profile = callNoArg(playerInfo, "getProfile");
		return profileId(profile);
	}

	private static String profileName(Object profile) {
		// GameProfile is a record in 26.x: name() and id() after the older getters.
		final Object name = firstNonNull(callNoArg(profile, "getName"), callNoArg(profile, "name"));
		// A name of any type other than String is treated as absent.
		return name instanceof String s ? s : null;
	}

	private static UUID profileId(Object profile) {
		final Object id = firstNonNull(callNoArg(profile, "getId"), callNoArg(profile, "id"));
		return id instanceof UUID uuid ? uuid : null;
	}

	/**
	 * Finds only public methods, inherited ones included. Any failure, including an exception
	 * thrown by the method itself, returns null, so null cannot tell an absent method from a null
	 * result.
	 */
	private static Object callNoArg(Object target, String methodName) {
		if (target == null) return null;
		try {
			final Method method = target.getClass().getMethod(methodName);
			method.setAccessible(true);
			return method.invoke(target);
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static Object callMethod(Object target, String methodName, Class<?>[] types, Object[] args) {
		if (target == null) return null;
		try {
			final Method method = target.getClass().getMethod(methodName, types);
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static Object readFieldByName(Object target, String fieldName) {
		if (target == null || fieldName == null) return null;
		for (Field field : allFields(target.getClass())) {
			try {
				if (!fieldName.equals(field.getName())) continue;
				field.setAccessible(true);
				return field.get(target);
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	private static Double numberFromNoArg(Object target, String methodName) {
		final Object value = callNoArg(target, methodName);
		return value instanceof Number number ? number.doubleValue() : null;
	}

	private static Double numberFromField(Object target, String fieldName) {
		final Object value = readFieldByName(target, fieldName);
		return value instanceof Number number ? number.doubleValue() : null;
	}

	/**
	 * An empty Optional becomes null; anything that is not an Optional is returned unchanged.
	 */
	private static Object optionalValue(Object optionalLike) {
		if (optionalLike == null) return null;
		try {
			if (optionalLike instanceof Optional<?> optional) return optional.orElse(null);
		} catch (Throwable ignored) {
		}
		return optionalLike;
	}

	/**
	 * Only public methods count, matching what callNoArg can invoke.
	 */
	private static boolean hasNoArg(Object target, String methodName) {
		if (target == null) return false;
		try {
			target.getClass().getMethod(methodName);
			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}

	private static Double firstNonNullNumber(Double... values) {
		for (Double value : values) {
			if (value != null) return value;
		}
		return null;
	}

	/**
	 * The caller evaluates all arguments before the first non-null is picked, so every reflective
	 * lookup passed in runs even when an earlier one succeeds.
	 */
	@SafeVarargs
	private static <T> T firstNonNull(T... values) {
		for (T value : values) {
			if (value != null) return value;
		}
		return null;
	}

	/**
	 * The contains check is case-sensitive on lowercase "vec3i", so a name ending in ".Vec3i"
	 * matches only through the first suffix check.
	 */
	private static boolean looksLikeVec3i(String canonicalName) {
		return canonicalName != null && (canonicalName.endsWith(".Vec3i") || canonicalName.endsWith(".Vec3i".toLowerCase()) || canonicalName.contains("vec3i"));
	}

	private static boolean looksLikeBlockPos(String canonicalName) {
		return canonicalName != null && (canonicalName.endsWith(".BlockPos") || canonicalName.toLowerCase().contains("blockpos"));
	}

	private static boolean looksLikeChunkPos(String canonicalName) {
		return canonicalName != null && canonicalName.toLowerCase().contains("chunkpos");
	}

	/**
	 * Lists declared fields of the class and each superclass up to, but not including, Object,
	 * subclass first; static fields are included.
	 */
	private static List<Field> allFields(Class<?> cls) {
		final List<Field> fields = new ArrayList<>();
		Class<?> current = cls;
		while (current != null && current != Object.class) {
			for (Field field : current.getDeclaredFields()) fields.add(field);
			current = current.getSuperclass();
		}
		return fields;
	}
}
