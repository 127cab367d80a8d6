// Stand-in for Fabric API's net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier: only the members
// this mod uses.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelModifier {
    private ModelModifier() {
    }

    @FunctionalInterface
    public interface AfterBakeBlock {
        /** Returns the model to use for the state: the given one or a replacement. */
        BlockStateModel modifyModelAfterBake(BlockStateModel model, Context context);

        interface Context {
            BlockState state();

            ModelBaker baker();
        }
    }
}
