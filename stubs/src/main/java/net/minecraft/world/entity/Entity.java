// Stand-in for Minecraft's Entity: type, level, position and facing.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private Component customName;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float distanceTo(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    /**
     * Builds text from the description id, so "entity.minecraft.iron_golem" gives "Iron golem";
     * Minecraft translates the id instead and adds team styling.
     */
    public Component getDisplayName() {
        if (customName != null) return customName;
        String id = type.getDescriptionId();
        String path = id.substring(id.lastIndexOf('.') + 1);
        return Component.literal(Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' '));
    }
}
