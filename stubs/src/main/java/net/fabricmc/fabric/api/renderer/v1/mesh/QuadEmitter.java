// Stand-in for Fabric API's net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter: only the members this mod
// and the stand-ins use.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * A quad being built: the setters fill it, {@link #emit()} outputs it and starts a new one with
 * the default values.
 */
public interface QuadEmitter extends MutableQuadView {
    @Override
    QuadEmitter pos(int vertexIndex, float x, float y, float z);

    @Override
    default QuadEmitter pos(int vertexIndex, Vector3fc pos) {
        return this.pos(vertexIndex, pos.x(), pos.y(), pos.z());
    }

    @Override
    QuadEmitter color(int vertexIndex, int color);

    @Override
    QuadEmitter normal(int vertexIndex, float x, float y, float z);

    @Override
    QuadEmitter uv(int vertexIndex, float u, float v);

    @Override
    QuadEmitter lightmap(int vertexIndex, int lightmap);

    @Override
    QuadEmitter cullFace(@Nullable Direction face);

    @Override
    QuadEmitter nominalFace(@Nullable Direction face);

    @Override
    QuadEmitter tintIndex(int tintIndex);

    @Override
    QuadEmitter diffuseShade(boolean shade);

    @Override
    QuadEmitter ambientOcclusion(TriState ao);

    @Override
    QuadEmitter tag(int tag);

    /** The transform applies to every quad emitted until it is popped; the last pushed runs first. */
    void pushTransform(QuadTransform transform);

    void popTransform();

    /** Runs the pushed transforms and outputs the quad unless one of them dropped it. */
    QuadEmitter emit();
}
