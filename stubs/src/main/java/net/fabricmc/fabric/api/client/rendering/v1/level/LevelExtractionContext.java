// Stand-in for Fabric API's LevelExtractionContext.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.LevelRenderState;

public interface LevelExtractionContext {
    LevelRenderState levelState();

    Camera camera();
}
