/*
 * Wraps a baked block model so that a block is drawn as a mesh built by an IMesher instead of the
 * base model's quads. getModelData runs first for a position: it builds a BlockContextCache, asks
 * the mesher for a per-block configuration, and stores that with the base model's data, a flag for
 * Blocks.f_50125_ above and the cache in ModelData. getQuads and getRenderTypes read those entries
 * back and fall back to the base model when there is no SHOULD_RENDER entry. Each mesher quad
 * becomes a BakedQuad whose sprite comes from the base model or the snow quad, with per-vertex
 * light sampled from neighbouring blocks.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import fr.velnoren.nocubesreloaded.base.mesh.Vertex;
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
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Link the Block Model provided by Minecraft to the custom model provided by NoCubesReloaded */
public class MesherBlockModel<Config> extends BakedModelWrapper<BakedModel> {
	
	/**
	 * Supplies both the per-block configuration in getModelData and the quads in getQuads; the
	 * shared Config type links the two.
	 */
	private final IMesher<Config> mesher;
	/** Cached value of the custom snow quad */
	private final QuadBaker.QuadData snowQuad;
	/** Cached value of the default sprite, if some block does not list block faces */
	private final TextureAtlasSprite defaultSprite;
	
	/**
	 * Used with the next constant when no face of the base model yields a quad to copy from.
	 */
	private static final int DEFAULT_TINT_INDEX = -1;
	private static final boolean DEFAULT_APPLY_DIFFUSE_LIGHTING = true;
	/**
	 * The block channel sits in bits 4 to 7 and the sky channel in bits 20 to 23, so lightMax can
	 * compare each channel on its own.
	 */
	private static final int BLOCK_LIGHT_MASK = 0x0f_0;
	private static final int SKY_LIGHT_MASK = 0xf0_00_00;
	
