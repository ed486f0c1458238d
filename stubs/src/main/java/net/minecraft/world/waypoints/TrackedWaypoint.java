// Stand-in for Minecraft's TrackedWaypoint: a position, a chunk or an azimuth angle.
package net.minecraft.world.waypoints;

import com.mojang.datafixers.util.Either;

import java.util.UUID;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;

public abstract class TrackedWaypoint {
    protected final Either<UUID, String> identifier;

    protected TrackedWaypoint(Either<UUID, String> identifier) {
        this.identifier = identifier;
    }

    public Either<UUID, String> id() {
        return identifier;
    }

    public static TrackedWaypoint setPosition(UUID uuid, Vec3i pos) {
        return new Vec3iWaypoint(Either.left(uuid), pos);
    }

    public static TrackedWaypoint setChunk(UUID uuid, ChunkPos chunkPos) {
        return new ChunkWaypoint(Either.left(uuid), chunkPos);
    }

    public static TrackedWaypoint setAzimuth(UUID uuid, float angle) {
        return new AzimuthWaypoint(Either.left(uuid), angle);
    }

    static class Vec3iWaypoint extends TrackedWaypoint {
        private final Vec3i vector;

        Vec3iWaypoint(Either<UUID, String> identifier, Vec3i vector) {
            super(identifier);
            this.vector = vector;
        }
    }

    static class ChunkWaypoint extends TrackedWaypoint {
        private final ChunkPos chunkPos;

        ChunkWaypoint(Either<UUID, String> identifier, ChunkPos chunkPos) {
            super(identifier);
            this.chunkPos = chunkPos;
        }
    }

    static class AzimuthWaypoint extends TrackedWaypoint {
        private final float angle;

        AzimuthWaypoint(Either<UUID, String> identifier, float angle) {
            super(identifier);
            this.angle = angle;
        }
    }
}
