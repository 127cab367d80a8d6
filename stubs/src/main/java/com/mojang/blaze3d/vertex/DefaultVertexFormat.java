// Stand-in for Minecraft 1.21.10's com.mojang.blaze3d.vertex.DefaultVertexFormat: only the members the stand-ins use.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** The layout of BakedQuad vertices: 8 ints. */
    public static final VertexFormat BLOCK = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("Color", VertexFormatElement.COLOR)
            .add("UV0", VertexFormatElement.UV0)
            .add("UV2", VertexFormatElement.UV2)
            .add("Normal", VertexFormatElement.NORMAL)
            .padding(1)
            .build();

    /** The format of the vanilla lines pipelines. */
    public static final VertexFormat POSITION_COLOR_NORMAL = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("Color", VertexFormatElement.COLOR)
            .add("Normal", VertexFormatElement.NORMAL)
            .padding(1)
            .build();
}