	public MesherBlockModel(IMesher<Config> mesher, BakedModel baseModel, QuadBaker.QuadData snowData) {
		super(baseModel);
		this.mesher = mesher;
		this.snowQuad = snowData;
		
		// Fetched once with empty data, so getQuads has a sprite even when the base model yields
		// no quads.
		defaultSprite = baseModel.getParticleIcon(ModelData.EMPTY);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public @NotNull ModelData getModelData(@NotNull BlockAndTintGetter world, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull ModelData tileData) {
		
		// A null cache yields NOT_RENDERED, which makes getQuads return nothing and getRenderTypes
		// return none.
		BlockContextCache cache = BlockContextCache.make(world, pos);
		if (cache == null) {
			return CustomModelData.NOT_RENDERED;
		}
		
		// The base model's own data is kept under BASE_DATA so later calls can hand it back to the
		// base model unchanged.
		tileData = this.originalModel.getModelData(world, pos, state, tileData);
		
		// Get mesh configuration
		Config mesh = this.mesher.getMeshConfiguration(cache, pos, state);
		
		// Build model data
		return ModelData.builder()
				.with(CustomModelData.SHOULD_RENDER, true)
				.with(CustomModelData.BASE_DATA, tileData)
				.with((ModelProperty<Config>) CustomModelData.MESH_CONFIG, mesh)
				.with(CustomModelData.HAS_SNOW, cache.getBlockState(0, 1, 0).m_60734_() == Blocks.f_50125_)
				.with(CustomModelData.CONTEXT_CACHE, cache)
				.build();
	}
	
	/**
	 * Returns EMPTY rather than null, so the base model is never given null data.
	 */
	private static ModelData getBaseData(ModelData data) {
		ModelData baseData = data.get(CustomModelData.BASE_DATA);
		return baseData == null ? ModelData.EMPTY : baseData;
	}
	
	private static boolean hasSnow(ModelData data) {
		Boolean snowy = data.get(CustomModelData.HAS_SNOW);
		return snowy == null ? false : snowy;
	}
	
	/**
	 * Unchecked because MESH_CONFIG has a wildcard type; the caller's C must match the Config
	 * stored by getModelData.
	 */
	@SuppressWarnings("unchecked")
	private static <C> C getMeshConfig(ModelData data) {
		return (C) data.get(CustomModelData.MESH_CONFIG);
	}
	
	private static BlockContextCache getLightReader(ModelData data) {
		return data.get(CustomModelData.CONTEXT_CACHE);
	}
	
	@Override
	public @NotNull List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, @NotNull RandomSource rand, @NotNull ModelData extraData, @Nullable RenderType renderType) {
		
		// Three states: FALSE from NOT_RENDERED, TRUE from getModelData, and null when the data
		// was not built here.
		Boolean shouldRender = extraData.get(CustomModelData.SHOULD_RENDER);
		// If the ModelData is marked with SHOULD_RENDER = false, we know that we should render nothing
		if (shouldRender == Boolean.FALSE) {
			return Collections.emptyList();
		}
		// If shouldRender is null, it means we have no smooth context, so use the original model
		if (shouldRender == null) {
			return this.originalModel.getQuads(state, side, rand, getBaseData(extraData), renderType);
		}
		
		// Get the mesh configuration of this block
		Config config = getMeshConfig(extraData);
		if (config == null) {
			return Collections.emptyList();
		}
		
		// Get the light reader for AO and "should render face" test
		BlockContextCache context = getLightReader(extraData);
		// A null context skips this face test, and later it makes every vertex light 0.
		if (context != null && !context.shouldRenderFace(side)) {
			return Collections.emptyList();
		}
		
		// Compute a few values from the base model
		boolean hasSnow = hasSnow(extraData);
		TextureAtlasSprite sprite;
		int tintIndex;
		boolean applyDiffuseLighting;
		
		// The base model supplies the look unless all four hold: the setting is on, the block
		// above was Blocks.f_50125_, a snow quad was given, and the state is not in
		// BlockTags.f_13035_.
		if (!LiteConfig.DOES_SNOW_RENDERS_UNDERNEATH.get() || !hasSnow || this.snowQuad == null || (state != null && state.m_204336_(BlockTags.f_13035_))) {
			sprite = this.defaultSprite;
			tintIndex = DEFAULT_TINT_INDEX;
			applyDiffuseLighting = DEFAULT_APPLY_DIFFUSE_LIGHTING;
			
			ModelData baseData = getBaseData(extraData);
			// The first facing in MODEL_TEXTURE_FACE_ORDER that has any quad wins, and only that
			// facing's first quad is read.
			for (var facing : QuadBaker.MODEL_TEXTURE_FACE_ORDER) {
				List<BakedQuad> quads = this.originalModel.getQuads(state, facing, rand, baseData, renderType);
				if (!quads.isEmpty()) {
					BakedQuad exampleQuad = quads.get(0);
					sprite = exampleQuad.m_173410_();
					tintIndex = exampleQuad.m_111305_();
					applyDiffuseLighting = exampleQuad.m_111307_();
					break;
				}
			}
		} else {
			// Use a custom sprite instead of the base model sprite
			sprite = this.snowQuad.sprite;
			tintIndex = this.snowQuad.tintIndex;
			applyDiffuseLighting = this.snowQuad.applyDiffuseLighting;
		}
		
		// These copies exist because the lambda below can only capture effectively final locals.
		TextureAtlasSprite finalSprite = sprite;
		int finalTintIndex = tintIndex;
		boolean finalApplyDiffuseLighting = applyDiffuseLighting;
		
		List<BakedQuad> meshBakedQuads = new ArrayList<>();
		this.mesher.getQuads(config, side, quad -> {
			// Reads the wrapped model's m_7541_, because this class's own override always returns
			// false.
			boolean useAmbientOcclusion = Minecraft.m_91086_() && this.originalModel.m_7541_() && context != null;
			meshBakedQuads.add(QuadBaker.buildQuad(
					quad, rand,
					finalSprite, finalTintIndex, finalApplyDiffuseLighting,
					getMaxLightValue(useAmbientOcclusion, context, quad.getVertex(0), side),
					getMaxLightValue(useAmbientOcclusion, context, quad.getVertex(1), side),
					getMaxLightValue(useAmbientOcclusion, context, quad.getVertex(2), side),
					getMaxLightValue(useAmbientOcclusion, context, quad.getVertex(3), side)
					));
		});
		return meshBakedQuads;
	}
	
