// Stand-in for NeoForge's net.neoforged.neoforge.client.model.IQuadTransformer: only the members this mod
// uses (the offsets into a BakedQuad's vertex data).
package net.neoforged.neoforge.client.model;

public interface IQuadTransformer {
    /** Ints per vertex in the DefaultVertexFormat.BLOCK layout. */
    int STRIDE = 8;
    /** Offsets inside a vertex: x, y, z; colour (ABGR); u, v; packed light; packed normal. */
    int POSITION = 0;
    int COLOR = 3;
    int UV0 = 4;
    int UV2 = 6;
    int NORMAL = 7;
}
