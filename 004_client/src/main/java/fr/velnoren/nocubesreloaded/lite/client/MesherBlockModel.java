/*
 * Wraps a baked block model so that a block renders as quads produced by an IMesher instead of the
 * base model's own faces. getModelData runs first and packs everything getQuads needs into
 * ModelData: the base model's data, the mesher's configuration, the HAS_SNOW flag and a light
 * reader bound to the position. getQuads unpacks those values and picks one sprite, tint and
 * shading flag for the whole mesh. It then hands every mesher quad to QuadBaker with four
 * per-vertex light values from getMaxLightValue. Most other BakedModel queries are forwarded to
 * the base model.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import fr.velnoren.nocubesreloaded.base.mesh.Vertex;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.lite.LiteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.IDynamicBakedModel;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Config is the mesher's configuration type; it only travels through ModelData between
 * getModelData and getQuads, and is cast back unchecked when it is read.
 */
public class MesherBlockModel<Config> implements IDynamicBakedModel
{
    private final IMesher<Config> mesher;
    private final BakedModel baseModel;
    /**
     * Texture data used instead of the base model's when the snow branch in getQuads applies; a
     * null value turns that branch off.
     */
    private final QuadBaker.QuadData snowQuad;
    /**
     * Fallback sprite, taken once at construction from the base model's particle icon with empty
     * model data; getQuads uses it when no face of the base model yields a quad.
     */
    private final TextureAtlasSprite defaultSprite;
    
    public MesherBlockModel(IMesher<Config> mesher, BakedModel baseModel, QuadBaker.QuadData snowData)
    {
        this.mesher = mesher;
        this.baseModel = baseModel;
        this.snowQuad = snowData;
        this.defaultSprite = baseModel.getParticleIcon(ModelData.EMPTY);
    }
    
    @SuppressWarnings("unchecked") // The mesh configuration property accepts any configuration type
    @NotNull
    @Override
    public ModelData getModelData(@NotNull BlockAndTintGetter world, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull ModelData tileData)
    {
        // The base model's own data is computed first and stored under BASE_DATA, so getQuads can
        // hand it back when it samples the base model's faces.
        tileData = this.baseModel.getModelData(world, pos, state, tileData);
        
        Config mesh = this.mesher.getMeshConfiguration(world, pos, state);
        // HAS_SNOW compares the block at a neighbouring position with Blocks.f_50125_;
        // LIGHT_READER captures world and pos so that light can be sampled later at offsets from
        // this block.
        ModelData customData = ModelData.builder()
            .with(CustomModelData.BASE_DATA, tileData)
            .with((ModelProperty<Object>) CustomModelData.MESH_CONFIG, mesh)
            .with(CustomModelData.HAS_SNOW, world.m_8055_(pos.m_7494_()).m_60734_() == Blocks.f_50125_)
            .with(CustomModelData.LIGHT_READER, ILightReader.of(world, pos, state))
            .build();
        return customData;
    }
    
    /**
     * Each getter below returns a neutral default when its key is absent, as with ModelData.EMPTY:
     * empty data, false, a null config, and the zero-light reader.
     */
    private static ModelData getBaseData(ModelData data)
    {
        ModelData baseData = data.get(CustomModelData.BASE_DATA);
        return baseData == null ? ModelData.EMPTY : baseData;
    }
    
    private static boolean hasSnow(ModelData data)
    {
        Boolean snowy = data.get(CustomModelData.HAS_SNOW);
        return snowy == null ? false : snowy;
    }
    
    @SuppressWarnings("unchecked") // We are sure to get the type we put there
    private static <C> C getMeshConfig(ModelData data)
    {
        return (C) data.get(CustomModelData.MESH_CONFIG);
    }
    
    private static ILightReader getLightReader(ModelData data)
    {
        ILightReader lr = data.get(CustomModelData.LIGHT_READER);
        return lr != null ? lr : ILightReader.empty();
    }
    
