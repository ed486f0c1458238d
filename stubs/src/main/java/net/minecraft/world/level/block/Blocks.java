// Stand-in for Minecraft's Blocks: air, which every unset position holds.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air", 0.0F);

    private Blocks() {
    }
}
