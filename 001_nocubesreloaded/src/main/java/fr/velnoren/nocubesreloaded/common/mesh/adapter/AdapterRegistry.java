package fr.velnoren.nocubesreloaded.base.mesh.adapter;

import fr.velnoren.nocubesreloaded.base.mesh.mesher.MesherRegistry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegistryBuilder;

/**
 * Subscribed on the mod event bus, where NewRegistryEvent is fired.
 */
@Mod.EventBusSubscriber(modid = "nocubesreloadedbase", bus = Mod.EventBusSubscriber.Bus.MOD)
public class AdapterRegistry
{
    public static final ResourceKey<Registry<IAdapter>> REGISTRY_KEY = ResourceKey.createRegistryKey(new ResourceLocation("nocubesreloadedbase", "adapter"));
    /**
     * Built when the class loads and added to the game's registries in registerRegistry;
     * sync(false) keeps its contents from being synchronised to clients.
     */
    private static Registry<IAdapter> ADAPTER_REGISTRY = new RegistryBuilder<>(REGISTRY_KEY).sync(false).create();

    @SubscribeEvent
    public static void registerRegistry(NewRegistryEvent event)
    {
        event.register(ADAPTER_REGISTRY);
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
