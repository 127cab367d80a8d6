// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent: only the
// members this mod uses. Posted on the game bus when the outline of the targeted block is extracted.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.CustomBlockOutlineRenderer;

public class ExtractBlockOutlineRenderStateEvent extends Event {
    private final Level level;
    private final BlockPos blockPos;
    private final List<CustomBlockOutlineRenderer> customRenderers = new ArrayList<>();

    public ExtractBlockOutlineRenderStateEvent(Level level, BlockPos blockPos) {
        this.level = level;
        this.blockPos = blockPos;
    }

    public Level getLevel() {
        return this.level;
    }

    public BlockPos getBlockPos() {
        return this.blockPos;
    }

    /** Adds a renderer that draws with the outline in each render pass. */
    public void addCustomRenderer(CustomBlockOutlineRenderer renderer) {
        this.customRenderers.add(renderer);
    }

    /**
     * Stand-in only (the host's level renderer does this in each outline pass): runs the added
     * renderers in the order they were added.
     *
     * @return true if one of them asked to skip the vanilla outline
     */
    public boolean runCustomRenderers(BlockOutlineRenderState renderState, MultiBufferSource.BufferSource bufferSource,
                                      PoseStack poseStack, boolean translucentPass, LevelRenderState levelRenderState) {
        boolean skipVanilla = false;
        for (CustomBlockOutlineRenderer renderer : this.customRenderers) {
            skipVanilla |= renderer.render(renderState, bufferSource, poseStack, translucentPass, levelRenderState);
        }
        return skipVanilla;
    }
}
