// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.block.BlockRenderDispatcher: only the members
// this mod calls. liquidBlockRenderer is public and not final, as the mod's access transformer and
// access widener make it.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    public LiquidBlockRenderer liquidBlockRenderer = new LiquidBlockRenderer();

    public BlockRenderDispatcher(BlockModelShaper blockModelShaper) {
        this.blockModelShaper = blockModelShaper;
    }

    public ModelBlockRenderer getModelRenderer() {
        return this.modelRenderer;
    }

    /** The model baked last for the state. */
    public BlockStateModel getBlockModel(BlockState state) {
        return this.blockModelShaper.getBlockModel(state);
    }
}
