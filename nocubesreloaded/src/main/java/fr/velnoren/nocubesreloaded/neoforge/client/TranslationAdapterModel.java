/*
 * Wraps a block model so that, when the adapter gives an offset for the block at a position, every
 * quad of the wrapped model comes out moved by that offset. With no offset the wrapped model's
 * parts pass through unchanged. collectParts asks the adapter first, gathers the delegate's parts
 * into a local list, then rebuilds each part from translated copies of its quads.
 */
package fr.velnoren.nocubesreloaded.neoforge.client;

import fr.velnoren.nocubesreloaded.common.mesh.adapter.IAdapter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.block.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.QuadCollection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;
import net.neoforged.neoforge.client.model.IQuadTransformer;

import org.joml.Vector3f;

/**
 * Block model whose parts are the delegate's, with every quad shifted by the adapter's
 * translation.
 */
public class TranslationAdapterModel extends DelegateBlockStateModel {

    /**
     * Source of the per-position offset; asked once per collectParts call.
     */
    private final IAdapter adapter;

    public TranslationAdapterModel(BlockStateModel originalModel, IAdapter adapter) {
        super(originalModel);
        this.adapter = adapter;
    }

    @Override
    public void collectParts(BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random, List<BlockModelPart> parts) {
        Vector3f offset = this.adapter.getTranslation(world, pos, state);
        // A null offset means nothing moves, so the delegate's parts go straight into the caller's
        // list and nothing is copied.
        if (offset == null) {
            super.collectParts(world, pos, state, random, parts);
            return;
        }

        // Parts are gathered into a separate list because the caller's list may already hold other
        // parts, and only the delegate's parts may be moved.
        List<BlockModelPart> delegateParts = new ArrayList<>();
        this.delegate.collectParts(world, pos, state, random, delegateParts);

        // Each part is rebuilt with its quads moved, keeping their culling face, ambient occlusion,
        // particle and render layer.
        for (BlockModelPart part : delegateParts) {
            QuadCollection.Builder quads = new QuadCollection.Builder();
            // Culled quads are read side by side and filed under the same side, so culling against
            // each neighbour still applies after the move.
            for (Direction side : Direction.values()) {
                for (BakedQuad quad : part.getQuads(side)) {
                    quads.addCulledFace(side, translate(quad, offset));
                }
            }
            // Quads under the null side are never culled, and they stay unculled.
            for (BakedQuad quad : part.getQuads(null)) {
                quads.addUnculledFace(translate(quad, offset));
            }

            parts.add(new SimpleModelWrapper(quads.build(), part.useAmbientOcclusion(), part.particleIcon(), part.getRenderType(state)));
        }
    }

    /**
     * Returns a copy of the quad with the position of each vertex moved by the offset; the source
     * quad, shared by the baked model, is left as it is.
     */
    private static BakedQuad translate(BakedQuad quad, Vector3f offset) {
        int[] vertices = quad.vertices().clone();
        // The vertex count is the array length divided by STRIDE; for example, 32 ints with a
        // stride of 8 give 4 vertices.
        for (int vertex = 0; vertex < vertices.length / IQuadTransformer.STRIDE; vertex++) {
            int i = vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
            // Positions are stored as raw float bits in the int array, so each one is decoded,
            // shifted and encoded again; for example, x 0.0 with offset -0.125 becomes -0.125.
            vertices[i] = Float.floatToRawIntBits(Float.intBitsToFloat(vertices[i]) + offset.x);
            vertices[i + 1] = Float.floatToRawIntBits(Float.intBitsToFloat(vertices[i + 1]) + offset.y);
            vertices[i + 2] = Float.floatToRawIntBits(Float.intBitsToFloat(vertices[i + 2]) + offset.z);
        }

        // Every other attribute is copied as it is, so only the positions change and the UVs and
        // normals stay the same.
        return new BakedQuad(vertices, quad.tintIndex(), quad.direction(), quad.sprite(), quad.shade(),
                quad.lightEmission(), quad.hasAmbientOcclusion());
    }
}