	/**
	 * Row i holds the two axes other than the i-th of X, Y and Z, and the row is chosen by the
	 * ordinal of the side's axis.
	 */
	private static final Direction.Axis[][] PERPENDICULAR_AXIS = {
			{ Direction.Axis.Y, Direction.Axis.Z },
			{ Direction.Axis.X, Direction.Axis.Z },
			{ Direction.Axis.X, Direction.Axis.Y }
	};
	
	/**
	 * Keeps the larger value of each channel separately. For example, 0x00A00030 and 0x00500070
	 * give block 0x70 and sky 0xA00000, so the result is 0x00A00070. Bits outside both masks are
	 * dropped.
	 */
	private static int lightMax(int lightmap1, int lightmap2) {
		int block = Math.max(lightmap1 & BLOCK_LIGHT_MASK, lightmap2 & BLOCK_LIGHT_MASK);
		int sky = Math.max(lightmap1 & SKY_LIGHT_MASK, lightmap2 & SKY_LIGHT_MASK);
		return block | sky;
	}
	
	/**
	 * Gives the vertex the per-channel maximum light over the block and the neighbours around that
	 * vertex on the given side. Offsets are relative to the cache's centre block, and the result
	 * is 0 when useAmbientOcclusion is false.
	 */
	private int getMaxLightValue(boolean useAmbientOcclusion, BlockContextCache context, Vertex v, Direction side) {
		if (!useAmbientOcclusion) {
			return 0;
		}
		
		int x = side.m_122429_(), y = side.m_122430_(), z = side.m_122431_();
		int lightmap = context.getPackedLight(0, 0, 0); // Center light
		// When the neighbour in front of the face has opacity 0x0f, only the block's own light is
		// returned.
		if (context.getOpacity(x, y, z) == 0x0f) {
			// Quick exit if the face is entirely opaque
			return lightmap;
		}
		
		lightmap = lightMax(lightmap, context.getPackedLight(x, y, z)); // Front light
		
		int cdx;
		int cdy;
		int cdz;
		
		boolean checkCorner = false;
		boolean checkCorner2 = false;
		cdx = cdy = cdz = 0;
		
		// On each perpendicular axis the vertex picks its nearer neighbour: a coordinate below 0.5
		// steps -1, otherwise +1. For side offsets (0,1,0) and a vertex at (0.2, 1, 0.8), the axes
		// are X and Z, the side neighbours are (-1,1,0) and (0,1,1), and cd sums to (-1,0,1).
		for (Direction.Axis axis : PERPENDICULAR_AXIS[side.m_122434_().ordinal()]) {
			int dx = axis == Direction.Axis.X ? v.getPosX() < 0.5f ? -1 : 1 : 0;
			int dy = axis == Direction.Axis.Y ? v.getPosY() < 0.5f ? -1 : 1 : 0;
			int dz = axis == Direction.Axis.Z ? v.getPosZ() < 0.5f ? -1 : 1 : 0;
			cdx += dx;
			cdy += dy;
			cdz += dz;
			if (context.getOpacity(x + dx, y + dy, z + dz) < 0x0f) {
				lightmap = lightMax(lightmap, context.getPackedLight(x + dx, y + dy, z + dz)); // Side light
				
				checkCorner = true;
				// Reached only past a side neighbour that is not fully opaque, so light behind an
				// opaque neighbour is not sampled.
				if (context.getOpacity(dx, dy, dz) < 0x0f) {
					lightmap = lightMax(lightmap, context.getPackedLight(dx, dy, dz)); // Corner light
					
					checkCorner2 = true;
				}
			}
		}
		
		// Do not compute this if there is no possible corner
		if (checkCorner) {
			// Samples the diagonal in front of the vertex, (-1,1,1) in the example above, and only
			// after some side neighbour let light through.
			if (context.getOpacity(x + cdx, y + cdy, z + cdz) < 0x0f) {
				lightmap = lightMax(lightmap, context.getPackedLight(x + cdx, y + cdy, z + cdz)); // Corner light, 2nd version
				
				checkCorner2 = true;
			}
			
			// Do not compute this if there is no possibly visible light behind
			if (checkCorner2 && context.getOpacity(cdx, cdy, cdz) < 0x0f) {
				// Samples the diagonal in the block's own layer, and only after a corner sample
				// was taken.
				lightmap = lightMax(lightmap, context.getPackedLight(cdx, cdy, cdz)); //2nd side light
				
				// Repeats the per-axis offsets of the first loop, this time without requiring the
				// side neighbour to be open.
				for (Direction.Axis axis : PERPENDICULAR_AXIS[side.m_122434_().ordinal()]) {
					int dx = axis == Direction.Axis.X ? v.getPosX() < 0.5f ? -1 : 1 : 0;
					int dy = axis == Direction.Axis.Y ? v.getPosY() < 0.5f ? -1 : 1 : 0;
					int dz = axis == Direction.Axis.Z ? v.getPosZ() < 0.5f ? -1 : 1 : 0;
					if (context.getOpacity(dx, dy, dz) < 0x0f) {
						lightmap = lightMax(lightmap, context.getPackedLight(dx, dy, dz)); //2nd corner light
					}
				}
			}
		}
		
		return lightmap;
	}
	
