/*
 * Wraps a plant's model so the plant follows smoothed terrain beneath it. getModelData scans
 * downward from the plant through plant-adapter blocks until it finds a block with a mesher. It
 * then stores that mesher's id and configuration alongside the wrapped model's own data. getQuads
 * runs that mesher for the UP side and averages all emitted vertex positions. Each original quad
 * is then shifted by that average minus (0.5, 1, 0.5). When no mesher is found, or it emits no
 * vertices, the wrapped model's quads are returned as they are.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import fr.velnoren.nocubesreloaded.base.NCRAdapters;
import fr.velnoren.nocubesreloaded.base.mesh.Vertex;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.base.utils.BlockContextCache;
import fr.velnoren.nocubesreloaded.base.utils.Vec3f;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class PlantAdapterModel extends BakedModelWrapper<BakedModel>
{

    public PlantAdapterModel(BakedModel originalModel, MesherRegistry.MesherData data)
    {
        super(originalModel);
    }

    @Override
    public @NotNull ModelData getModelData(@NotNull BlockAndTintGetter level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull ModelData baseModelData)
    {
        // The wrapped model's data is nested under BASE_DATA in every result, so later calls into
        // the wrapped model always receive it.
        baseModelData = super.getModelData(level, pos, state, baseModelData);
        
        BlockPos.MutableBlockPos mutPos = new BlockPos.MutableBlockPos();
        // The scan covers at most 16 positions, from pos itself (i = 0) down to 15 blocks below.
        for (int i = 0; i < 16; ++i)
        {
            mutPos.setWithOffset(pos, 0, -i, 0);
            BlockState belowState = level.getBlockState(mutPos);
            // The scan stops at air, at a block with no mesher data, or at a block whose adapter
            // is not the plant adapter.
            if (belowState.isAir()) break;
            
            MesherRegistry.MesherData data = MesherRegistry.getMesherData(belowState.getBlock());
            if (data == null) break;
            // For a plant on a plant on smoothed ground, i = 0 and i = 1 are plants with no mesher
            // id and the plant adapter, so the scan continues. At i = 2 the ground has a mesher
            // id, so its mesher is used.
            if (data.mesherId() != null)
                return makeModelDataFromMesher(level, mutPos, belowState, baseModelData, data);
            if (!NCRAdapters.PLANT.getId().equals(data.adapterId()))
                break;
        }
        
        // Nothing usable was found below, so the data carries no mesher id and getQuads returns
        // the base quads.
        return makeModelData(baseModelData);
    }

    @NotNull
    private ModelData makeModelDataFromMesher(@NotNull BlockAndTintGetter level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull ModelData baseModelData, @NotNull MesherRegistry.MesherData data)
    {
        IMesher<?> mesher = MesherRegistry.getMesher(data.mesherId());
        // An unknown mesher id or a missing cache falls back to data without a mesher, leaving the
        // plant unchanged.
        if (mesher == null) return makeModelData(baseModelData);
        
        BlockContextCache cache = BlockContextCache.make(level, pos);
        if (cache == null) return makeModelData(baseModelData);
        // The configuration is built for the block found below, at its own position, not for the
        // plant.
        Object meshConfig = mesher.getMeshConfiguration(cache, pos, state);
        return ModelData.builder()
                .with(CustomModelData.BASE_DATA, baseModelData)
                .with(CustomModelData.MESHER, data.mesherId())
                .with(CustomModelData.MESH_CONFIG, meshConfig)
                .build();
    }
    
    @NotNull
    private ModelData makeModelData(@NotNull ModelData baseModelData)
    {
        return ModelData.builder()
                .with(CustomModelData.BASE_DATA, baseModelData)
                .build();
    }
    
    private static ModelData getBaseData(ModelData data)
    {
        ModelData baseData = data.get(CustomModelData.BASE_DATA);
        return baseData == null ? ModelData.EMPTY : baseData;
    }
    
    private static IMesher<?> getMesher(ModelData data)
    {
        return MesherRegistry.getMesher(data.get(CustomModelData.MESHER));
    }
    
    @SuppressWarnings("unchecked")
    private static <C> C getMeshConfig(ModelData data)
    {
        return (C) data.get(CustomModelData.MESH_CONFIG);
    }
    
    @Override
    public @NotNull List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, @NotNull RandomSource rand, @NotNull ModelData extraData, @Nullable RenderType renderType)
    {
        // Base quads are fetched first so every fallback path can return them directly.
        List<BakedQuad> baseQuads = super.getQuads(state, side, rand, getBaseData(extraData), renderType);
        IMesher<?> mesher = getMesher(extraData);
        if (mesher == null) return baseQuads;
        
        Vector3f center = new Vector3f();
        // A one-element array serves as a counter that the lambda can increment.
        int[] vertexCount = { 0 };
        // Only quads for the UP side are generated, and only their vertex positions are used.
        mesher.getQuads(getMeshConfig(extraData), Direction.UP, quad ->
        {
            for (Vertex vertex : quad)
            {
                center.add(vertex.getPosX(), vertex.getPosY(), vertex.getPosZ());
                vertexCount[0]++;
            }
        });
        
        // With no vertices there is nothing to average; returning here also avoids dividing by
        // zero.
        if (vertexCount[0] == 0) return baseQuads;
        
        // If the vertices average (0.5, 0.8, 0.5), the offset becomes (0, -0.2, 0), lowering every
        // plant quad by 0.2.
        center.div(vertexCount[0]);
        center.sub(0.5f, 1f, 0.5f);
        List<BakedQuad> outputQuads = new ArrayList<>(baseQuads.size());
        
        for (BakedQuad baseQuad : baseQuads)
        {
            // Positions are rewritten in the vertex data of the quad returned by cloneQuad, with
            // the same offset applied to each of the four vertices.
            BakedQuad outputQuad = QuadBaker.cloneQuad(baseQuad);
            int[] vertexData = outputQuad.getVertices();
            for (int vertex = 0; vertex < 4; ++vertex)
            {
                Vec3f pos = QuadBaker.getPosition(vertexData, vertex);
                QuadBaker.position(vertexData, vertex, pos.x + center.x, pos.y + center.y, pos.z + center.z);
            }
            outputQuads.add(outputQuad);
        }
        
        return outputQuads;
    }
    
    @Override
    public TextureAtlasSprite getParticleIcon(@NotNull ModelData data)
    {
        // Uses the nested data so the wrapped model sees its own model data.
        return super.getParticleIcon(getBaseData(data));
    }
    
    @Override
    public ChunkRenderTypeSet getRenderTypes(@NotNull BlockState state, @NotNull RandomSource rand, @NotNull ModelData data)
    {
        return super.getRenderTypes(state, rand, getBaseData(data));
    }
    
    /** Container class for the model properties */
    private static final class CustomModelData
    {
        /**
         * MESHER holds the id rather than the mesher itself; getMesher resolves it again through
         * MesherRegistry on each getQuads call.
         */
        public static final ModelProperty<ModelData>     BASE_DATA   = new ModelProperty<>();
        public static final ModelProperty<ResourceLocation> MESHER = new ModelProperty<>();
        public static final ModelProperty<Object>        MESH_CONFIG = new ModelProperty<>();
    }
}
