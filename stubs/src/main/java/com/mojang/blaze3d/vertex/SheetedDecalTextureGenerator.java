// Stand-in for Minecraft 1.21.10's com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator: only the members this mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Projects a decal texture (the block cracks) onto the vertices passed through it: the texture
 * coordinates are computed from each vertex's position in the space before the given pose, on the
 * plane its normal faces most. Colours become white; texture coordinates given by the caller are
 * dropped.
 */
public class SheetedDecalTextureGenerator implements VertexConsumer {
    private final VertexConsumer delegate;
    private final Matrix4f inversePose;
    private final Matrix3f inverseNormal;
    private final float textureScale;
    private float x;
    private float y;
    private float z;

    public SheetedDecalTextureGenerator(VertexConsumer delegate, PoseStack.Pose pose, float textureScale) {
        this.delegate = delegate;
        this.inversePose = new Matrix4f(pose.pose()).invert();
        this.inverseNormal = new Matrix3f(pose.normal()).invert();
        this.textureScale = textureScale;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.delegate.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        this.delegate.setColor(255, 255, 255, 255);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        this.delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        this.delegate.setUv2(u, v);
        return this;
    }

    /**
     * Passes the normal on, then sets the decal coordinates of the current vertex.
     */
    @Override
    public VertexConsumer setNormal(float normalX, float normalY, float normalZ) {
        this.delegate.setNormal(normalX, normalY, normalZ);
        Vector3f normal = this.inverseNormal.transform(normalX, normalY, normalZ, new Vector3f());
        Vector3f local = this.inversePose.transformPosition(this.x, this.y, this.z, new Vector3f());
        float ax = Math.abs(normal.x());
        float ay = Math.abs(normal.y());
        float az = Math.abs(normal.z());
        float u;
        float v;
        // The real class instead rotates the position by the nearest Direction and negates it, so
        // its u and v may differ from these in sign and orientation.
        if (ay >= ax && ay >= az) {
            u = local.x();
            v = local.z();
        } else if (az >= ax) {
            u = local.x();
            v = 1.0F - local.y();
        } else {
            u = local.z();
            v = 1.0F - local.y();
        }
        this.delegate.setUv(u * this.textureScale, v * this.textureScale);
        return this;
    }
}
