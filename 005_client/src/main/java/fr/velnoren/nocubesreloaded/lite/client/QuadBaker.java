/*
 * Turns mesh quads into baked quads by writing four vertices of position, color, normal, texture
 * coordinates and lightmap value into a packed int array laid out by the quad transformer
 * constants. The normal, texture and randomization modes are read from LiteConfig on every build.
 * Callers either use the static buildQuad overloads directly or call init once and then feed quads
 * through accept, which reuses the stored output, random source, sprite, tint and diffuse flag
 * with a lightmap value of 0. QuadData captures sprite, tint and diffuse settings from an existing
 * model so generated quads can match its look.
 */
package fr.velnoren.nocubesreloaded.lite.client;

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
import net.minecraftforge.client.model.IQuadTransformer;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.lighting.QuadLighter;

public class QuadBaker implements Consumer<Quad> {

	/**
	 * Faces are probed in this order by fromModel; the trailing null entry asks the model for its
	 * quads that have no face.
	 */
	public static Direction[] MODEL_TEXTURE_FACE_ORDER =
			new Direction[] { Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN, null };
	/**
	 * Fields below are set only by init, so accept must not be called before an init call.
	 */
	private Consumer<BakedQuad> output;
	private RandomSource rand;
	private TextureAtlasSprite sprite;
	private int tintIndex;
	private boolean applyDiffuseLighting;

	public void init(Consumer<BakedQuad> output, RandomSource rand, TextureAtlasSprite sprite, int tintIndex,
			boolean applyDiffuseLighting) {
		this.output = output;
		this.rand = rand;
		this.sprite = sprite;
		this.tintIndex = tintIndex;
		this.applyDiffuseLighting = applyDiffuseLighting;
	}

	public void init(Consumer<BakedQuad> output, RandomSource rand, QuadData data) {
		this.init(output, rand, data.sprite, data.tintIndex, data.applyDiffuseLighting);
	}

	@Override
	public void accept(Quad quad) {
		// Every quad built here gets lightmap value 0 on all four corners.
		output.accept(buildQuad(quad, rand, sprite, tintIndex, applyDiffuseLighting, 0));
	}

	public static class QuadData {
		public final int tintIndex;
		public final TextureAtlasSprite sprite;
		public final boolean applyDiffuseLighting;

		public QuadData(int tintIndex, TextureAtlasSprite sprite, boolean applyDiffuseLighting) {
			this.tintIndex = tintIndex;
			this.sprite = sprite;
			this.applyDiffuseLighting = applyDiffuseLighting;
		}

		public QuadData(BakedQuad quad) {
			this.tintIndex = quad.m_111305_();
			this.sprite = quad.m_173410_();
			this.applyDiffuseLighting = quad.m_111307_();
		}

		/**
		 * Returns the settings of the first quad of the first face in MODEL_TEXTURE_FACE_ORDER
		 * that has any, or null when the model yields no quads for any entry.
		 */
		public static QuadData fromModel(BakedModel model) {
			QuadData data = null;
			for (Direction facing : MODEL_TEXTURE_FACE_ORDER) {
				List<BakedQuad> faceQuads = model.getQuads(null, facing, RandomSource.m_216335_(0L), ModelData.EMPTY, null);
				if (!faceQuads.isEmpty()) {
					data = new QuadData(faceQuads.get(0));
					break;
				}
			}
			return data;
		}
	}

	public static BakedQuad buildQuad(Quad quad, RandomSource rand, TextureAtlasSprite sprite, int tintIndex,
			boolean applyDiffuseLighting, int lightmapUV) {
		return buildQuad(quad, rand, sprite, tintIndex, applyDiffuseLighting, lightmapUV, lightmapUV, lightmapUV,
				lightmapUV);
	}

