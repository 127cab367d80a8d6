// Stand-in for Minecraft 1.21.10's com.mojang.blaze3d.vertex.VertexConsumer: only the members this mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/**
 * Receives vertices one attribute at a time: {@code addVertex} starts a vertex, the setters fill in
 * the vertex started last.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    /** Overlay coordinates. */
    VertexConsumer setUv1(int u, int v);

    /** Lightmap coordinates: block light in u, sky light in v. */
    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return this.setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** Packed light: low 16 bits block, high 16 bits sky. */
    default VertexConsumer setLight(int packedLight) {
        return this.setUv2(packedLight & 0xFFFF, packedLight >>> 16 & 0xFFFF);
    }

    default VertexConsumer setOverlay(int packedOverlay) {
        return this.setUv1(packedOverlay & 0xFFFF, packedOverlay >>> 16 & 0xFFFF);
    }

    /** Adds a vertex at the position moved by the pose's matrix. */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f p = pose.pose().transformPosition(x, y, z, new Vector3f());
        return this.addVertex(p.x(), p.y(), p.z());
    }

    /** Sets the normal turned by the pose's normal matrix, made unit length again. */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f()).normalize();
        return this.setNormal(n.x(), n.y(), n.z());
    }
}
