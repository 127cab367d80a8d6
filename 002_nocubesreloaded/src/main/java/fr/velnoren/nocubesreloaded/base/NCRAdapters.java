/*
 * Registers one mesh adapter, named "plant", in the adapter registry under the mod's namespace.
 * The key handler looks for that id to find a plant entry.
 */
package fr.velnoren.nocubesreloaded.base;

import fr.velnoren.nocubesreloaded.base.mesh.adapter.AdapterRegistry;
import fr.velnoren.nocubesreloaded.base.mesh.adapter.IAdapter;
import fr.velnoren.nocubesreloaded.lite.client.PlantAdapterModel;

import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class NCRAdapters {

	static final DeferredRegister<IAdapter> REGISTRY = DeferredRegister.create(AdapterRegistry.REGISTRY_KEY, "nocubesreloadedbase");

	/**
	 * The registered IAdapter is the PlantAdapterModel constructor reference itself, which the
	 * supplier returns.
	 */
	public static final DeferredHolder<IAdapter, IAdapter> PLANT = REGISTRY.register("plant", () -> PlantAdapterModel::new);
}
