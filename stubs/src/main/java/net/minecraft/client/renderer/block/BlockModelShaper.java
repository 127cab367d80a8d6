// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.block.BlockModelShaper: only the members this
// mod and the stand-ins use.
package net.minecraft.client.renderer.block;

import java.util.Map;

import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The baked model of each block state, replaced on every model bake.
 */
public class BlockModelShaper {
    private Map<BlockState, BlockStateModel> modelByStateCache = Map.of();

    public BlockStateModel getBlockModel(BlockState state) {
        // Null if absent; Minecraft returns the missing model.
        return this.modelByStateCache.get(state);
    }

    public void replaceCache(Map<BlockState, BlockStateModel> modelByStateCache) {
        this.modelByStateCache = modelByStateCache;
    }
}
