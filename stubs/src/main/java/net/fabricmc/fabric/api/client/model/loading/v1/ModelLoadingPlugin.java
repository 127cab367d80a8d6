// Stand-in for Fabric API's net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin: only the
// members this mod uses.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.model.loading.ModelLoadingPluginManager;

/**
 * A plugin that hooks into each model bake; it is initialised again with a fresh context on every
 * bake.
 */
@FunctionalInterface
public interface ModelLoadingPlugin {
    static void register(ModelLoadingPlugin plugin) {
        ModelLoadingPluginManager.registerPlugin(plugin);
    }

    void initialize(Context pluginContext);

    interface Context {
        /** Listeners may replace each block state's model once it is baked. */
        Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake();
    }
}
