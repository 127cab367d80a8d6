// Stand-in for Fabric API's net.fabricmc.fabric.api.renderer.v1.mesh.QuadView: only the members this mod and
// the stand-ins use.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Read access to a quad of four vertices.
 */
public interface QuadView {
    /** Copies the vertex position into {@code target} (a new vector when null) and returns it. */
    Vector3f copyPos(int vertexIndex, @Nullable Vector3f target);

    /** The face whose neighbour hides this quad, or null when nothing hides it. */
    @Nullable
    Direction cullFace();
}
