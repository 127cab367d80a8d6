/*
 * Registers one mesher, named "cuboid", in the mesher registry under the mod's namespace. The key
 * handler compares entries with that id to find the solid-block entry.
 */
package fr.velnoren.nocubesreloaded.base;

import fr.velnoren.nocubesreloaded.base.mesh.mesher.CuboidMesher;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.MesherRegistry;

import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class NCRMeshers {

	static final DeferredRegister<IMesher<?>> REGISTRY = DeferredRegister.create(MesherRegistry.REGISTRY_KEY, "nocubesreloadedbase");

	/**
	 * CuboidMesher::new is the supplier, so the instance is created when the register fires.
	 */
	public static final DeferredHolder<IMesher<?>, IMesher<?>> CUBOID = REGISTRY.register("cuboid", CuboidMesher::new);
}