	/**
	 * Returns false, as do both useAmbientOcclusion overloads below; any per-vertex light is baked
	 * into the quads by getMaxLightValue.
	 */
	@Override
	public boolean m_7541_() {
		return false;
	}
	
	@Override
	public boolean useAmbientOcclusion(BlockState state) {
		return false;
	}
	
	@Override
	public boolean useAmbientOcclusion(BlockState state, RenderType renderType) {
		return false;
	}
	
	@Override
	public TextureAtlasSprite getParticleIcon(@NotNull ModelData data) {
		return this.originalModel.getParticleIcon(getBaseData(data));
	}
	
	/**
	 * Blocks marked NOT_RENDERED get no render types; otherwise the wrapped model is asked with
	 * its own data.
	 */
	@Override
	public ChunkRenderTypeSet getRenderTypes(@NotNull BlockState state, @NotNull RandomSource rand, @NotNull ModelData data) {
		if (data.get(CustomModelData.SHOULD_RENDER) == Boolean.FALSE) {
			return ChunkRenderTypeSet.none();
		}
		return super.getRenderTypes(state, rand, getBaseData(data));
	}
	
	/**
	 * Keys for the ModelData that getModelData builds and the other methods read back.
	 */
	private static final class CustomModelData {
		public static final ModelProperty<Boolean> SHOULD_RENDER = new ModelProperty<>();
		public static final ModelProperty<ModelData> BASE_DATA = new ModelProperty<>();
		public static final ModelProperty<?> MESH_CONFIG = new ModelProperty<>();
		public static final ModelProperty<Boolean> HAS_SNOW = new ModelProperty<>();
		public static final ModelProperty<BlockContextCache> CONTEXT_CACHE = new ModelProperty<>();
		
		/**
		 * Shared instance returned whenever getModelData cannot build a context cache.
		 */
		public static final ModelData NOT_RENDERED = ModelData.builder().with(SHOULD_RENDER, false).build();
	}
}
