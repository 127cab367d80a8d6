/*
 * Keeps two static lookup tables: mesher id to mesher, and block id to MesherData, which names a
 * mesher and/or an adapter. reloadFromConfig rebuilds the block table from the client config.
 * getMesher(Block) chains both tables and returns null when the block has no entry, has no mesher
 * id, or names an unregistered mesher.
 */
package fr.velnoren.nocubesreloaded.common.mesh.mesher;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.utils.IdValue;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class MesherRegistry
{
	private static final Map<ResourceLocation, IMesher<?>> MESHER_REGISTRY = new HashMap<>();
	
	/**
	 * A repeated id only logs a warning; the later mesher replaces the earlier one.
	 */
	public static IdValue<IMesher<?>> register(ResourceLocation location, IMesher<?> mesher)
	{
		IMesher<?> previousMesher = MESHER_REGISTRY.get(location);
		if (previousMesher != null)
			NCR.LOGGER.warn("Two meshers registered with the same name !");
		MESHER_REGISTRY.put(location, mesher);
		return new IdValue<>(location, mesher);
	}
	
	public static IMesher<?> getMesher(ResourceLocation location)
	{
		return MESHER_REGISTRY.get(location);
	}
	
	private static final Map<ResourceLocation, MesherData> BLOCK_TO_MESHER = new HashMap<>();

	/**
	 * Returns the map itself, so changes made through it affect every lookup.
	 */
	public static Map<ResourceLocation, MesherData> getBlockToMesherMap()
	{
		return BLOCK_TO_MESHER;
	}

	public static void registerBlock(ResourceLocation blockId, MesherData mesherData)
	{
		MesherData oldMesher = BLOCK_TO_MESHER.put(blockId, mesherData);
		if(oldMesher != null)
			NCR.LOGGER.warn("MesherRegistry: The block {} has already a mesher assigned: old mesher is {}, new mesher is {}.", blockId, oldMesher, mesherData);
	}
	
	public static void reloadFromConfig()
	{
		// Clearing first drops blocks that the config no longer lists.
		BLOCK_TO_MESHER.clear();
		NCR.platform().clientConfig().meshers(MesherRegistry::registerBlock);
	}
	
	public static MesherData getMesherData(Block block)
	{
		// Keys on the block's id in the built-in registry.
		ResourceLocation blockLoc = block.builtInRegistryHolder().key().location();
		return BLOCK_TO_MESHER.get(blockLoc);
	}

	public static IMesher<?> getMesher(Block block)
	{
		MesherData mesherData = getMesherData(block);
		if(mesherData == null)
			return null;
		ResourceLocation mesherLoc = mesherData.mesherId();
		if(mesherLoc == null)
			return null;
		return MESHER_REGISTRY.get(mesherLoc);
	}
	
	public static record MesherData(ResourceLocation mesherId, ResourceLocation adapterId) { }
}
