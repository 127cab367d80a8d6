// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.block.model.BlockModelPart (with
// NeoForge's render type): only the members this mod calls.
package net.minecraft.client.renderer.block.model;

import java.util.List;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface BlockModelPart {
    /** The quads culled with the given side, or the unculled ones for null. */
    List<BakedQuad> getQuads(@Nullable Direction side);

    boolean useAmbientOcclusion();

    TextureAtlasSprite particleIcon();

    /** NeoForge: the layer this part is drawn in. */
    ChunkSectionLayer getRenderType(BlockState state);
}
