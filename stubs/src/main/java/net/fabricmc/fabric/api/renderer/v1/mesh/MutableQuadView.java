// Stand-in for Fabric API's net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView: only the members this
// mod uses.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * Write access to a quad of four vertices (index 0..3).
 */
public interface MutableQuadView extends QuadView {
    MutableQuadView pos(int vertexIndex, float x, float y, float z);

    default MutableQuadView pos(int vertexIndex, Vector3fc pos) {
        return this.pos(vertexIndex, pos.x(), pos.y(), pos.z());
    }

    /** Vertex colour, packed as the baked vertex data holds it (this mod packs ABGR). */
    MutableQuadView color(int vertexIndex, int color);

    MutableQuadView normal(int vertexIndex, float x, float y, float z);

    /** Texture coordinates in the atlas. */
    MutableQuadView uv(int vertexIndex, float u, float v);

    /** Packed light: block light | sky light << 16. */
    MutableQuadView lightmap(int vertexIndex, int lightmap);

    MutableQuadView cullFace(@Nullable Direction face);

    /** The face the quad is lit and shaded as. */
    MutableQuadView nominalFace(@Nullable Direction face);

    MutableQuadView tintIndex(int tintIndex);

    MutableQuadView diffuseShade(boolean shade);

    MutableQuadView ambientOcclusion(TriState ao);

    MutableQuadView tag(int tag);
}
