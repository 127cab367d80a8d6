/*
 * Client-side Fabric entry point that, at client startup, registers a model loading plugin and
 * then initializes this mod's render types and key mappings.
 */
package fr.velnoren.nocubesreloaded.fabric.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;

@Environment(EnvType.CLIENT)
public class NCRClient implements ClientModInitializer
{
    @Override
    public void onInitializeClient()
    {
        // Registers the shared plugin instance with Fabric's model loading API, which calls it
        // during model loading.
        ModelLoadingPlugin.register(BlockModelReplacerPlugin.INSTANCE);
        FabricRenderTypes.init();
        FabricKeyMappings.init();
    }
}
