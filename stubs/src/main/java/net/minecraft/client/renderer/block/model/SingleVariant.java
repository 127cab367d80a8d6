// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.block.model.SingleVariant: the plain model
// that the stand-in model bake gives each block state.
package net.minecraft.client.renderer.block.model;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/**
 * A block state model with exactly one part.
 */
public record SingleVariant(BlockModelPart model) implements BlockStateModel {
    @Override
    public void collectParts(RandomSource random, List<BlockModelPart> parts) {
        parts.add(this.model);
    }

    @Override
    public TextureAtlasSprite particleIcon() {
        return this.model.particleIcon();
    }
}
