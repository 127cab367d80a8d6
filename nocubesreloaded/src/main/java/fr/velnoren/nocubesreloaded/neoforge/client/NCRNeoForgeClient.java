/*
 * Client-only entrypoint that registers this mod's config screen factory when constructed and
 * initializes the shared liquid renderer at client setup.
 */
package fr.velnoren.nocubesreloaded.neoforge.client;

import fr.velnoren.nocubesreloaded.common.client.LiquidRenderer;
import fr.velnoren.nocubesreloaded.neoforge.config.NeoConfigurationScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-side entrypoint of NoCubesReloaded
 */
@Mod(value = "nocubesreloaded", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "nocubesreloaded", value = Dist.CLIENT)
public class NCRNeoForgeClient {

    public NCRNeoForgeClient(ModContainer modContainer) {
        // Makes NeoConfigurationScreen.buildScreen the factory for this mod's settings screen.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, NeoConfigurationScreen::buildScreen);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Runs on the client setup event, which fires after the mod constructors, so the liquid
        // renderer is initialized once.
        LiquidRenderer.init();
    }
}