	/**
	 * Corner texture coordinates run 0..16, listed for vertices 0 to 3 as (0,0), (0,16), (16,16),
	 * (16,0).
	 */
	public static BakedQuad buildQuad(Quad quad, RandomSource rand, TextureAtlasSprite sprite, int tintIndex,
			boolean applyDiffuseLighting, int lightmapUV0, int lightmapUV1, int lightmapUV2, int lightmapUV3) {
		return buildQuad(LiteConfig.NORMAL_MODE.get(), LiteConfig.TEXTURE_MODE.get(), LiteConfig.RAND_MOD.get(), rand,
				quad, sprite, tintIndex, applyDiffuseLighting, quad.getVertex(0), 0.0f, 0.0f, lightmapUV0,
				quad.getVertex(1), 0.0f, 16.0f, lightmapUV1, quad.getVertex(2), 16.0f, 16.0f, lightmapUV2,
				quad.getVertex(3), 16.0f, 0.0f, lightmapUV3);
	}

	public static BakedQuad buildQuad(Quad quad, RandomSource rand, QuadData data, int lightmapUV) {
		return buildQuad(LiteConfig.NORMAL_MODE.get(), LiteConfig.TEXTURE_MODE.get(), LiteConfig.RAND_MOD.get(), rand,
				quad, data.sprite, data.tintIndex, data.applyDiffuseLighting, quad.getVertex(0), 0.0f, 0.0f, lightmapUV,
				quad.getVertex(1), 0.0f, 16.0f, lightmapUV, quad.getVertex(2), 16.0f, 16.0f, lightmapUV,
				quad.getVertex(3), 16.0f, 0.0f, lightmapUV);
	}

