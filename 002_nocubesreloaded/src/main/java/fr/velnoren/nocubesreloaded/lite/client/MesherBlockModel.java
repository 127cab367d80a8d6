/*
 * Wraps a block's baked model so that smoothed mesh quads replace the wrapped model's quads.
 * getModelData runs first and packs several values into one ModelData: a render flag, the wrapped
 * model's own data, the mesher's configuration, whether snow sits above, and the neighbourhood
 * cache. getQuads reads them back. If the flag is absent, the wrapped model renders unchanged. If
 * it is false, nothing renders. Otherwise the mesher emits quads that take a texture from snow,
 * from the wrapped model's first non-empty face, or from its particle sprite, plus per-vertex
 * light from LightUtils.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import fr.velnoren.nocubesreloaded.base.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.base.utils.BlockContextCache;
import fr.velnoren.nocubesreloaded.lite.LiteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This model wraps a base state model, and delegates or replaces it depending on whether mesh data is available.
 * 
 * If the smoothable is interested by rendering its original model on specific cases, it should wrap this model again.
 * 
 */
@SuppressWarnings("unchecked")
public class MesherBlockModel<Config> extends BakedModelWrapper<BakedModel>
{
    private final IMesher<Config> mesher;
    /**
     * May be null, in which case the snow texture branch in getQuads is never taken.
     */
    private final QuadBaker.QuadData snowQuad;
    /**
     * Read once, with empty model data; it is the last-resort texture when the wrapped model
     * yields no face quads in any searched direction.
     */
    private final TextureAtlasSprite defaultSprite;
    /**
     * Tint index kept when no original quad supplies one.
     */
    private static final int DEFAULT_TINT_INDEX = -1;
    private static final boolean DEFAULT_APPLY_DIFFUSE_LIGHTING = true;
    
    public MesherBlockModel(IMesher<Config> mesher, BakedModel baseModel, QuadBaker.QuadData snowData)
    {
        super(baseModel);
        this.mesher = mesher;
        this.snowQuad = snowData;
        this.defaultSprite = baseModel.getParticleIcon(ModelData.EMPTY);
    }
    
    @Override
    public @NotNull ModelData getModelData(@NotNull BlockAndTintGetter world, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull ModelData tileData)
    {
        // A null cache yields NOT_RENDERED, so both getQuads and getRenderTypes return nothing for
        // this block.
        BlockContextCache cache = BlockContextCache.make(world, pos);
        if (cache == null) return CustomModelData.NOT_RENDERED;
        
        // The wrapped model's data is computed here and nested under BASE_DATA, so every later
        // call into originalModel receives it unchanged.
        tileData = this.originalModel.getModelData(world, pos, state, tileData);
        Config mesh = this.mesher.getMeshConfiguration(cache, pos, state);

        // SHOULD_RENDER is set to true, which makes getQuads take the mesh path rather than
        // delegate.
        return ModelData.builder()
                .with(CustomModelData.SHOULD_RENDER, true)
                .with(CustomModelData.BASE_DATA, tileData)
                .with(CustomModelData.MESH_CONFIG, mesh)
                .with(CustomModelData.HAS_SNOW, cache.getBlockState(0, 1, 0).getBlock() == Blocks.SNOW)
                .with(CustomModelData.CONTEXT_CACHE, cache)
                .build();
    }

    /**
     * Falls back to ModelData.EMPTY when no nested data exists, for example when getModelData was
     * not used, so the wrapped model never receives null.
     */
    private static ModelData getBaseData(ModelData data)
    {
        ModelData baseData = data.get(CustomModelData.BASE_DATA);
        return baseData == null ? ModelData.EMPTY : baseData;
    }
    
    /**
     * A missing flag counts as no snow.
     */
    private static boolean hasSnow(ModelData data)
    {
        Boolean snowy = data.get(CustomModelData.HAS_SNOW);
        return snowy == null ? false : snowy;
    }
    
    /**
     * The cast is unchecked; C must match the type the mesher returned from getMeshConfiguration.
     */
    @SuppressWarnings("unchecked")
    private static <C> C getMeshConfig(ModelData data)
    {
        return (C) data.get(CustomModelData.MESH_CONFIG);
    }
    
    // May return null when no context cache was stored
    private static BlockContextCache getLightReader(ModelData data)
    {
        return data.get(CustomModelData.CONTEXT_CACHE);
    }

