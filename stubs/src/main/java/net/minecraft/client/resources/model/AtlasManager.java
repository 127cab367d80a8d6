// Stand-in for Minecraft 1.21.10's net.minecraft.client.resources.model.AtlasManager: only the members this mod calls.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.ResourceLocation;

/**
 * The client's texture atlases by id; here only the block atlas.
 */
public class AtlasManager implements MaterialSet {
    /**
     * Only blocks here; the game's manager has more atlases.
     */
    private final Map<ResourceLocation, TextureAtlas> atlases = Map.of(AtlasIds.BLOCKS, new TextureAtlas());

    public TextureAtlas getAtlasOrThrow(ResourceLocation atlasId) {
        TextureAtlas atlas = this.atlases.get(atlasId);
        if (atlas == null) {
            throw new IllegalArgumentException("Invalid atlas id: " + atlasId);
        }
        return atlas;
    }

    @Override
    public TextureAtlasSprite get(Material material) {
        return this.getAtlasOrThrow(material.atlasLocation()).getSprite(material.texture());
    }
}
