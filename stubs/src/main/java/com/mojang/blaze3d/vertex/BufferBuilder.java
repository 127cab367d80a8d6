// Stand-in for Minecraft 1.21.10's com.mojang.blaze3d.vertex.BufferBuilder: no GPU buffer; it records
// the vertices it is given so that a start can print them.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Unlike Minecraft's BufferBuilder, which writes into native memory laid out by a vertex format
 * and skips attributes the format lacks, this stub keeps each vertex as an object in a list and
 * records every attribute it is given.
 */
public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    /** Stand-in only: every vertex received so far, in order. */
    public List<Vertex> vertices() {
        return Collections.unmodifiableList(this.vertices);
    }

    private Vertex current() {
        if (this.vertices.isEmpty()) {
            throw new IllegalStateException("Not building a vertex");
        }
        return this.vertices.getLast();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        this.vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        Vertex vertex = this.current();
        vertex.red = red;
        vertex.green = green;
        vertex.blue = blue;
        vertex.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        Vertex vertex = this.current();
        vertex.u = u;
        vertex.v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        this.current().overlay = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        this.current().light = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = this.current();
        vertex.normalX = x;
        vertex.normalY = y;
        vertex.normalZ = z;
        return this;
    }

    /**
     * Stand-in only: one recorded vertex. Attributes never set stay 0.
     */
    public static final class Vertex {
        public float x;
        public float y;
        public float z;
        public int red;
        public int green;
        public int blue;
        public int alpha;
        public float u;
        public float v;
        /** Packed overlay, u | v << 16. */
        public int overlay;
        /** Packed light, block | sky << 16. */
        public int light;
        public float normalX;
        public float normalY;
        public float normalZ;

        @Override
        public String toString() {
            return String.format(Locale.ROOT,
                    "pos(%.4f, %.4f, %.4f) rgba(%d, %d, %d, %d) uv(%.4f, %.4f) overlay(%d, %d) light(%d, %d) normal(%.3f, %.3f, %.3f)",
                    this.x, this.y, this.z, this.red, this.green, this.blue, this.alpha, this.u, this.v,
                    this.overlay & 0xFFFF, this.overlay >>> 16, this.light & 0xFFFF, this.light >>> 16,
                    this.normalX, this.normalY, this.normalZ);
        }
    }
}
