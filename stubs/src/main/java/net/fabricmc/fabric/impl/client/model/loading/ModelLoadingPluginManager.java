// Stand-in for Fabric API's model loading implementation (net.fabricmc.fabric.impl.client.model.loading):
// keeps the registered plugins and applies them to a bake. Stand-in only; the start calls it.
package net.fabricmc.fabric.impl.client.model.loading;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelLoadingPluginManager {
    private static final List<ModelLoadingPlugin> PLUGINS = new CopyOnWriteArrayList<>();

    private ModelLoadingPluginManager() {
    }

    public static void registerPlugin(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    /**
     * What the host does on each bake: initialises every registered plugin with a fresh context,
     * then passes each block state's baked model through the after-bake modifiers the plugins
     * registered (in registration order) and puts the result back into {@code models}.
     */
    public static void modifyBlockModelsAfterBake(Map<BlockState, BlockStateModel> models, ModelBaker baker) {
        Event<ModelModifier.AfterBakeBlock> afterBakeBlock = EventFactory.createArrayBacked(ModelModifier.AfterBakeBlock.class,
                modifiers -> (model, context) -> {
                    for (ModelModifier.AfterBakeBlock modifier : modifiers) {
                        model = modifier.modifyModelAfterBake(model, context);
                    }
                    return model;
                });
        ModelLoadingPlugin.Context pluginContext = () -> afterBakeBlock;
        for (ModelLoadingPlugin plugin : PLUGINS) {
            plugin.initialize(pluginContext);
        }

        for (Map.Entry<BlockState, BlockStateModel> entry : models.entrySet()) {
            entry.setValue(afterBakeBlock.invoker().modifyModelAfterBake(entry.getValue(), new BlockContext(entry.getKey(), baker)));
        }
    }

    private record BlockContext(BlockState state, ModelBaker baker) implements ModelModifier.AfterBakeBlock.Context {
    }
}
