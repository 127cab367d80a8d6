/*
 * Draws the block-breaking crack overlay on smoothed meshes across two client render phases.
 * During state extraction, BlockBreakingRendering.extract turns the level render state into a list
 * of per-block breaking states, which is stored on that render state under a private context key.
 * After entities are drawn, the list is read back, and each block's mesh is rebuilt and tesselated
 * into the crumbling buffer with a destroy-stage render type. The render step reads only what
 * extraction stored for the frame, and when nothing was stored it draws nothing.
 */
package fr.velnoren.nocubesreloaded.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.velnoren.nocubesreloaded.common.client.BlockBreakingRendering;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.model.SimpleModelWrapper;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.QuadCollection;
import net.minecraft.core.BlockPos;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "nocubesreloaded", value = Dist.CLIENT)
public class BlockBreakingRenderer {
    /**
     * The extraction and render handlers must both use this same key, because it is the only link
     * between the two phases.
     */
    private static final ContextKey<List<BlockBreakingRendering.State<?>>> DATA_KEY = new ContextKey<>(
            ResourceLocation.fromNamespaceAndPath("nocubesreloaded", "block_breaking"));

    @SubscribeEvent
    public static void extractBlockBreaking(ExtractLevelRenderStateEvent event) {
        event.getRenderState().setRenderData(BlockBreakingRenderer.DATA_KEY, BlockBreakingRendering.extract(event.getRenderState()));
    }

    @SubscribeEvent
    public static void renderBlockBreaking(RenderLevelStageEvent.AfterEntities event) {
        List<BlockBreakingRendering.State<?>> stateList = event.getLevelRenderState().getRenderData(DATA_KEY);
        // Null when extraction stored no data for this frame, and empty when no block is being
        // broken.
        if (stateList == null || stateList.isEmpty()) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        // Camera position, subtracted from each block position so vertices are camera-relative;
        // for example, a block at x=10 seen from camera x=8.5 is drawn at x=1.5.
        Vec3 cam = event.getLevelRenderState().cameraRenderState.pos;

        Minecraft minecraft = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().crumblingBufferSource();
        ModelBlockRenderer renderer = minecraft.getBlockRenderer().getModelRenderer();
        // The missing sprite is only a placeholder for building quads, because
        // SheetedDecalTextureGenerator derives its own texture coordinates from vertex positions
        // for the crack sheet.
        TextureAtlasSprite sprite = minecraft.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).missingSprite();
        for (BlockBreakingRendering.State<?> state : stateList) {
            BlockPos pos = state.base().blockPos;
            BlockAndTintGetter level = state.base().level;
            poseStack.pushPose();
            // Each block gets its own push and pop, so the translations do not pile up across the
            // loop.
            poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);

            PoseStack.Pose pose = poseStack.last();
            // The state's progress indexes the destroy-stage render type list, so it must lie
            // within that list's bounds.
            VertexConsumer output = new SheetedDecalTextureGenerator(
                    buffers.getBuffer(ModelBakery.DESTROY_TYPES.get(state.base().progress)), pose, 1.0F);

            SimpleModelWrapper part = generateQuads(state, sprite);

            // The render-type function ignores its argument, so every quad goes to the single
            // crack decal consumer.
            renderer.tesselateBlock(level, List.of(part), state.base().blockState, pos, poseStack,
                    type -> output, true, OverlayTexture.NO_OVERLAY);

            poseStack.popPose();
        }
    }

    /**
     * The type parameter ties the state's context, mesher and config together, so the mesher
     * receives a config of its own type.
     */
    private static <C> SimpleModelWrapper generateQuads(BlockBreakingRendering.State<C> state, TextureAtlasSprite sprite) {
        // Fixed seed 0 keeps the mesh deterministic from frame to frame; tint index and light
        // emission are 0, and diffuse shading and ambient occlusion are on.
        QuadCollection quads = MesherBlockModel.generateQuads(
                state.context(), state.mesher(), state.config(),
                RandomSource.create(0), sprite, 0, 0,
                true, true);

        // Wrapped as one model part so the vanilla block renderer can tesselate it; the layer
        // given here is not used for output, since the consumer above ignores the type.
        return new SimpleModelWrapper(quads, false, sprite, ChunkSectionLayer.SOLID);
    }
}
