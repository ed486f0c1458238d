// Stand-in for Minecraft's VillagerProfession.
package net.minecraft.world.entity.npc.villager;

public record VillagerProfession(String id) {
    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