    @Override
    public @NotNull List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, @NotNull RandomSource rand, @NotNull ModelData extraData, @Nullable RenderType renderType)
    {
        Boolean shouldRender = extraData.get(CustomModelData.SHOULD_RENDER);
        
        // The false stored by NOT_RENDERED is autoboxed to Boolean.FALSE, so this identity check
        // matches it.
        if (shouldRender == Boolean.FALSE)
        {
            return Collections.emptyList();
        }
        else if (shouldRender == null)
        {
            // No mesh data: render the original model
            return this.originalModel.getQuads(state, side, rand, getBaseData(extraData), renderType);
        }
        
        Config config = getMeshConfig(extraData);
        
        // With mesh data but no configuration, nothing is drawn and the wrapped model is not used
        // either.
        if (config == null) return Collections.emptyList();
        
        BlockContextCache context = getLightReader(extraData);
        // Face culling uses the cache; with no cache stored, no face is culled.
        if (context != null && !context.shouldRenderFace(side))
        {
            return Collections.emptyList();
        }
        
        boolean hasSnow = hasSnow(extraData);
        
        TextureAtlasSprite sprite;
        int tintIndex;
        boolean applyDiffuseLighting;
        
        // The snow texture requires the config option, snow above, and snow quad data, and it is
        // never used for leaves. A null state counts as not leaves.
        if (LiteConfig.DOES_SNOW_RENDERS_UNDERNEATH.get() && hasSnow && this.snowQuad != null && (state == null || !state.is(BlockTags.LEAVES)))
        {
            // Snow is on top -> The mesh is smoothed under the snow -> we use the snow texture
            sprite = this.snowQuad.sprite;
            tintIndex = this.snowQuad.tintIndex;
            applyDiffuseLighting = this.snowQuad.applyDiffuseLighting;
        }
        else
        {
            // Default case : we try to use the texture of the 'normal block'
            
            sprite = this.defaultSprite;
            tintIndex = DEFAULT_TINT_INDEX;
            applyDiffuseLighting = DEFAULT_APPLY_DIFFUSE_LIGHTING;
            
            ModelData baseData = getBaseData(extraData);
            // The first direction in MODEL_TEXTURE_FACE_ORDER that has any quad supplies sprite,
            // tint and shading, and the loop stops there. If every direction is empty, the
            // defaults above remain.
            for (Direction facing : QuadBaker.MODEL_TEXTURE_FACE_ORDER)
            {
                List<BakedQuad> faceQuads = this.originalModel.getQuads(state, facing, rand, baseData, renderType);
                if (!faceQuads.isEmpty())
                {
                    BakedQuad exampleQuad = faceQuads.get(0);
                    sprite = exampleQuad.getSprite();
                    tintIndex = exampleQuad.getTintIndex();
                    applyDiffuseLighting = exampleQuad.isShade();
                    break;
                }
            }
        }
        
        // Copies are needed because the lambda can only capture effectively final locals.
        final TextureAtlasSprite finalSprite = sprite;
        final int finalTintIndex = tintIndex;
        final boolean finalApplyDiffuseLighting = applyDiffuseLighting;
        List<BakedQuad> meshBakedQuads = new ArrayList<>();
        this.mesher.getQuads(config, side, quad ->
        {
            // Ambient occlusion needs the game setting, the wrapped model's own flag and a stored
            // cache, all three. It is re-evaluated for each emitted quad.
            boolean useAmbientOcclusion = Minecraft.useAmbientOcclusion() && this.originalModel.useAmbientOcclusion() && context != null;
            // One light value is computed per corner, in vertex order 0 to 3, for the mesher's
            // quad on this side.
            meshBakedQuads.add(QuadBaker.buildQuad(quad, rand, finalSprite, finalTintIndex, finalApplyDiffuseLighting,
                    LightUtils.getVertexLightValue(useAmbientOcclusion, context, quad.getVertex(0), side),
                    LightUtils.getVertexLightValue(useAmbientOcclusion, context, quad.getVertex(1), side),
                    LightUtils.getVertexLightValue(useAmbientOcclusion, context, quad.getVertex(2), side),
                    LightUtils.getVertexLightValue(useAmbientOcclusion, context, quad.getVertex(3), side)));
        });
        
        return meshBakedQuads;
    }
    
    /**
     * Reports false in every overload; light for mesh quads is already computed per vertex in
     * getQuads.
     */
    @Override
    public boolean useAmbientOcclusion()
    {
        return false;
    }
    
    public boolean useAmbientOcclusion(BlockState state)
    {
        return false;
    }
    
    public boolean useAmbientOcclusion(BlockState state, RenderType renderType)
    {
        return false;
    }
    
    @Override
    public TextureAtlasSprite getParticleIcon(@NotNull ModelData data)
    {
        // Uses the nested data so the particle texture matches what the wrapped model would show
        // on its own.
        return this.originalModel.getParticleIcon(getBaseData(data));
    }
    
    @Override
    public ChunkRenderTypeSet getRenderTypes(@NotNull BlockState state, @NotNull RandomSource rand, @NotNull ModelData data)
    {
        // For NOT_RENDERED data, no render type is returned, so the block is skipped in every
        // layer.
        if (data.get(CustomModelData.SHOULD_RENDER) == Boolean.FALSE)
        {
            return ChunkRenderTypeSet.none();
        }
        return super.getRenderTypes(state, rand, getBaseData(data));
    }
    
    /** Container class for the model properties */
    private static final class CustomModelData
    {
        /**
         * Keys are shared by getModelData and the readers below; only values written under the
         * same key instance can be read back.
         */
        public static final ModelProperty<Boolean>           SHOULD_RENDER = new ModelProperty<>();
        public static final ModelProperty<ModelData>         BASE_DATA     = new ModelProperty<>();
        public static final ModelProperty<Object>            MESH_CONFIG   = new ModelProperty<>();
        public static final ModelProperty<Boolean>           HAS_SNOW      = new ModelProperty<>();
        public static final ModelProperty<BlockContextCache> CONTEXT_CACHE = new ModelProperty<>();
        
        /**
         * A single shared instance whose only entry is SHOULD_RENDER set to false.
         */
        public static final ModelData NOT_RENDERED = ModelData.builder().with(SHOULD_RENDER, false).build();
    }
}