    @NotNull
    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, @NotNull RandomSource rand, @NotNull ModelData extraData, @Nullable RenderType renderType)
    {
        Config config = getMeshConfig(extraData);
        boolean hasSnow = hasSnow(extraData);
        ModelData baseData = getBaseData(extraData);
        ILightReader lightReader = getLightReader(extraData);
        // Without a mesh configuration nothing is drawn, not even the base model's faces, and the
        // values read above go unused.
        if (config == null) return Collections.emptyList();
        
        TextureAtlasSprite sprite;
        int tintIndex;
        boolean applyDiffuseLighting;
        // The snow texture needs all of these: the config option, the HAS_SNOW flag, a non-null
        // snowQuad, and a state that is null or outside the BlockTags.f_13035_ tag; failing any
        // one falls back to the base model's texture.
        if (LiteConfig.DOES_SNOW_RENDERS_UNDERNEATH.get() && hasSnow && this.snowQuad != null && (state == null || !state.m_204336_(BlockTags.f_13035_)))
        {
            sprite = this.snowQuad.sprite;
            tintIndex = this.snowQuad.tintIndex;
            applyDiffuseLighting = this.snowQuad.applyDiffuseLighting;    
        }
        else
        {
            sprite = this.defaultSprite;
            tintIndex = DEFAULT_TINT_INDEX;
            applyDiffuseLighting = DEFAULT_APPLY_DIFFUSE_LIGHTING;
            
            // Faces are probed in MODEL_TEXTURE_FACE_ORDER and the first non-empty face wins, so a
            // quad on UP is preferred. If every face, including the null side, is empty, the
            // defaults above stay: defaultSprite, tint -1 and diffuse lighting on.
            for (Direction facing : QuadBaker.MODEL_TEXTURE_FACE_ORDER)
            {
                List<BakedQuad> faceQuads = this.baseModel.getQuads(state, facing, rand, baseData, renderType);
                if (!faceQuads.isEmpty())
                {
                    BakedQuad exampleQuad = faceQuads.get(0);
                    sprite = exampleQuad.m_173410_();
                    tintIndex = exampleQuad.m_111305_();
                    applyDiffuseLighting = exampleQuad.m_111307_();
                    break;
                }
            }
        }
        
        // Effectively final copies, needed because the lambda below captures them.
        TextureAtlasSprite finalSprite = sprite;
        int finalTintIndex = tintIndex;
        boolean finalApplyDiffuseLighting = applyDiffuseLighting;
        
        List<BakedQuad> meshBakedQuads = new ArrayList<>();
        // The mesher pushes its quads through the callback; each one is baked with the chosen
        // texture and a separate light value for each vertex, computed from that vertex's position
        // and the requested side.
        this.mesher.getQuads(config, side, quad -> meshBakedQuads.add(QuadBaker.buildQuad(quad, rand, finalSprite, finalTintIndex, finalApplyDiffuseLighting,
                getMaxLightValue(lightReader, quad.getVertex(0), side),
                getMaxLightValue(lightReader, quad.getVertex(1), side),
                getMaxLightValue(lightReader, quad.getVertex(2), side),
                getMaxLightValue(lightReader, quad.getVertex(3), side))));
        
        return meshBakedQuads;
    }
    
    /**
     * Combines two packed light values channel by channel: each of the two channels,
     * BLOCK_LIGHT_MASK and SKY_LIGHT_MASK, keeps its larger value, and all other bits are dropped.
     * Example: 0x00A00030 and 0x00500070 give block 0x70 and sky 0x00A00000, so the result is
     * 0x00A00070.
     */
    private static int lightMax(int lightmap1, int lightmap2)
    {
        int block = Math.max(lightmap1 & BLOCK_LIGHT_MASK, lightmap2 & BLOCK_LIGHT_MASK);
        int sky = Math.max(lightmap1 & SKY_LIGHT_MASK, lightmap2 & SKY_LIGHT_MASK);
        return block | sky;
    }
    
    /**
     * Returns the brightest light found around one vertex, or 0 when the Minecraft check or the
     * base model's m_7541_ is false. Offsets are relative to the block: (x, y, z) is the unit step
     * of side, or zero when side is null. Each remaining axis steps -1 or +1 toward the vertex's
     * half of the block. Further samples are only taken through neighbours whose opacity is 0.
     */
    private int getMaxLightValue(ILightReader lightReader, Vertex v, Direction side)
    {
        boolean ao = Minecraft.m_91086_() && this.baseModel.m_7541_();
        if (!ao) return 0;
        
        int x = side == null ? 0 : side.m_122429_();
        int y = side == null ? 0 : side.m_122430_();
        int z = side == null ? 0 : side.m_122431_();
        
        //Base line
        int lightmap = lightMax(lightReader.getPackedLight(0, 0, 0), lightReader.getPackedLight(x, y, z));
        
        // An opaque neighbour on the side stops all further sampling, so only the baseline counts.
        if (lightReader.getOpacity(x, y, z) != 0) return lightmap;
        
        //Axial + Diagonal
        boolean checkCorner = false, checkCorner2 = false;
        int cdx = 0, cdy = 0, cdz = 0;
        // For side UP and a vertex at (0.2, 1.0, 0.8), only the X and Z axes are visited, with dx
        // = -1 and dz = +1. Samples are taken at (-1,1,0) and (0,1,1), and the corner offset
        // becomes (-1,0,1). When side is null, all three axes contribute.
        for (Direction.Axis axis : Direction.Axis.values())
        {
            if (side != null && axis == side.m_122434_()) continue;
            int dx = axis == Direction.Axis.X ? v.getPosX() < 0.5f ? -1 : 1 : 0;
            int dy = axis == Direction.Axis.Y ? v.getPosY() < 0.5f ? -1 : 1 : 0;
            int dz = axis == Direction.Axis.Z ? v.getPosZ() < 0.5f ? -1 : 1 : 0;
            cdx += dx;
            cdy += dy;
            cdz += dz;
            
            //Axial
            lightmap = lightMax(lightmap, lightReader.getPackedLight(x + dx, y + dy, z + dz));
            
            //Diagonal
            if (lightReader.getOpacity(x + dx, y + dy, z + dz) == 0)
            {
                // A transparent axial neighbour allows the matching cell beside the block itself,
                // at (dx, dy, dz), to be sampled; if that cell is transparent too, the second
                // corner step is enabled.
                checkCorner = true;
                
                lightmap = lightMax(lightmap, lightReader.getPackedLight(dx, dy, dz));
                if (lightReader.getOpacity(dx, dy, dz) == 0)
                {
                    checkCorner2 = true;
                }
            }
        }
        
        //ShadowCorner
        if (checkCorner)
        {
            //Diagonal
            lightmap = lightMax(lightmap, lightReader.getPackedLight(x + cdx, y + cdy, z + cdz));
            // The corner cell on the side, at side plus the corner offset, is (-1,1,1) in the
            // example above; it is sampled whenever any axial neighbour was transparent.
            if (lightReader.getOpacity(x + cdx, y + cdy, z + cdz) == 0)
            {
                checkCorner2 = true;
            }
        }
        
        //2nd Shadow corner around the vertex
        if (checkCorner2)
        {
            // The corner cell beside the block itself; if it is transparent, the per-axis cells
            // beside the block are sampled again, without any opacity check.
            lightmap = lightMax(lightmap, lightReader.getPackedLight(cdx, cdy, cdz));
            if (lightReader.getOpacity(cdx, cdy, cdz) == 0)
            {
                for (Direction.Axis axis : Direction.Axis.values())
                {
                    if (side != null && axis == side.m_122434_()) continue;
                    int dx = axis == Direction.Axis.X ? v.getPosX() < 0.5f ? -1 : 1 : 0;
                    int dy = axis == Direction.Axis.Y ? v.getPosY() < 0.5f ? -1 : 1 : 0;
                    int dz = axis == Direction.Axis.Z ? v.getPosZ() < 0.5f ? -1 : 1 : 0;
                    
                    //Axial
                    lightmap = lightMax(lightmap, lightReader.getPackedLight(dx, dy, dz));
                }
            }
        }
        
        return lightmap;
    }
    
    @Override
    public boolean m_7541_()
    {
        // Returns false regardless of the base model, while getMaxLightValue reads the base
        // model's m_7541_ rather than this one.
        return false;
    }
    
    @Override
    public boolean useAmbientOcclusion(BlockState state)
    {
        // False for every state as well.
        return false;
    }
    
    /**
     * The remaining overrides forward to the base model unchanged.
     */
    @Override
    public boolean m_7539_()
    {
        return this.baseModel.m_7539_();
    }
    
    @Override
    public boolean m_7547_()
    {
        return this.baseModel.m_7547_();
    }
    
    @Override
    public boolean m_7521_()
    {
        return this.baseModel.m_7521_();
    }
    
    @Override
    public TextureAtlasSprite m_6160_()
    {
        return this.baseModel.m_6160_();
    }
    
    @Override
    public TextureAtlasSprite getParticleIcon(@NotNull ModelData data)
    {
        return baseModel.getParticleIcon(data);
    }

    @Override
    public ItemTransforms m_7442_()
    {
        return this.baseModel.m_7442_();
    }
    
    @Override
    public ItemOverrides m_7343_()
    {
        return this.baseModel.m_7343_();
    }
    
    /**
     * Keys for the values that getModelData stores and the private getters read back; MESH_CONFIG
     * has a wildcard type because Config varies per instance, hence the unchecked casts at both
     * ends.
     */
    private static final class CustomModelData
    {
        public static final ModelProperty<ModelData> BASE_DATA = new ModelProperty<>();
        public static final ModelProperty<?> MESH_CONFIG = new ModelProperty<>();
        public static final ModelProperty<Boolean> HAS_SNOW = new ModelProperty<>();
        public static final ModelProperty<ILightReader> LIGHT_READER = new ModelProperty<>();
    }
    
    private static final int DEFAULT_TINT_INDEX = -1;
    private static final boolean DEFAULT_APPLY_DIFFUSE_LIGHTING = true;
    /**
     * Masks for lightMax that keep bits 4 to 7 of the low 16-bit half (block) and of the high half
     * (sky).
     */
    private static final int BLOCK_LIGHT_MASK = 0x000000F0;
    private static final int SKY_LIGHT_MASK = 0x00F00000;
    
    /**
     * Reads light and opacity at integer offsets from one fixed block position; getMaxLightValue
     * only passes offsets in -1..1 on each axis.
     */
    private interface ILightReader
    {
        /**
         * Reports zero light and zero opacity everywhere, so getMaxLightValue with this reader
         * walks every branch and still returns 0.
         */
        ILightReader EMPTY = new ILightReader()
        {
            @Override
            public int getOpacity(int xOffset, int yOffset, int zOffset)
            {
                return 0;
            }
            
            @Override
            public int getPackedLight(int xOffset, int yOffset, int zOffset)
            {
                return 0;
            }
        };
        
        int getPackedLight(int xOffset, int yOffset, int zOffset);
        int getOpacity(int xOffset, int yOffset, int zOffset);
        
        public static ILightReader empty()
        {
            return EMPTY;
        }
        
        public static ILightReader of(@NotNull BlockAndTintGetter world, @NotNull BlockPos pos, @NotNull BlockState state)
        {
            // One mutable position is shared by both methods and by every call; each call resets
            // it to pos plus the offset before reading.
            BlockPos.MutableBlockPos posMut = new BlockPos.MutableBlockPos();
            
            return new ILightReader()
            {
                @Override
                public int getPackedLight(int xOffset, int yOffset, int zOffset)
                {
                    posMut.m_122154_(pos, xOffset, yOffset, zOffset);
                    return LevelRenderer.m_109541_(world, posMut);
                }
                
                @Override
                public int getOpacity(int xOffset, int yOffset, int zOffset)
                {
                    posMut.m_122154_(pos, xOffset, yOffset, zOffset);
                    return world.m_8055_(posMut).m_60739_(world, posMut);
                }
            };
        }
    }
}
