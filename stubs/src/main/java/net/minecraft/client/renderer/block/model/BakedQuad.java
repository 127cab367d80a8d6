// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.block.model.BakedQuad (NeoForge's record
// form): only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/**
 * One quad ready to draw. {@code vertices} holds 4 vertices of 8 ints each, in the
 * DefaultVertexFormat.BLOCK layout: x, y, z (float bits), colour (ABGR), u, v (float bits), packed
 * light (block | sky << 16), packed normal (signed bytes x, y, z).
 */
public record BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite,
                        boolean shade, int lightEmission, boolean hasAmbientOcclusion) {
}
