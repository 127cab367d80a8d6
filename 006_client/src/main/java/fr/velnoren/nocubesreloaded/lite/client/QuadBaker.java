/*
 * Turns mesh Quads into BakedQuads by writing each of the four vertices' position, normal, shaded
 * color, sprite UV and lightmap into a packed int array. A QuadBaker is a reusable Consumer: init
 * stores the sink, random source and texture settings, and each accept bakes one quad and forwards
 * it. The static buildQuad overloads read the normal, texture and randomization modes from
 * LiteConfig on every call. They assign corner UVs, may mirror them, and write the vertices
 * through a VertexMutator. QuadData bundles the sprite, tint and diffuse flag, and can be taken
 * from a model's first quad.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import fr.velnoren.nocubesreloaded.base.mesh.Quad;
import fr.velnoren.nocubesreloaded.base.mesh.Vertex;
import fr.velnoren.nocubesreloaded.base.utils.Vec3f;
import fr.velnoren.nocubesreloaded.lite.LiteConfig;
import fr.velnoren.nocubesreloaded.lite.utils.NormalMode;
import fr.velnoren.nocubesreloaded.lite.utils.RandomizationMode;
import fr.velnoren.nocubesreloaded.lite.utils.TextureMode;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.model.data.EmptyModelData;
import net.minecraftforge.client.model.pipeline.LightUtil;

public class QuadBaker implements Consumer<Quad>
{
	/**
	 * Order in which fromModel probes a model's faces; the trailing null asks for quads with no
	 * face, so those are tried after every side.
	 */
	public static Direction[] MODEL_TEXTURE_FACE_ORDER = { Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN, null };
	
	/**
	 * Per-bake state set only by init; accept before any init throws a NullPointerException
	 * because output is still null.
	 */
	private Consumer<BakedQuad> output;
	private RandomSource rand;
	private TextureAtlasSprite sprite;
	private int tintIndex;
	private boolean applyDiffuseLighting;
	
	public void init(Consumer<BakedQuad> output, RandomSource rand, TextureAtlasSprite sprite, int tintIndex, boolean applyDiffuseLighting)
	{
		this.output = output;
		this.rand = rand;
		this.sprite = sprite;
		this.tintIndex = tintIndex;
		this.applyDiffuseLighting = applyDiffuseLighting;
	}
	
	public void init(Consumer<BakedQuad> output, RandomSource rand, QuadData data)
	{
		this.init(output, rand, data.sprite, data.tintIndex, data.applyDiffuseLighting);
	}
	
	@Override
	public void accept(Quad quad)
	{
		// All four corners get lightmap 0; callers needing per-vertex light use the nine-argument
		// buildQuad instead.
		this.output.accept(buildQuad(quad, this.rand, this.sprite, this.tintIndex, this.applyDiffuseLighting, 0));
	}
	
	public static class QuadData
	{
		public final int tintIndex;
		public final TextureAtlasSprite sprite;
		public final boolean applyDiffuseLighting;
		
		public QuadData(int tintIndex, TextureAtlasSprite sprite, boolean applyDiffuseLighting)
		{
			this.tintIndex = tintIndex;
			this.sprite = sprite;
			this.applyDiffuseLighting = applyDiffuseLighting;
		}
		
		public QuadData(BakedQuad quad)
		{
			this.tintIndex = quad.m_111305_();
			this.sprite = quad.m_173410_();
			this.applyDiffuseLighting = quad.m_111307_();
		}
		
		/**
		 * Copies the settings from the first quad of the first face in MODEL_TEXTURE_FACE_ORDER
		 * that has any, querying with null state and EmptyModelData. Returns null when every probe
		 * is empty.
		 */
		public static QuadData fromModel(BakedModel model)
		{
			QuadData data = null;
			for (Direction facing : MODEL_TEXTURE_FACE_ORDER)
			{
				List<BakedQuad> faceQuads = model.getQuads(null, facing, RandomSource.m_216335_(0), EmptyModelData.INSTANCE);
				if (!faceQuads.isEmpty())
				{
					data = new QuadData(faceQuads.get(0));
					break;
				}
			}
			return data;
		}
	}

	// === Static helper methods === //
	
	public static BakedQuad buildQuad(Quad quad, RandomSource rand, TextureAtlasSprite sprite, int tintIndex, boolean applyDiffuseLighting, int lightmapUV)
	{
		return buildQuad(quad, rand, sprite, tintIndex, applyDiffuseLighting, lightmapUV, lightmapUV, lightmapUV, lightmapUV);
	}

	public static BakedQuad buildQuad(Quad quad, RandomSource rand, TextureAtlasSprite sprite, int tintIndex, boolean applyDiffuseLighting,
									  int lightmapUV0, int lightmapUV1, int lightmapUV2, int lightmapUV3)
	{
		// Vertices 0 to 3 get corner UVs (0,0), (0,16), (16,16), (16,0) on the sprite's 0 to 16
		// scale before mirroring and the texture mode narrow them.
		return buildQuad(LiteConfig.NORMAL_MODE.get(), LiteConfig.TEXTURE_MODE.get(), LiteConfig.RAND_MOD.get(), rand, quad, sprite, tintIndex, applyDiffuseLighting,
				quad.getVertex(0), 0, 0, lightmapUV0,
				quad.getVertex(1), 0, 16, lightmapUV1,
				quad.getVertex(2), 16, 16, lightmapUV2,
				quad.getVertex(3), 16, 0, lightmapUV3
		);
	}

	public static BakedQuad buildQuad(Quad quad, RandomSource rand, QuadData data, int lightmapUV)
	{
		return buildQuad(LiteConfig.NORMAL_MODE.get(), LiteConfig.TEXTURE_MODE.get(), LiteConfig.RAND_MOD.get(), rand, quad, data.sprite, data.tintIndex, data.applyDiffuseLighting,
				quad.getVertex(0), 0, 0, lightmapUV,
				quad.getVertex(1), 0, 16, lightmapUV,
				quad.getVertex(2), 16, 16, lightmapUV,
				quad.getVertex(3), 16, 0, lightmapUV
		);
	}
	
	private static BakedQuad buildQuad(NormalMode normalMode, TextureMode textureMode,
									   RandomizationMode randMode, RandomSource rand,
									   Quad quad, TextureAtlasSprite sprite, int tint, boolean diffuse,
									   Vertex vertex0, float u0, float v0, int lightmapUV0,
									   Vertex vertex1, float u1, float v1, int lightmapUV1,
									   Vertex vertex2, float u2, float v2, int lightmapUV2,
									   Vertex vertex3, float u3, float v3, int lightmapUV3)
	{
		Direction face = quad.getSide();
		// randMode decides per face whether to mirror, and rand then picks one of four outcomes. 0
		// leaves the UVs alone, 1 swaps v and falls into case 2 to swap u too, 2 swaps only u, and
		// 3 swaps only v.
		if(randMode.shouldRandomizeMirror(face))
		{
			switch(rand.m_188503_(4))
			{
			case 1:
				float oldv0 = v0;
				float oldv2 = v2;
				v0 = v1;
				v1 = oldv0;
				v2 = v3;
				v3 = oldv2;
			case 2:
				float oldu0 = u0;
				float oldu1 = u1;
				u0 = u3;
				u3 = oldu0;
				u1 = u2;
				u2 = oldu1;
				break;
			case 3:
				float ooldv0 = v0;
				float ooldv2 = v2;
				v0 = v1;
				v1 = ooldv0;
				v2 = v3;
				v3 = ooldv2;
				break;
			}
		}
		
		// Each UV lies between a pair of corner values, weighted by a texture-mode factor passed
		// through Mth.m_14036_ with bounds 0 and 1. Example without mirroring: u0=0 and u3=16, so
		// a getU factor of 0.25 for vertex0 gives iu0 = 0 + 16 * 0.25 = 4. The swaps above
		// exchange exactly the pairs (u0,u3), (u1,u2), (v0,v1) and (v3,v2), so these
		// interpolations stay between matching corners.
		float iu0 = u0 + (u3 - u0) * Mth.m_14036_(textureMode.getU(vertex0, quad, 0), 0, 1);
		float iv0 = v0 + (v1 - v0) * Mth.m_14036_(textureMode.getV(vertex0, quad, 0), 0, 1);
		float iu1 = u1 + (u2 - u1) * Mth.m_14036_(textureMode.getU(vertex1, quad, 0), 0, 1);
		float iv1 = v0 + (v1 - v0) * Mth.m_14036_(textureMode.getV(vertex1, quad, 1), 0, 1);
		float iu2 = u1 + (u2 - u1) * Mth.m_14036_(textureMode.getU(vertex2, quad, 1), 0, 1);
		float iv2 = v3 + (v2 - v3) * Mth.m_14036_(textureMode.getV(vertex2, quad, 1), 0, 1);
		float iu3 = u0 + (u3 - u0) * Mth.m_14036_(textureMode.getU(vertex3, quad, 1), 0, 1);
		float iv3 = v3 + (v2 - v3) * Mth.m_14036_(textureMode.getV(vertex3, quad, 0), 0, 1);
		
		VertexFormat format = DefaultVertexFormat.f_85811_;
		// Four vertices of the format sit back to back in this array. The mutator writes into it
		// in place and the array becomes the BakedQuad's data. The mutator starts before vertex 0
		// and each putVertex advances it first, so the four calls fill slots 0 to 3.
		int[] data = new int[format.m_86017_() * 4];
		VertexMutator builder = new VertexMutator(data, format);
		// Rotate the vertex order depending on which diagonal spans more along the face axis
		if(edgeDist(vertex0, vertex2, face) > edgeDist(vertex1, vertex3, face))
		{
			// Example for an UP face: y values 0.2 and 0.8 for vertices 0 and 2 give 0.6, against
			// 0.5 and 0.4 for vertices 1 and 3, which give 0.1. So the order starts at vertex1,
			// and each vertex keeps its own UV and light.
			putVertex(builder, vertex1, normalMode.getNormal(quad, vertex1), diffuse, Vec3f.ONE, sprite.m_118367_(iu1), sprite.m_118393_(iv1), lightmapUV1);
			putVertex(builder, vertex2, normalMode.getNormal(quad, vertex2), diffuse, Vec3f.ONE, sprite.m_118367_(iu2), sprite.m_118393_(iv2), lightmapUV2);
			putVertex(builder, vertex3, normalMode.getNormal(quad, vertex3), diffuse, Vec3f.ONE, sprite.m_118367_(iu3), sprite.m_118393_(iv3), lightmapUV3);
			putVertex(builder, vertex0, normalMode.getNormal(quad, vertex0), diffuse, Vec3f.ONE, sprite.m_118367_(iu0), sprite.m_118393_(iv0), lightmapUV0);
		}
		else
		{
			putVertex(builder, vertex0, normalMode.getNormal(quad, vertex0), diffuse, Vec3f.ONE, sprite.m_118367_(iu0), sprite.m_118393_(iv0), lightmapUV0);
			putVertex(builder, vertex1, normalMode.getNormal(quad, vertex1), diffuse, Vec3f.ONE, sprite.m_118367_(iu1), sprite.m_118393_(iv1), lightmapUV1);
			putVertex(builder, vertex2, normalMode.getNormal(quad, vertex2), diffuse, Vec3f.ONE, sprite.m_118367_(iu2), sprite.m_118393_(iv2), lightmapUV2);
			putVertex(builder, vertex3, normalMode.getNormal(quad, vertex3), diffuse, Vec3f.ONE, sprite.m_118367_(iu3), sprite.m_118393_(iv3), lightmapUV3);
		}
		return new BakedQuad(data, tint, face, sprite, false);
	}

	/**
	 * Absolute gap between two vertices along dir's axis only; opposite directions such as UP and
	 * DOWN give the same value.
	 */
	public static float edgeDist(Vertex v0, Vertex v1, Direction dir)
	{
		return switch(dir.m_122434_())
		{
			case X -> Math.abs(v0.getPosX() - v1.getPosX());
			case Y -> Math.abs(v0.getPosY() - v1.getPosY());
			case Z -> Math.abs(v0.getPosZ() - v1.getPosZ());
		};
	}
	
	private static void putVertex(VertexMutator builder, Vertex vertex, Vec3f normal, boolean diffuse, Vec3f color, float u, float v, int lightmapUV)
	{
		builder.next();
		builder.setPosition(vertex.getPosX(), vertex.getPosY(), vertex.getPosZ());
		// When diffuse is set, brightness is LightUtil.diffuseLight of the normal but never below
		// 0.5; otherwise it is 1. buildQuad passes white, so the color is this grey level with
		// alpha 1.
		float light = diffuse ? Math.max(0.5F, LightUtil.diffuseLight(normal.x, normal.y, normal.z)) : 1.0F;
		builder.setColor(color.x * light, color.y * light, color.z * light, 1.0F);
		builder.setNormal(normal);
		builder.setUV(u, v);
		builder.setLightMap(lightmapUV);
	}
}
