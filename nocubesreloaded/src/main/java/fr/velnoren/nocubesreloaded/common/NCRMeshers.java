/*
 * Registers the cuboid mesher under the mod namespace in a static field initializer.
 */
package fr.velnoren.nocubesreloaded.common;

import fr.velnoren.nocubesreloaded.common.mesh.mesher.CuboidMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.utils.IdValue;

import net.minecraft.resources.ResourceLocation;

public class NCRMeshers {

	public static final IdValue<IMesher<?>> CUBOID = MesherRegistry.register(ResourceLocation.fromNamespaceAndPath(NCR.MOD_ID, "cuboid"), new CuboidMesher());

	/**
	 * Calling this empty method forces class initialization, which runs the CUBOID registration
	 * above.
	 */
	public static void init()
	{
		// Load class
	}

}
