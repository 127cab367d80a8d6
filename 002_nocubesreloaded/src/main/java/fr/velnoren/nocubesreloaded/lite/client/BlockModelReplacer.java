/*
 * Swaps baked block models after model baking, so that blocks listed in MesherRegistry render
 * through a mesher or an adapter. For each registered block id it walks every block state, finds
 * that state's model location and replaces the model in the event's map. A mesher id takes
 * precedence: the model is wrapped in a MesherBlockModel, which also gets quad data from the snow
 * layer model except for snow and snow blocks. Otherwise an adapter id, if present, lets the
 * adapter build the replacement from the original model.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import fr.velnoren.nocubesreloaded.base.mesh.adapter.AdapterRegistry;
import fr.velnoren.nocubesreloaded.base.mesh.adapter.IAdapter;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.MesherRegistry;

import java.util.Map;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ModelEvent;

@Mod.EventBusSubscriber(modid = "nocubesreloadedbase", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class BlockModelReplacer
{
    @SubscribeEvent
    public static void switchModel(final ModelEvent.ModifyBakingResult event)
    {
        // Puts into this map replace models in the baking result.
        final Map<ResourceLocation, BakedModel> modelRegistry = event.getModels();
        
        // Get the snow model
        final BakedModel baseSnow = modelRegistry.get(BlockModelShaper.stateToModelLocation(Blocks.SNOW.defaultBlockState()));
        // Extracted once and reused for every wrapped model.
        final QuadBaker.QuadData snowQuadData = QuadBaker.QuadData.fromModel(baseSnow);

        // For all blocks, we check if there is a mesher associated, and change the model
        MesherRegistry.getBlockToMesherMap().entrySet().stream().forEach(entry ->
        {
            // Skips entries whose id resolves to no block.
            final Block block = BuiltInRegistries.BLOCK.get(entry.getKey());
            if (block == null) return;
            for (final BlockState state : block.getStateDefinition().getPossibleStates())
            {
                // Change the model, using the state
                final ModelResourceLocation modelLocation = BlockModelShaper.stateToModelLocation(state);
                
                final BakedModel originalModel = modelRegistry.get(modelLocation);

                final MesherRegistry.MesherData data = entry.getValue();
                
                if (data.mesherId() != null) {
                    
                    final IMesher<?> mesher = MesherRegistry.getMesher(data.mesherId());
                    // continue moves on to the next state of the same block, not to the next
                    // registry entry.
                    if (mesher == null) continue;
                    // Don't duplicate model
                    if (originalModel instanceof MesherBlockModel) continue;
                    modelRegistry.put(
                            modelLocation,
                            new MesherBlockModel<>(mesher,
                                    originalModel,
                                    // We don't need to add the snow particle for snowy blocks or snow adaptations
                                    (block == Blocks.SNOW || block == Blocks.SNOW_BLOCK) ? null : snowQuadData));
                } else if (data.adapterId() != null) {
                    // An unknown adapter id leaves the original model in place.
                    final IAdapter adapter = AdapterRegistry.getAdapter(data.adapterId());
                    if (adapter == null) continue;
                    modelRegistry.put(
                            modelLocation,
                            adapter.makeModel(originalModel, data));
                }
            }
        });
    }
}
