/*
 * Baked model that draws a block from a per-position mesh instead of fixed quads. getModelData
 * runs for each block position and packs three things into one IModelData: the base model's own
 * data, a snow flag and the mesh from CustomMesherRegistry. getQuads later unpacks them and hands
 * them to the IMeshDecorator, which turns the mesh into BakedQuads. Most other queries go to the
 * wrapped baseModel, and ambient occlusion does too unless the decorator overrides it.
 */
package fr.velnoren.nocubesreloaded.client;

import fr.velnoren.nocubesreloaded.mesh.mesher.CustomMesherRegistry;

import java.util.List;
import java.util.Random;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.client.renderer.model.BakedQuad;
import net.minecraft.client.renderer.model.IBakedModel;
import net.minecraft.client.renderer.model.ItemOverrideList;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IEnviromentBlockReader;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.model.data.EmptyModelData;
import net.minecraftforge.client.model.data.IDynamicBakedModel;
import net.minecraftforge.client.model.data.IModelData;
import net.minecraftforge.client.model.data.ModelDataMap;

@OnlyIn(Dist.CLIENT)
public class CustomBlockModel implements IDynamicBakedModel
{
    /**
     * Static builder reused for every position; build() is called once per getModelData call.
     */
    private static final ModelDataMap.Builder MESH_DATA_BUILDER = new ModelDataMap.Builder().withProperty(CustomModelProperty.MESH).withProperty(CustomModelProperty.BASE_DATA);

    private final IMeshDecorator decorator;
    private final IBakedModel baseModel;

    public CustomBlockModel(IMeshDecorator decorator, IBakedModel baseModel)
    {
        this.decorator = decorator;
        this.baseModel = baseModel;
    }

    @Override
    @Nonnull
    public IModelData getModelData(@Nonnull IEnviromentBlockReader world, @Nonnull BlockPos pos, @Nonnull BlockState state, @Nonnull IModelData tileData)
    {
        // The base model computes its data first, so a wrapped model that needs extra data still
        // receives it at quad time through BASE_DATA.
        tileData = baseModel.getModelData(world, pos, state, tileData);
        IModelData newData = MESH_DATA_BUILDER.build();
        newData.setData(CustomModelProperty.BASE_DATA, tileData);
        // True only when the state at the func_177984_a neighbour is the snow block; decorators
        // use this flag to pick the snow sprite.
        newData.setData(CustomModelProperty.HAS_SNOW, world.func_180495_p(pos.func_177984_a()).func_177230_c() == Blocks.field_150433_aE);
        newData.setData(CustomModelProperty.MESH, CustomMesherRegistry.generateMesh(world, pos, state));
        return newData;
    }

    /**
     * Falls back to EmptyModelData when no BASE_DATA was set, for example when getQuads receives
     * data not built by getModelData, so decorators never get null.
     */
    private static IModelData getBaseData(IModelData data)
    {
        IModelData baseData = data.getData(CustomModelProperty.BASE_DATA);
        return baseData == null ? EmptyModelData.INSTANCE : baseData;
    }

    /**
     * A missing HAS_SNOW entry counts as false.
     */
    private static boolean hasSnow(IModelData data)
    {
        Boolean snowy = data.getData(CustomModelProperty.HAS_SNOW);
        return snowy == null ? false : snowy;
    }

    @Nonnull
    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, @Nonnull Random rand, @Nonnull IModelData extraData)
    {
        // MESH can be null here, in which case the decorators in MeshDecorators return an empty
        // list.
        return decorator.decorate(extraData.getData(CustomModelProperty.MESH), state, side, rand, hasSnow(extraData), getBaseData(extraData));
    }

    @Override
    public boolean func_177555_b()
    {
        // An empty Optional from the decorator defers to the base model's answer.
        return decorator.isAmbientOcclusion().orElse(baseModel.func_177555_b());
    }

    @Override
    public boolean func_177556_c()
    {
        return baseModel.func_177556_c();
    }

    @Override
    public TextureAtlasSprite func_177554_e()
    {
        return baseModel.func_177554_e();
    }

    @Override
    public boolean func_188618_c()
    {
        return false;
    }

    @Override
    public ItemOverrideList func_188617_f()
    {
        return baseModel.func_188617_f();
    }
}