	private static BakedQuad buildQuad(NormalMode normalMode, TextureMode textureMode, RandomizationMode randMode,
			RandomSource rand, Quad quad, TextureAtlasSprite sprite, int tint, boolean diffuse, Vertex vertex0, float u0,
			float v0, int lightmapUV0, Vertex vertex1, float u1, float v1, int lightmapUV1, Vertex vertex2, float u2,
			float v2, int lightmapUV2, Vertex vertex3, float u3, float v3, int lightmapUV3) {
		Direction face = quad.getSide();

		// Bit 1 of the drawn value swaps u between the left and right corners and bit 2 swaps v
		// between the top and bottom ones; with the default corners, a set bit 1 turns u from
		// 0,0,16,16 into 16,16,0,0.
		if (randMode.shouldRandomizeMirror(face)) {
			int mirrorBits = rand.m_188503_(4);
			if ((mirrorBits & 1) > 0) {
				float oldu0 = u0;
				float oldu1 = u1;
				u0 = u3;
				u3 = oldu0;
				u1 = u2;
				u2 = oldu1;
			}
			if ((mirrorBits & 2) > 0) {
				float ooldv0 = v0;
				float ooldv2 = v2;
				v0 = v1;
				v1 = ooldv0;
				v2 = v3;
				v3 = ooldv2;
			}
		}

		Vec3f n0, n1, n2, n3;
		switch (normalMode) {
			case FROM_VERTEX: {
				n0 = NormalMode.getVertexNormal(quad, vertex0);
				n1 = NormalMode.getVertexNormal(quad, vertex1);
				n2 = NormalMode.getVertexNormal(quad, vertex2);
				n3 = NormalMode.getVertexNormal(quad, vertex3);
				// The quad normal is computed once and only when at least one vertex normal is
				// NaN, and it replaces just the NaN ones.
				if (n0.isNan() || n1.isNan() || n2.isNan() || n3.isNan()) {
					Vec3f quadNormal = NormalMode.getQuadNormal(quad);
					if (n0.isNan())
						n0 = quadNormal;
					if (n1.isNan())
						n1 = quadNormal;
					if (n2.isNan())
						n2 = quadNormal;
					if (n3.isNan())
						n3 = quadNormal;
				}
				break;
			}
			case FROM_QUAD: {
				Vec3f quadNormal = NormalMode.getQuadNormal(quad);
				n3 = n2 = n1 = n0 = quadNormal;
				break;
			}
			default: {
				Vec3f directionNormal = NormalMode.getDirectionNormal(face);
				n3 = n2 = n1 = n0 = directionNormal;
				break;
			}
		}

		// Default per-corner factors pair with the corner coordinates: vertex 0 is (0,0), 1 is
		// (0,1), 2 is (1,1), 3 is (1,0).
		float tu0 = 0.0f;
		float tv0 = 0.0f;
		float tu1 = 0.0f;
		float tv1 = 1.0f;
		float tu2 = 1.0f;
		float tv2 = 1.0f;
		float tu3 = 1.0f;
		float tv3 = 0.0f;

		switch (textureMode) {
			case INTERPOLATE: {
				// Start values 2 and -1 lie outside the range the minimum and maximum are expected
				// to land in, so the first vertex always replaces them.
				float minU = 2.0f, maxU = -1.0f, minV = 2.0f, maxV = -1.0f;
				for (Vertex vertex : quad) {
					float u = vertex.getFaceCoordinateU(face);
					float v = vertex.getFaceCoordinateV(face);
					if (u < minU)
						minU = u;
					if (u > maxU)
						maxU = u;
					if (v < minV)
						minV = v;
					if (v > maxV)
						maxV = v;
				}
				// Shifts the quad's face coordinates so their span is centred on 0.5; for example,
				// u spanning 0.2 to 0.6 has midpoint 0.4, a shift of 0.1, giving factors from 0.3
				// to 0.7.
				float centerU = 0.5f - (minU + maxU) / 2.0f;
				float centerV = 0.5f - (minV + maxV) / 2.0f;
				tu0 = centerU + vertex0.getFaceCoordinateU(face);
				tv0 = centerV + vertex0.getFaceCoordinateV(face);
				tu1 = centerU + vertex1.getFaceCoordinateU(face);
				tv1 = centerV + vertex1.getFaceCoordinateV(face);
				tu2 = centerU + vertex2.getFaceCoordinateU(face);
				tv2 = centerV + vertex2.getFaceCoordinateV(face);
				tu3 = centerU + vertex3.getFaceCoordinateU(face);
				tv3 = centerV + vertex3.getFaceCoordinateV(face);
				break;
			}
			default: {
				break;
			}
		}

		// Each corner's factor is combined with a corner coordinate pair; the u pairs are (u0,u3)
		// and (u1,u2), the v pairs are (v0,v1) and (v3,v2).
		float iu0 = Mth.m_144920_(u0, u3, tu0);
		float iv0 = Mth.m_144920_(v0, v1, tv0);
		float iu1 = Mth.m_144920_(u1, u2, tu1);
		float iv1 = Mth.m_144920_(v0, v1, tv1);
		float iu2 = Mth.m_144920_(u1, u2, tu2);
		float iv2 = Mth.m_144920_(v3, v2, tv2);
		float iu3 = Mth.m_144920_(u0, u3, tu3);
		float iv3 = Mth.m_144920_(v3, v2, tv3);

		// Holds four vertices of STRIDE ints each; the helper methods fill fields at fixed offsets
		// inside each stride.
		int[] quadData = new int[IQuadTransformer.STRIDE * 4];

		// When the 0-2 diagonal spans more along the face axis than the 1-3 diagonal, the vertex
		// order is rotated by one so vertex 1 is written first and the two diagonals trade places.
		if (edgeDist(vertex0, vertex2, face) > edgeDist(vertex1, vertex3, face)) {
			putVertex(quadData, 0, vertex1, n1, diffuse, sprite.m_118367_(iu1), sprite.m_118393_(iv1), lightmapUV1);
			putVertex(quadData, 1, vertex2, n2, diffuse, sprite.m_118367_(iu2), sprite.m_118393_(iv2), lightmapUV2);
			putVertex(quadData, 2, vertex3, n3, diffuse, sprite.m_118367_(iu3), sprite.m_118393_(iv3), lightmapUV3);
			putVertex(quadData, 3, vertex0, n0, diffuse, sprite.m_118367_(iu0), sprite.m_118393_(iv0), lightmapUV0);
		} else {
			putVertex(quadData, 0, vertex0, n0, diffuse, sprite.m_118367_(iu0), sprite.m_118393_(iv0), lightmapUV0);
			putVertex(quadData, 1, vertex1, n1, diffuse, sprite.m_118367_(iu1), sprite.m_118393_(iv1), lightmapUV1);
			putVertex(quadData, 2, vertex2, n2, diffuse, sprite.m_118367_(iu2), sprite.m_118393_(iv2), lightmapUV2);
			putVertex(quadData, 3, vertex3, n3, diffuse, sprite.m_118367_(iu3), sprite.m_118393_(iv3), lightmapUV3);
		}

		return new BakedQuad(quadData, tint, face, sprite, false, false);
	}

