/*
 * Holds the mod id, logger and the one Platform given at startup; init stores it and then triggers
 * the mesher and adapter registrations, so platform() returns null until init has run.
 */
package fr.velnoren.nocubesreloaded.common;

import com.google.common.base.Preconditions;

import fr.velnoren.nocubesreloaded.common.config.ClientConfig;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NCR {

	public static final String MOD_ID = "nocubesreloaded";
	public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

	private static Platform platform;

	public static Platform platform()
	{
		return platform;
	}

	public static void init(Platform platform)
	{
		// A second call fails with IllegalStateException before anything is overwritten.
		Preconditions.checkState(NCR.platform == null, "NCR initialized twice !");
		NCR.platform = platform;
		NCRMeshers.init();
		NCRAdapters.init();
	}

	public record Platform(BlockContextCache.Builder blockCacheBuilder, ClientConfig clientConfig)
	{}
}
