// Stand-in for Minecraft's ClientLevel: its ticks advance the game time, its particles are logged.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<AbstractClientPlayer> players() {
        return (List<AbstractClientPlayer>) super.players();
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        // Records the particle and its position as text instead of spawning it, and drops the
        // velocity arguments.
        standin.Host.PARTICLES.add(particle + " " + x + " " + y + " " + z);
    }
}
