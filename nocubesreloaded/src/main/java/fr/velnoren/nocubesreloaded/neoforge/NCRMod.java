/*
 * Mod entrypoint that hands the shared core its platform hooks, a factory for block context caches
 * and the client config instance, then registers that config with the mod container.
 */
package fr.velnoren.nocubesreloaded.neoforge;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.neoforge.config.NeoClientConfig;
import fr.velnoren.nocubesreloaded.neoforge.utils.BlockContextCacheBuilder;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/**
 * Main entrypoint of NoCubesReloaded
 */
@Mod("nocubesreloaded")
public class NCRMod {

    public NCRMod(ModContainer modContainer) {
        NCR.init(new NCR.Platform(BlockContextCacheBuilder::make, NeoClientConfig.INSTANCE));
        NeoClientConfig.init(modContainer);
    }
}
