// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.block.model.SimpleModelWrapper (NeoForge's
// 4-argument form): only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import java.util.List;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.QuadCollection;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A model part made of fixed quads, drawn in one layer.
 */
public record SimpleModelWrapper(QuadCollection quads, boolean useAmbientOcclusion, TextureAtlasSprite particleIcon,
                                 ChunkSectionLayer renderType) implements BlockModelPart {
    @Override
    public List<BakedQuad> getQuads(@Nullable Direction side) {
        return this.quads.getQuads(side);
    }

    @Override
    public ChunkSectionLayer getRenderType(BlockState state) {
        return this.renderType;
    }
}
