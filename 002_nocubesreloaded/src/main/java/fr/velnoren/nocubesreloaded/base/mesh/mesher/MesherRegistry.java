/*
 * Keeps a NeoForge registry of IMesher instances and a map from block ids to the ids of the mesher
 * and adapter each block uses. The registry is created statically and handed to the game when the
 * mod event bus fires NewRegistryEvent. The block map is empty until reloadFromConfig fills it
 * from ClientConfig. getMesher(Block) goes from block id to MesherData, then to the mesher id,
 * then to the registry entry, and returns null if any step has no value.
 */
package fr.velnoren.nocubesreloaded.base.mesh.mesher;

import fr.velnoren.nocubesreloaded.base.NCRBaseMod;
import fr.velnoren.nocubesreloaded.base.config.ClientConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegistryBuilder;

@Mod.EventBusSubscriber(modid = "nocubesreloadedbase", bus = Mod.EventBusSubscriber.Bus.MOD)
public class MesherRegistry {
    public static final ResourceKey<Registry<IMesher<?>>> REGISTRY_KEY = ResourceKey.createRegistryKey(new ResourceLocation("nocubesreloadedbase", "mesher"));
    /**
     * sync(false) keeps the registry's contents from being synced between server and clients.
     */
    private static final Registry<IMesher<?>> MESHER_REGISTRY = new RegistryBuilder<>(REGISTRY_KEY).sync(false).create();

    @SubscribeEvent
    public static void registerRegistry(NewRegistryEvent event) {
        event.register(MESHER_REGISTRY);
    }

    public static IMesher<?> getMesher(ResourceLocation location) {
        return MESHER_REGISTRY.get(location);
    }

    private static final Map<ResourceLocation, MesherData> BLOCK_TO_MESHER = new HashMap<>();

    /**
     * Returns the live map, not a copy, so anything a caller puts in it is wiped by the next
     * reloadFromConfig.
     */
    public static Map<ResourceLocation, MesherData> getBlockToMesherMap() {
        return BLOCK_TO_MESHER;
    }

    private static void registerBlocks(MesherData mesherData, Stream<ResourceLocation> affectedBlocks) {
        affectedBlocks.forEach(loc -> {
            // put returns the previous entry, so if two config entries list the same block, the
            // later one wins and a warning is logged.
            MesherData oldMesher = BLOCK_TO_MESHER.put(loc, mesherData);
            if (oldMesher != null) {
                NCRBaseMod.LOGGER.warn("MesherRegistry: The block {} has already a mesher assigned: old mesher is {}, new mesher is {}.", loc, oldMesher, mesherData);
            }
        });
    }

    public static MesherData getMesherData(Block block) {
        // The block is looked up by its built-in registry name, the same ids the config lists.
        ResourceLocation blockLoc = block.builtInRegistryHolder().key().location();
        return BLOCK_TO_MESHER.get(blockLoc);
    }

    public static IMesher<?> getMesher(Block block) {
        MesherData mesherData = getMesherData(block);
        if (mesherData == null) {
            return null;
        }
        ResourceLocation mesherLoc = mesherData.mesherId();
        if (mesherLoc == null) {
            return null;
        }
        return MESHER_REGISTRY.get(mesherLoc);
    }

    public static void reloadFromConfig() {
        // Clearing first means a block dropped from the config loses its mesher instead of keeping
        // a stale one.
        BLOCK_TO_MESHER.clear();
        for (ClientConfig.MesherConfig mesher : ClientConfig.MESHERS) {
            registerBlocks(new MesherData(mesher.mesher, mesher.adapter), mesher.blocks.stream());
        }
    }


    /**
     * getMesher(Block) reads only mesherId; adapterId is carried for callers of getMesherData.
     */
    public record MesherData(ResourceLocation mesherId, ResourceLocation adapterId) {

    }
}
