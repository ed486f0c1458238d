// Stand-in for Minecraft's Block: id and hardness.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final float destroySpeed;
    private final BlockState defaultState;

    public Block(String id, float destroySpeed) {
        this.id = id;
        this.destroySpeed = destroySpeed;
        this.defaultState = new BlockState(this);
    }

    public String getId() {
        return id;
    }

    public float defaultDestroyTime() {
        return destroySpeed;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public String getDescriptionId() {
        return "block.minecraft." + id;
    }

    /**
     * Capitalises each underscore-separated word of the id into a literal (stone_bricks gives
     * Stone Bricks), unlike Minecraft's translatable name.
     */
    public MutableComponent getName() {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }
}
