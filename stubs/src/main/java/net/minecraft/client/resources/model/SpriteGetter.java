// Stand-in for Minecraft 1.21.10's net.minecraft.client.resources.model.SpriteGetter: only the members this mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Gives the sprite of a material to a model being baked.
 */
public interface SpriteGetter {
    TextureAtlasSprite get(Material material, ModelDebugName name);
}
