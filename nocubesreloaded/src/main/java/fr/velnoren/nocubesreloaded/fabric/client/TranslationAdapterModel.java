/*
 * Block model wrapper that shifts the wrapped model's quads by an offset the adapter computes from
 * the level, position and state. With no offset the wrapped model renders untouched. Otherwise a
 * transform pushed on the emitter moves all four vertices of every quad the wrapped model emits,
 * and the transform is popped right afterwards.
 */
package fr.velnoren.nocubesreloaded.fabric.client;

import fr.velnoren.nocubesreloaded.common.mesh.adapter.IAdapter;

import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public class TranslationAdapterModel extends WrapperBlockStateModel
{
    /**
     * Supplies the per-position offset for both geometry keys and rendering, so both must see the
     * same value for a given position.
     */
    private final IAdapter adapter;

    public TranslationAdapterModel(BlockStateModel originalModel, IAdapter adapter)
    {
        super(originalModel);
        this.adapter = adapter;
    }

    /**
     * The translation is added to the geometry key, so the same state at a different offset does
     * not share cached geometry. A wrapped model that gives no key keeps its geometry uncached.
     */
    @Override
    @Nullable
    public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random)
    {
        Object subKey = super.createGeometryKey(level, pos, state, random);
        if (subKey == null)
            return null;
        var offset = adapter.getTranslation(level, pos, state);
        return new Key(subKey, offset);
    }

    @Override
    public void emitQuads(QuadEmitter emitter, BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest)
    {
        var offset = adapter.getTranslation(world, pos, state);
        // A null offset means no shift at this position, so no transform is pushed and the wrapped
        // model emits directly.
        if (offset == null)
        {
            super.emitQuads(emitter, world, pos, state, random, cullTest);
            return;
        }

        emitter.pushTransform(quad -> {
            Vector3f pos0 = new Vector3f();

            // Example: an offset of (0, -0.5, 0) moves a vertex at (1, 1, 0) to (1, 0.5, 0).
            for (int i = 0; i < 4; i++)
            {
                quad.copyPos(i, pos0);
                pos0.add(offset);
                quad.pos(i, pos0);
            }

            // Returning true keeps every quad; the transform only moves vertices.
            return true;
        });

        super.emitQuads(emitter, world, pos, state, random, cullTest);
        // Popping after the wrapped model finishes keeps the shift from reaching quads that are
        // emitted later through the same emitter.
        emitter.popTransform();
    }

    /**
     * Record equality compares both the wrapped key and the offset components, so states with
     * equal keys and equal offsets share a cache entry.
     */
    private record Key(Object subKey, Vector3f offset)
    { }
}
