// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.block.model.BlockStateModel, with
// NeoForge's extension methods and Fabric's injected ones: only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The baked model of one block state: a set of parts, chosen with the given random source.
 */
public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockModelPart> parts);

    default List<BlockModelPart> collectParts(RandomSource random) {
        List<BlockModelPart> parts = new ArrayList<>();
        this.collectParts(random, parts);
        return parts;
    }

    TextureAtlasSprite particleIcon();

    /** NeoForge: the parts for a block in a level; by default the same as without the level. */
    default void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockModelPart> parts) {
        this.collectParts(random, parts);
    }

    /** NeoForge. */
    default List<BlockModelPart> collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        List<BlockModelPart> parts = new ArrayList<>();
        this.collectParts(level, pos, state, random, parts);
        return parts;
    }

    /** NeoForge. */
    default TextureAtlasSprite particleIcon(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return this.particleIcon();
    }

    /**
     * Fabric: emits the quads of the parts into the emitter, leaving out the sides the cull test
     * rejects (unculled quads are always emitted).
     */
    default void emitQuads(QuadEmitter emitter, BlockAndTintGetter blockView, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest) {
        for (BlockModelPart part : this.collectParts(random)) {
            for (BakedQuad quad : part.getQuads(null)) {
                emitBakedQuad(emitter, quad, null, part.useAmbientOcclusion());
            }
            for (Direction side : Direction.values()) {
                if (cullTest.test(side)) {
                    continue;
                }
                for (BakedQuad quad : part.getQuads(side)) {
                    emitBakedQuad(emitter, quad, side, part.useAmbientOcclusion());
                }
            }
        }
    }

    /**
     * Fabric: a key equal for blocks whose emitted geometry is the same; null when no such key
     * can be given.
     */
    @Nullable
    default Object createGeometryKey(BlockAndTintGetter blockView, BlockPos pos, BlockState state, RandomSource random) {
        return null;
    }

    /** Copies a baked quad's vertices and settings into the emitter and emits it. */
    private static void emitBakedQuad(QuadEmitter emitter, BakedQuad quad, @Nullable Direction cullFace, boolean useAmbientOcclusion) {
        int[] vertices = quad.vertices();
        for (int i = 0; i < 4; i++) {
            int base = i * 8;
            emitter.pos(i, Float.intBitsToFloat(vertices[base]), Float.intBitsToFloat(vertices[base + 1]), Float.intBitsToFloat(vertices[base + 2]));
            emitter.color(i, vertices[base + 3]);
            emitter.uv(i, Float.intBitsToFloat(vertices[base + 4]), Float.intBitsToFloat(vertices[base + 5]));
            emitter.lightmap(i, vertices[base + 6]);
            int normal = vertices[base + 7];
            emitter.normal(i, (byte) normal / 127.0F, (byte) (normal >> 8) / 127.0F, (byte) (normal >> 16) / 127.0F);
        }
        emitter.cullFace(cullFace);
        emitter.nominalFace(quad.direction());
        emitter.tintIndex(quad.tintIndex());
        emitter.diffuseShade(quad.shade());
        emitter.ambientOcclusion(useAmbientOcclusion && quad.hasAmbientOcclusion() ? TriState.DEFAULT : TriState.FALSE);
        emitter.emit();
    }
}
