/*
 * Rewrites the baked block-state model map after baking so that blocks listed in MesherRegistry
 * render through smoothing models. For every possible state of each listed block, the original
 * model is wrapped in a MesherBlockModel when the entry names a mesher, or in a
 * TranslationAdapterModel when it names an adapter. Entries whose mesher or adapter id does not
 * resolve leave the state's model untouched. The snow layer's quad data is captured first so
 * smoothed blocks can take on snow's look.
 */
package fr.velnoren.nocubesreloaded.neoforge.client;

import fr.velnoren.nocubesreloaded.common.client.QuadBaker;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.AdapterRegistry;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.IAdapter;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;

import java.util.Map;

import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Class responsible of replacing the block models
 */
@EventBusSubscriber(modid = "nocubesreloaded", value = Dist.CLIENT)
public class BlockModelReplacer {

    @SubscribeEvent
    public static void switchModel(ModelEvent.ModifyBakingResult event) {
        Map<BlockState, BlockStateModel> modelRegistry = event.getBakingResult().blockStateModels();

        BlockState snowState = Blocks.SNOW.defaultBlockState();
        BlockStateModel baseSnow = modelRegistry.get(snowState);
        // Captured once before the loop and passed to every mesher model except snow and snow
        // block themselves, which receive null.
        QuadBaker.QuadData snowQuadData = NeoQuadBaker.quadDataFromModel(snowState, baseSnow);

        MesherRegistry.getBlockToMesherMap().entrySet().stream().forEach(entry -> {
            Block block = BuiltInRegistries.BLOCK.getValue(entry.getKey());
            // An id not in the block registry resolves to air here, so such entries are skipped.
            if (block == Blocks.AIR) {
                return;
            }

            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                BlockStateModel originalModel = modelRegistry.get(state);

                MesherRegistry.MesherData data = entry.getValue();
                if (data.mesherId() != null) {
                    IMesher<?> mesher = MesherRegistry.getMesher(data.mesherId());

                    if (mesher == null) {
                        continue;
                    }

                    // States that are already wrapped are skipped, so a second run of this event
                    // does not nest one mesher model inside another.
                    if (originalModel instanceof MesherBlockModel<?>) {
                        continue;
                    }

                    modelRegistry.put(state,
                            new MesherBlockModel<>(mesher, originalModel,
                                    block != Blocks.SNOW && block != Blocks.SNOW_BLOCK ? snowQuadData : null));
                } else if (data.adapterId() != null) {
                    IAdapter adapter = AdapterRegistry.getAdapter(data.adapterId());
                    if (adapter == null) {
                        continue;
                    }

                    modelRegistry.put(state, new TranslationAdapterModel(originalModel, adapter));
                }
            }
        });
    }
}
