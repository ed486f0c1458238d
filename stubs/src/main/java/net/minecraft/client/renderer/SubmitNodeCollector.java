// Stand-in for Minecraft's SubmitNodeCollector, a renderer's queue: reduced to the one kind of
// node the mod submits, a beam drawn at the pose's origin.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.Identifier;

public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack poseStack, Identifier texture, int height, int color);
}
