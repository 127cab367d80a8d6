/*
 * Replaces the targeted block's selection outline with one drawn by the shared
 * BlockHighlightRendering code. When the outline render state is extracted, the block at the hit
 * position is looked up and a highlight state is built from it, and when one exists a custom
 * renderer that draws it is attached to the event.
 */
package fr.velnoren.nocubesreloaded.neoforge.client;

import fr.velnoren.nocubesreloaded.common.client.BlockHighlightRendering;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;

@EventBusSubscriber(modid = "nocubesreloaded", value = Dist.CLIENT)
public class BlockHighlightRenderer {
    @SubscribeEvent
    public static void onHighlightDrawn(ExtractBlockOutlineRenderStateEvent event) {
        Level level = event.getLevel();
        BlockPos pos = event.getBlockPos();
        BlockState state = level.getBlockState(pos);

        BlockHighlightRendering.State<?> highlightState = BlockHighlightRendering.extract(level, pos, state);

        // A null state means this block gets no custom outline renderer.
        if (highlightState == null) {
            return;
        }

        event.addCustomRenderer((renderState, buffers, poseStack, translucentPass, levelRender) -> {
            // Drawing only in the pass whose translucency matches the outline's keeps it from
            // being drawn in both passes.
            if (renderState.isTranslucent() == translucentPass) {
                BlockHighlightRendering.render(highlightState, levelRender, poseStack, buffers);
            }

            return false;
        });
    }
}
