// Stand-in for Minecraft's EntityType: its id.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>("player");

    private final String id;

    public EntityType(String id) {
        this.id = id;
    }

    public String getDescriptionId() {
        return "entity.minecraft." + id;
    }
}
