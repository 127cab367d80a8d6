package fr.velnoren.nocubesreloaded.common.mesh.adapter;

import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.utils.IdValue;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class AdapterRegistry
{
    private static final Map<ResourceLocation, IAdapter> ADAPTER_REGISTRY = new HashMap<>();

    /**
     * A duplicate name replaces the earlier adapter.
     */
    public static IdValue<IAdapter> register(ResourceLocation location, IAdapter adapter)
    {
        ADAPTER_REGISTRY.put(location, adapter);
        return new IdValue<>(location, adapter);
    }

   /**
     * Used to get the registered adapter
     *
     * @param location The id of the adapter
     * @return the adapter found
    */
    public static IAdapter getAdapter(ResourceLocation location)
    {
        return ADAPTER_REGISTRY.get(location);
    }

    /**
     * Used internally in rendering to get the adapter assigned to the block
     *
     * @param block Block which needs an adapter
     * @return the adapter assigned to the block, or null if there isnt one
     */
    public static IAdapter getAdapter(Block block)
    {
        // Blocks without mesher data, or whose data names no adapter id, get null; a block with
        // only a mesher id has no adapter.
        MesherRegistry.MesherData mesherData = MesherRegistry.getMesherData(block);

        if (mesherData == null)
            return null;

        ResourceLocation adapterLoc  = mesherData.adapterId();

        if (adapterLoc == null)
            return null;

        return ADAPTER_REGISTRY.get(adapterLoc);
    }
}
