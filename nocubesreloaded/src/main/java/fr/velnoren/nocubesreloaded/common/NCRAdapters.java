/*
 * Registers the plant adapter under the mod namespace in a static field initializer.
 */
package fr.velnoren.nocubesreloaded.common;

import fr.velnoren.nocubesreloaded.common.mesh.adapter.AdapterRegistry;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.IAdapter;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.PlantAdapter;
import fr.velnoren.nocubesreloaded.common.utils.IdValue;

import net.minecraft.resources.ResourceLocation;

public class NCRAdapters {

	public static final IdValue<IAdapter> PLANT = AdapterRegistry.register(ResourceLocation.fromNamespaceAndPath(NCR.MOD_ID, "plant"), new PlantAdapter());

	/**
	 * Calling this empty method forces class initialization, which runs the PLANT registration
	 * above.
	 */
	public static void init()
	{
		// Load class
	}

}
