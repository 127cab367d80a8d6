// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.chunk.ChunkSectionLayer: only the members this mod and the plain models use.
package net.minecraft.client.renderer.chunk;

/**
 * The layer of a chunk section a block's quads are drawn in.
 */
public enum ChunkSectionLayer {
    /**
     * The game's enum also has TRANSLUCENT and TRIPWIRE.
     */
    SOLID,
    CUTOUT_MIPPED,
    CUTOUT
}
