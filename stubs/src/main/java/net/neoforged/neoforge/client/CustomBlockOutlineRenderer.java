// Stand-in for NeoForge's net.neoforged.neoforge.client.CustomBlockOutlineRenderer: a renderer added to the
// block outline by ExtractBlockOutlineRenderStateEvent.
package net.neoforged.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;

@FunctionalInterface
public interface CustomBlockOutlineRenderer {
    /**
     * Called in both the non-translucent and the translucent pass.
     *
     * @return true to skip the vanilla outline
     */
    boolean render(BlockOutlineRenderState renderState, MultiBufferSource.BufferSource bufferSource, PoseStack poseStack,
                   boolean translucentPass, LevelRenderState levelRenderState);
}
