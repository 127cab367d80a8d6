/*
 * Client entry point that registers the model replacer plugin, the smoothing toggle key and two
 * custom render pipelines. It then defers the liquid renderer's setup until the client has fully
 * started.
 */
package fr.velnoren.nocubesreloaded.fabric.client;

import fr.velnoren.nocubesreloaded.common.client.LiquidRenderer;
import fr.velnoren.nocubesreloaded.common.client.NCRRenderTypes;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.Minecraft;

@Environment(EnvType.CLIENT)
public class NCRFabricClient implements ClientModInitializer
{

    @Override
    public void onInitializeClient()
    {
        ModelLoadingPlugin.register(BlockModelReplacerPlugin.INSTANCE);
        FabricKeyMappings.init();

        RenderPipelines.register(NCRRenderTypes.LINES_THROUGH_WALLS_PIPELINE);
        RenderPipelines.register(NCRRenderTypes.LINES_WITH_LIGHT_PIPELINE);

        // LiquidRenderer.init is deferred to CLIENT_STARTED, which fires once the game client is
        // running rather than during mod initialisation.
        ClientLifecycleEvents.CLIENT_STARTED.register(this::onClientStarted);
    }

    private void onClientStarted(Minecraft minecraft) {
        LiquidRenderer.init();
    }
}
