/*
 * Swaps the baked models of selected blocks for CustomBlockModel wrappers when models are baked.
 * switchModel first reads the snow block's baked model into QuadData. Then, for every block named
 * in BLOCK_TO_REPLACE, it replaces each of that block's state models with a wrapper holding the
 * old model and a decorator from MeshDecorators.fromBakedModelWithState.
 */
package fr.velnoren.nocubesreloaded.client;

import fr.velnoren.nocubesreloaded.client.QuadBaker.QuadData;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.block.Blocks;
import net.minecraft.client.renderer.BlockModelShapes;
import net.minecraft.client.renderer.model.IBakedModel;
import net.minecraft.client.renderer.model.ModelResourceLocation;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ModelBakeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "nocubesreloaded", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class BlockModelReplacer
{
    /**
     * Registry names of the blocks to replace. It must be filled before ModelBakeEvent fires,
     * since later additions are not seen until the next bake. Names that resolve to no block are
     * dropped by the nonNull filter.
     */
    public static final Set<ResourceLocation> BLOCK_TO_REPLACE = new HashSet<>();

    @SubscribeEvent
    public static void switchModel(ModelBakeEvent event)
    {
        // Quad data of the snow layer model, used for blocks covered with snow
        Map<ResourceLocation, IBakedModel> modelRegistry = event.getModelRegistry();
        IBakedModel baseSnow = modelRegistry.get(BlockModelShapes.func_209554_c(Blocks.field_150433_aE.func_176223_P()));
        QuadData snowQuadData = QuadData.fromModel(baseSnow);

        BLOCK_TO_REPLACE.stream().map(ForgeRegistries.BLOCKS::getValue).filter(Objects::nonNull).flatMap(block -> block.func_176194_O().func_177619_a().stream()).forEach(state ->
        {
            ModelResourceLocation modelLocation = BlockModelShapes.func_209554_c(state);
            IBakedModel oldModel = modelRegistry.get(modelLocation);
            // Models that are already a CustomBlockModel are left alone, so a state is never
            // wrapped twice.
            if (!(oldModel instanceof CustomBlockModel))
            {
                // The snow block and field_196604_cC get null snow data, so their decorator never
                // switches to the snow texture. Every other block uses the snow model's sprite
                // when HAS_SNOW is set.
                modelRegistry.put(modelLocation, new CustomBlockModel(MeshDecorators.fromBakedModelWithState(oldModel, state.func_177230_c() == Blocks.field_150433_aE || state.func_177230_c() == Blocks.field_196604_cC ? null : snowQuadData), oldModel));
            }
        });
    }
}
