/*
 * Model-loading plugin that swaps baked block models for smoothed or shifted versions according to
 * the mesher registry. At initialise time it expands each registry entry, which maps a block id to
 * mesher data, into every possible state of that block, so the after-bake hook can look models up
 * by their exact state. In that hook a mesher id outranks an adapter id. A matching model becomes
 * a MesherBlockModel with an optional snow overlay, or a TranslationAdapterModel. Every other
 * model passes through unchanged.
 */
package fr.velnoren.nocubesreloaded.fabric.client;

import fr.velnoren.nocubesreloaded.common.client.QuadBaker;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.AdapterRegistry;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.IAdapter;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.registries.BuiltInRegistries;

@Environment(EnvType.CLIENT)
public enum BlockModelReplacerPlugin implements ModelLoadingPlugin
{
    INSTANCE;

    /**
     * Snow texture in the block atlas, resolved per model through the baker's sprite lookup and
     * used as the overlay sprite for blocks other than snow.
     */
    private static final Material SNOW_MATERIAL = Sheets.BLOCKS_MAPPER.apply(ResourceLocation.withDefaultNamespace("snow"));

    @Override
    public void initialize(Context pluginContext)
    {
        // Built once per plugin initialisation and captured by the hook below, so it reflects the
        // registry contents at that moment.
        final Map<BlockState, MesherRegistry.MesherData> statesToMesherData = new HashMap<>();
        MesherRegistry.getBlockToMesherMap().forEach((key, value) -> {
            Block block = BuiltInRegistries.BLOCK.getValue(key);
            // Unknown ids resolve to air in the block registry, and skipping them keeps air states
            // out of the map.
            if (block == Blocks.AIR)
                return;
            for (BlockState state : block.getStateDefinition().getPossibleStates())
            {
                statesToMesherData.put(state, value);
            }
        });

        pluginContext.modifyBlockModelAfterBake().register((originalModel, context) ->
        {
            if (originalModel == null) return null;
            // Lookup is keyed by state, so a model baked without one is left as it is.
            if (context.state() == null) return originalModel;
            MesherRegistry.MesherData data = statesToMesherData.get(context.state());
            if (data == null) return originalModel;
            // When both ids are set, only the mesher id is used and the adapter id is ignored.
            if (data.mesherId() != null)
            {
                IMesher<?> mesher = MesherRegistry.getMesher(data.mesherId());
                // The instanceof test stops an already wrapped model from being wrapped a second
                // time.
                if (mesher != null && !(originalModel instanceof MesherBlockModel<?>))
                {
                    QuadBaker.QuadData snowQuad = null;
                    Block block = context.state().getBlock();

                    // Snow and snow blocks get no overlay of their own texture, and every other
                    // block gets one only if the atlas yields the snow sprite.
                    if (block != Blocks.SNOW && block != Blocks.SNOW_BLOCK)
                    {
                        TextureAtlasSprite snowTexture = context.baker().sprites().get(SNOW_MATERIAL, () -> "SNOW_MATERIAL");

                        if (snowTexture != null)
                        {
                            snowQuad = new QuadBaker.QuadData(-1, snowTexture, 0, true, true, ChunkSectionLayer.SOLID);
                        }
                    }
                    return new MesherBlockModel<>(mesher, originalModel, snowQuad);
                }
            }
            else if (data.adapterId() != null)
            {
                IAdapter adapter = AdapterRegistry.getAdapter(data.adapterId());
                if (adapter != null)
                {
                    return new TranslationAdapterModel(originalModel, adapter);
                }
            }
            // Reached when the named mesher or adapter is not registered, or when the model is
            // already a MesherBlockModel.
            return originalModel;
        });
    }

}
