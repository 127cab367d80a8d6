// Stand-in for Fabric API's net.fabricmc.fabric.api.renderer.v1.mesh.QuadTransform: a change applied to each
// quad an emitter emits.
package net.fabricmc.fabric.api.renderer.v1.mesh;

@FunctionalInterface
public interface QuadTransform {
    /**
     * Changes the quad in place.
     *
     * @return false to drop the quad
     */
    boolean transform(MutableQuadView quad);
}