	/**
	 * Measures the gap between two vertices only along the axis of the given direction, switching
	 * on its X, Y or Z axis; any other case gives 0.
	 */
	public static float edgeDist(Vertex v0, Vertex v1, Direction dir) {
		switch (dir.m_122434_()) {
			case X:
				return Math.abs(v0.getPosX() - v1.getPosX());
			case Y:
				return Math.abs(v0.getPosY() - v1.getPosY());
			case Z:
				return Math.abs(v0.getPosZ() - v1.getPosZ());
			default:
				return 0.0f;
		}
	}

	private static void putVertex(int[] quadData, int vertexIndex, Vertex vertex, Vec3f normal, boolean diffuse,
			float u, float v, int lightmapUV) {
		vertex(quadData, vertexIndex, vertex.getPosX(), vertex.getPosY(), vertex.getPosZ());
		// With diffuse on, the shade for the normal is clamped to at least 0.5 before scaling, so
		// a shade of 0.5 gives (int) 127.5 = 127; with diffuse off the color is full white.
		int light = diffuse
				? (int) (Math.max(0.5f, QuadLighter.calculateShade(normal.x, normal.y, normal.z, false)) * 255.0f)
				: 255;
		color(quadData, vertexIndex, light, light, light, 255);
		normal(quadData, vertexIndex, normal.x, normal.y, normal.z);
		uv(quadData, vertexIndex, u, v);
		uv2(quadData, vertexIndex, lightmapUV);
	}

	private static void vertex(int[] quadData, int vertexIndex, float x, float y, float z) {
		int offset = vertexIndex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
		// Positions are stored as raw float bits so the float can be read back from the int array
		// unchanged.
		quadData[offset] = Float.floatToRawIntBits(x);
		quadData[offset + 1] = Float.floatToRawIntBits(y);
		quadData[offset + 2] = Float.floatToRawIntBits(z);
	}

	private static void normal(int[] quadData, int vertexIndex, float x, float y, float z) {
		int offset = vertexIndex * IQuadTransformer.STRIDE + IQuadTransformer.NORMAL;
		// Each component is scaled by 127, truncated and kept as a signed byte; x = -1 becomes
		// -127, stored as 0x81 in the low byte, with y and z in the next two bytes and the top
		// byte left 0.
		quadData[offset] = ((int) (x * 127.0f) & 0xFF) //
				| (((int) (y * 127.0f) & 0xFF) << 8) //
				| (((int) (z * 127.0f) & 0xFF) << 16);
	}

	private static void color(int[] quadData, int vertexIndex, int r, int g, int b, int a) {
		int offset = vertexIndex * IQuadTransformer.STRIDE + IQuadTransformer.COLOR;
		// Packs red into the lowest byte and alpha into the highest; grey 127 with alpha 255 gives
		// 0xFF7F7F7F.
		quadData[offset] = ((a & 0xFF) << 24) | ((b & 0xFF) << 16) | ((g & 0xFF) << 8) | (r & 0xFF);
	}

	private static void uv(int[] quadData, int vertexIndex, float u, float v) {
		int offset = vertexIndex * IQuadTransformer.STRIDE + IQuadTransformer.UV0;
		quadData[offset] = Float.floatToRawIntBits(u);
		quadData[offset + 1] = Float.floatToRawIntBits(v);
	}

	private static void uv2(int[] quadData, int vertexIndex, int lightmapUV) {
		int offset = vertexIndex * IQuadTransformer.STRIDE + IQuadTransformer.UV2;
		// The lightmap value is stored as given, with no packing or clamping.
		quadData[offset] = lightmapUV;
	}
}
