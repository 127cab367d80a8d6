// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.block.ModelBlockRenderer, with NeoForge's
// tesselateBlock form and Fabric's injected render method: only the members this mod calls. No smooth
// lighting or tinting: each quad is written as baked, lit by the level's light.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.fabricmc.fabric.impl.renderer.QuadRecorder;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ModelBlockRenderer {

    /**
     * NeoForge: writes the quads of the parts, each part to the consumer of its layer. With
     * {@code cull}, a side's quads are left out when the neighbour on that side hides them.
     */
    public void tesselateBlock(BlockAndTintGetter level, List<BlockModelPart> parts, BlockState state, BlockPos pos, PoseStack poseStack,
                               Function<ChunkSectionLayer, VertexConsumer> bufferLookup, boolean cull, int packedOverlay) {
        for (BlockModelPart part : parts) {
            VertexConsumer consumer = bufferLookup.apply(part.getRenderType(state));
            for (BakedQuad quad : part.getQuads(null)) {
                putQuad(level, state, pos, null, poseStack.last(), quad, consumer, packedOverlay);
            }
            for (Direction side : Direction.values()) {
                if (cull && isHidden(level, state, pos, side)) {
                    continue;
                }
                for (BakedQuad quad : part.getQuads(side)) {
                    putQuad(level, state, pos, side, poseStack.last(), quad, consumer, packedOverlay);
                }
            }
        }
    }

    /**
     * Fabric: runs the model's {@code emitQuads} with the given seed and writes every quad it emits
     * to the consumer of the block's layer (that of the model's first part, SOLID when it has none).
     * With {@code cull}, the model is told to leave out the sides that neighbours hide.
     */
    public void render(BlockAndTintGetter level, BlockStateModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                       Function<ChunkSectionLayer, VertexConsumer> bufferLookup, boolean cull, long seed, int packedOverlay) {
        List<BlockModelPart> parts = model.collectParts(RandomSource.create(seed));
        VertexConsumer consumer = bufferLookup.apply(parts.isEmpty() ? ChunkSectionLayer.SOLID : parts.getFirst().getRenderType(state));
        PoseStack.Pose pose = poseStack.last();
        QuadRecorder[] recorder = new QuadRecorder[1];
        recorder[0] = new QuadRecorder(quad -> putQuad(level, state, pos, recorder[0].cullFace(), pose, quad, consumer, packedOverlay));
        Predicate<@Nullable Direction> cullTest = side -> cull && side != null && isHidden(level, state, pos, side);
        model.emitQuads(recorder[0], level, pos, state, RandomSource.create(seed), cullTest);
    }

    private static boolean isHidden(BlockAndTintGetter level, BlockState state, BlockPos pos, Direction side) {
        return !Block.shouldRenderFace(state, level.getBlockState(pos.relative(side)), side);
    }

    /**
     * Writes the quad's 4 vertices, moved by the pose. A vertex's light is the brighter (block and
     * sky light apart) of its baked light and the level's light: the neighbour's on the cull side,
     * else the block's own; block light is at least the quad's light emission.
     */
    private static void putQuad(BlockAndTintGetter level, BlockState state, BlockPos pos, @Nullable Direction cullFace, PoseStack.Pose pose,
                                BakedQuad quad, VertexConsumer consumer, int packedOverlay) {
        int levelLight = LevelRenderer.getLightColor(level, state, cullFace == null ? pos : pos.relative(cullFace));
        int[] vertices = quad.vertices();
        for (int i = 0; i < 4; i++) {
            int base = i * 8;
            // tintIndex and shade are ignored: Minecraft tints by block colour and darkens shaded
            // quads by face direction.
            int color = vertices[base + 3];
            int bakedLight = vertices[base + 6];
            int blockLight = Math.max(Math.max(levelLight & 0xFFFF, bakedLight & 0xFFFF), quad.lightEmission() << 4);
            int skyLight = Math.max(levelLight >>> 16, bakedLight >>> 16);
            int normal = vertices[base + 7];
            consumer.addVertex(pose, Float.intBitsToFloat(vertices[base]), Float.intBitsToFloat(vertices[base + 1]), Float.intBitsToFloat(vertices[base + 2]))
                    .setColor(color & 0xFF, color >> 8 & 0xFF, color >> 16 & 0xFF, color >>> 24)
                    .setUv(Float.intBitsToFloat(vertices[base + 4]), Float.intBitsToFloat(vertices[base + 5]))
                    .setOverlay(packedOverlay)
                    .setLight(blockLight | skyLight << 16)
                    .setNormal(pose, (byte) normal / 127.0F, (byte) (normal >> 8) / 127.0F, (byte) (normal >> 16) / 127.0F);
        }
    }
}
