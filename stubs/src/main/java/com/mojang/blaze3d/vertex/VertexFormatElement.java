// Stand-in for Minecraft 1.21.10's com.mojang.blaze3d.vertex.VertexFormatElement: only the members this mod and the stand-ins use.
package com.mojang.blaze3d.vertex;

/**
 * One attribute of a vertex, with its size in bytes.
 */
public record VertexFormatElement(int byteSize) {
    /**
     * Unlike Minecraft's, holds only a byte size.
     */
    public static final VertexFormatElement POSITION = new VertexFormatElement(12);
    public static final VertexFormatElement COLOR = new VertexFormatElement(4);
    /** Texture coordinates, two floats. */
    public static final VertexFormatElement UV0 = new VertexFormatElement(8);
    /** Lightmap coordinates, two shorts. */
    public static final VertexFormatElement UV2 = new VertexFormatElement(4);
    /** Three signed bytes. */
    public static final VertexFormatElement NORMAL = new VertexFormatElement(3);
}
