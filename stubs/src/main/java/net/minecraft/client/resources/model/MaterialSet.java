// Stand-in for Minecraft 1.21.10's net.minecraft.client.resources.model.MaterialSet: only the members this mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Looks up the sprite of a material.
 */
public interface MaterialSet {
    TextureAtlasSprite get(Material material);
}
