// Stand-in for Minecraft's LevelRenderState with Fabric API's render-state data.
package net.minecraft.client.renderer.state;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

public class LevelRenderState {
    private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

    public <T> void setData(RenderStateDataKey<T> key, T value) {
        data.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }
}
