/*
 * Fabric entry point that hands the shared core its platform hooks (a context-cache factory and
 * the client config), then initialises the config and only afterwards rebuilds the mesher registry
 * from it.
 */
package fr.velnoren.nocubesreloaded.fabric;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.fabric.config.FabricClientConfig;
import fr.velnoren.nocubesreloaded.fabric.utils.BlockContextCacheBuilder;

import net.fabricmc.api.ModInitializer;

public class NCRFabricMod implements ModInitializer
{
    @Override
    public void onInitialize()
    {
        NCR.init(new NCR.Platform(
                BlockContextCacheBuilder::make,
                FabricClientConfig.INSTANCE
        ));
        FabricClientConfig.init();
        MesherRegistry.reloadFromConfig();
    }
}
