/*
 * Checks the common meshing, lighting, plant and baking rules without the loader. Each test builds
 * a small ClientLevel by hand, asks one class for its result at a position, and compares
 * positions, packed light, translations or baked vertex rows with numbers worked out in advance.
 * Config modes live in the Fabric config's static data, which start prepares and bake overwrites
 * before each bake, so the three mode fields keep whatever the last bake set. Corners and points
 * are compared as sets, so their order does not count.
 */
package fr.velnoren.nocubesreloaded;

import static fr.velnoren.nocubesreloaded.Fixture.*;
import static fr.velnoren.nocubesreloaded.common.utils.NormalMode.*;
import static fr.velnoren.nocubesreloaded.common.utils.RandomizationMode.*;
import static fr.velnoren.nocubesreloaded.common.utils.TextureMode.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.velnoren.nocubesreloaded.common.NCRAdapters;
import fr.velnoren.nocubesreloaded.common.NCRMeshers;
import fr.velnoren.nocubesreloaded.common.client.LightUtils;
import fr.velnoren.nocubesreloaded.common.client.QuadBaker;
import fr.velnoren.nocubesreloaded.common.mesh.Quad;
import fr.velnoren.nocubesreloaded.common.mesh.Vertex;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.CuboidMesher;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;
import fr.velnoren.nocubesreloaded.common.utils.NormalMode;
import fr.velnoren.nocubesreloaded.common.utils.RandomizationMode;
import fr.velnoren.nocubesreloaded.common.utils.TextureMode;
import fr.velnoren.nocubesreloaded.common.utils.Vec3f;
import fr.velnoren.nocubesreloaded.fabric.config.FabricClientConfig;
import fr.velnoren.nocubesreloaded.neoforge.utils.BlockContextCacheBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the rendering and config rest on, over the common code (with the Fabric platform for the config). */
class RulesTest {
	static final Vec3f UP = new Vec3f(0, 1, 0), NAN = Vec3f.NAN;
	static final TextureAtlasSprite STONE = sprite("stone");

	@BeforeAll
	static void start() throws Exception {
		startFabric();
	}

	// CuboidMesher: corners are indexed x << 2 | y << 1 | z

	@Test
	void cuboidSnowLayersTopAtTheMeanOfTheLayersAroundEachCorner() {
		ClientLevel level = floor();
		level.setBlock(new BlockPos(6, 1, 6), Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 2), Block.UPDATE_ALL);
		level.setBlock(new BlockPos(7, 1, 6), Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 6), Block.UPDATE_ALL);
		// Corner 2 (x 0, top, z 0) touches only the 2-layer snow and sits at 2/8 = 0.25; corner 6
		// (x 1, top, z 0) touches the 2- and 6-layer snows, (0.25 + 0.75) / 2 = 0.5; bottom
		// corners 0 and 4 stay at 0.
		assertEquals(points(0, 0, 0, 0, 0.25, 0, 1, 0, 0, 1, 0.5, 0), corners(mesh(level, new BlockPos(6, 1, 6)), 0, 2, 4, 6));
	}

	@Test
	void cuboidLeavesAndOtherBlocksIgnoreEachOther() {
		ClientLevel level = floor();
		set(level, new BlockPos(6, 1, 6), Blocks.OAK_LEAVES);
		// Alone on stone, the leaves' corners 0 and 7 move to the inner third, while the stone's
		// top corners 2 and 7 stay at y 1.
		assertEquals(points(1 / 3.0, 1 / 3.0, 1 / 3.0, 2 / 3.0, 2 / 3.0, 2 / 3.0), corners(mesh(level, new BlockPos(6, 1, 6)), 0, 7), "leaves alone on stone shrink");
		assertEquals(points(0, 1, 0, 1, 1, 1), corners(mesh(level, new BlockPos(6, 0, 6)), 2, 7), "stone under leaves keeps a flat top");
	}

	@Test
	void cuboidCornersTowardsUnknownNeighboursStay() {
		ClientLevel level = new ClientLevel();
		for (int z = 7; z <= 9; z++) {
			for (int x = 8; x < 16; x++)
				set(level, new BlockPos(x, 0, z), Blocks.STONE);
			set(level, new BlockPos(15, 1, z), Blocks.STONE);
		}
		BlockPos edge = new BlockPos(15, 1, 8);
		// Corner 2 faces air at x 14 and is pulled in to (0.25, 0.75, 0); corner 6 faces x 16,
		// whose chunk is unloaded, and stays at (1, 1, 0). Stone at (20, 0, 0) loads the chunk
		// spanning x 16 to 31 and z 0 to 15, so x 16 becomes air and corner 6 moves in like corner
		// 2.
		assertEquals(points(0.25, 0.75, 0, 1, 1, 0), corners(mesh(level, edge), 2, 6), "the chunk at x = 16 is not loaded");
		set(level, new BlockPos(20, 0, 0), Blocks.STONE);
		assertEquals(points(0.25, 0.75, 0, 0.75, 0.75, 0), corners(mesh(level, edge), 2, 6), "loaded, it is air");
	}

	// BlockContextCache

	@Test
	void blockContextHidesFacesBehindSolidBlocksAndBetweenWatersAndIsNullWhereUnloaded() {
		ClientLevel level = floor();
		BlockPos water = new BlockPos(8, 1, 8);
		set(level, water, Blocks.WATER);
		set(level, new BlockPos(9, 1, 8), Blocks.WATER);
		set(level, new BlockPos(8, 1, 9), Blocks.STONE);
		set(level, new BlockPos(8, 1, 7), Blocks.OAK_LEAVES);
		BlockContextCache cache = BlockContextCacheBuilder.make(level, water);
		// Down is hidden by the stone floor, south by the stone at z 9 and east by the second
		// water; north stays open beside the leaves, leaving UP, NORTH and WEST in Direction
		// order. A null side always renders.
		assertEquals(List.of(Direction.UP, Direction.NORTH, Direction.WEST), Stream.of(Direction.values()).filter(cache::shouldRenderFace).toList());
		assertTrue(cache.shouldRenderFace(null));
		// (40, 1, 40) lies in chunk (2, 2), where nothing was set, so make gives null.
		assertNull(BlockContextCacheBuilder.make(level, new BlockPos(40, 1, 40)));
	}

	// LightUtils: a stone floor at y 4 with glowstone on it at (7, 5, 7); packed light is block << 4 | sky << 20

	@Test
	void lightOfAVertexIsTheBrightestOpenNeighbourTowardsItUnlessItsSideIsOpaque() {
		ClientLevel level = litFloor();
		BlockContextCache cache = BlockContextCache.makeNoFaceCheck(level, new BlockPos(8, 4, 8));
		// The expected block light matches 15 minus the Manhattan distance from the glowstone at
		// (7, 5, 7). Corner (0, 1, 0) of (8, 4, 8) skips the glowstone and takes 14 from a block
		// at distance 1; corner (1, 1, 1) takes 13 from (8, 5, 8) at distance 2; towards NORTH the
		// block's own 12 is at distance 3.
		assertEquals(15 << 20 | 14 << 4, LightUtils.getVertexLightValue(true, cache, new Vertex(0, 1, 0, UP), Direction.UP), "the glowstone in the corner is opaque");
		assertEquals(15 << 20 | 13 << 4, LightUtils.getVertexLightValue(true, cache, new Vertex(1, 1, 1, UP), Direction.UP), "the block above");
		assertEquals(15 << 20 | 12 << 4, LightUtils.getVertexLightValue(true, cache, new Vertex(0, 1, 0, UP), Direction.NORTH), "the block's own");
		cache = BlockContextCache.makeNoFaceCheck(level, new BlockPos(7, 4, 8));
		assertEquals(15 << 20 | 14 << 4, LightUtils.getVertexLightValue(true, cache, new Vertex(0, 1, 0, UP), Direction.UP), "the glowstone beside is opaque");
		set(level, new BlockPos(15, 4, 8), Blocks.STONE);
		cache = BlockContextCache.makeNoFaceCheck(level, new BlockPos(15, 4, 8));
		// Corner (1, 1, 1) of (15, 4, 8) reaches towards x 16, whose chunk is not loaded; the 6
		// matches (15, 5, 8), at distance 8 + 1 = 9 from the glowstone.
		assertEquals(15 << 20 | 6 << 4, LightUtils.getVertexLightValue(true, cache, new Vertex(1, 1, 1, UP), Direction.UP), "towards the chunk at x = 16, not loaded");
	}

	// PlantAdapter: the ground is EDGE, whose mesh's top averages (3/8, 7/8, 1/2)

	@Test
	void plantAdapterFindsTheMeshedGroundUnderAStackOfUpTo16Plants() {
		ClientLevel level = Fixture.level();
		for (int y = 4; y < 20; y++) {
			set(level, new BlockPos(2, y, 8), Blocks.POPPY);
			set(level, new BlockPos(2, y, 10), Blocks.POPPY);
		}
		set(level, new BlockPos(2, 19, 8), Blocks.AIR);
		// With (2, 19, 8) cleared, (2, 18, 8) tops 15 poppies from y 4; its translation is the
		// ground top's mean minus (0.5, 1, 0.5): 3/8 - 1/2 = -1/8, 7/8 - 1 = -1/8, 1/2 - 1/2 = 0.
		// At (2, 19, 10) the stack is 16 high and gives null.
		assertEquals(new Vector3f(-0.125F, -0.125F, 0), translation(level, new BlockPos(2, 18, 8)), "found under 15 plants");
		assertNull(translation(level, new BlockPos(2, 19, 10)), "16 plants: not looked under");
	}

	// QuadBaker: output rows are {vertex x, y, z, normal x, y, z, diffuse light, u, v (0..1 on the sprite)}

	@Test
	void quadBakerNormalModes() {
		// A slope down towards east, seen as the top face; its vertex normals: unknown, then up
		Quad slope = Quad.build(Direction.UP, new Vertex(0, 1, 0, NAN), new Vertex(0, 1, 1, UP), new Vertex(1, 0, 1, UP), new Vertex(1, 0, 0, UP));
		float[] up = {0, 1, 0, 255}, quad = {0.702F, 0.712F, 0, 194};
		assertNormals(bake(FROM_DIRECTION, FULL_TEXTURE, NONE, slope, 0), up, up, up, up);
		assertNormals(bake(FROM_QUAD, FULL_TEXTURE, NONE, slope, 0), quad, quad, quad, quad);
		// FROM_DIRECTION gives every vertex the up normal at diffuse 255, FROM_QUAD gives all four
		// the quad's normal, and FROM_VERTEX keeps each vertex's own except the unknown one at
		// vertex 0, which takes the quad's.
		assertNormals(bake(FROM_VERTEX, FULL_TEXTURE, NONE, slope, 0), quad, up, up, up);
		Vec3f east = new Vec3f(1, 0, 0);
		Quad eastNormals = Quad.build(Direction.UP, new Vertex(0, 1, 0, east), new Vertex(0, 1, 1, east), new Vertex(1, 0, 1, east), new Vertex(1, 0, 0, east));
		// With all four vertex normals pointing east, buildQuad answers EAST though the quad was
		// built as UP; the consumer does nothing since only that result is checked.
		assertEquals(Direction.EAST, QuadBaker.buildQuad((i, v, n, d, u, w, l) -> {}, eastNormals, RandomSource.create(0), STONE, true, 0), "vertex normals agreeing on east");
	}

	@Test
	void quadBakerTextureModes() {
		Quad strip = Quad.build(Direction.UP, new Vertex(0.2F, 1, 0, UP), new Vertex(0.2F, 1, 1, UP), new Vertex(0.6F, 1, 1, UP), new Vertex(0.6F, 1, 0, UP));
		assertUvs(bake(FROM_DIRECTION, FULL_TEXTURE, NONE, strip, 0), 0, 0, 0, 1, 1, 1, 1, 0);
		assertUvs(bake(FROM_DIRECTION, INTERPOLATE, NONE, strip, 0), 0.3F, 0, 0.3F, 1, 0.7F, 1, 0.7F, 0);
		// The strip spans x 0.2 to 0.6; FULL_TEXTURE still maps the whole sprite, INTERPOLATE
		// expects 0.3 to 0.7 and CLOSEST_RECTANGLE 3/16 to 9/16.
		assertUvs(bake(FROM_DIRECTION, CLOSEST_RECTANGLE, NONE, strip, 0), 3 / 16F, 0, 3 / 16F, 1, 9 / 16F, 1, 9 / 16F, 0);
	}

	@Test
	void quadBakerRandomizationModesMirrorTheFacesTheyCover() {
		Quad top = Quad.build(Direction.UP, new Vertex(0, 1, 0, UP), new Vertex(0, 1, 1, UP), new Vertex(1, 1, 1, UP), new Vertex(1, 1, 0, UP));
		Vec3f n = new Vec3f(0, 0, -1);
		Quad north = Quad.build(Direction.NORTH, new Vertex(1, 1, 0, n), new Vertex(1, 0, 0, n), new Vertex(0, 0, 0, n), new Vertex(0, 1, 0, n));
		float[] plain = {0, 0, 0, 1, 1, 1, 1, 0}, mirrored = {1, 1, 1, 0, 0, 0, 0, 1};
		assertUvs(bake(FROM_DIRECTION, FULL_TEXTURE, NONE, top, 3), plain);
		assertUvs(bake(FROM_DIRECTION, FULL_TEXTURE, TEXTURE_MIRROR_TOP_BOT, top, 3), mirrored);
		assertUvs(bake(FROM_DIRECTION, FULL_TEXTURE, TEXTURE_MIRROR_TOP_BOT, north, 3), plain);
		// With the random source answering 3, a mirrored face has each u and v turned into 1 minus
		// itself; TEXTURE_MIRROR_TOP_BOT mirrors only the UP face, TEXTURE_MIRROR_ALL the NORTH
		// face too.
		assertUvs(bake(FROM_DIRECTION, FULL_TEXTURE, TEXTURE_MIRROR_ALL, north, 3), mirrored);
	}

	@Test
	void quadBakerSplitsAlongTheShorterDiagonal() {
		Vertex v0 = new Vertex(0, 1, 0, UP), v1 = new Vertex(0, 0.5F, 1, UP), v2 = new Vertex(1, 1, 1, UP), v3 = new Vertex(1, 1.5F, 0, UP);
		List<float[]> rotated = bake(FROM_DIRECTION, FULL_TEXTURE, NONE, Quad.build(Direction.UP, v0, v1, v2, v3), 0);
		// Diagonal v0-v2 runs flat from (0, 1, 0) to (1, 1, 1), length √2 against √3 for v1-v3,
		// and the first row is then vertex 1 with its own uv (0, 1); built starting from v1, the
		// first row stays v1 with uv (0, 0).
		assertArrayEquals(new float[] {0, 0.5F, 1, 0, 1, 0, 255, 0, 1}, rotated.get(0), 1E-3F, "0-2 is flat: drawn from vertex 1, its uv along");
		List<float[]> kept = bake(FROM_DIRECTION, FULL_TEXTURE, NONE, Quad.build(Direction.UP, v1, v2, v3, v0), 0);
		assertArrayEquals(new float[] {0, 0.5F, 1, 0, 1, 0, 255, 0, 0}, kept.get(0), 1E-3F);
	}

	/**
	 * An 8 by 8 stone floor at y 0, x and z from 4 to 11, all inside chunk (0, 0).
	 */
	private static ClientLevel floor() {
		ClientLevel level = new ClientLevel();
		for (int x = 4; x < 12; x++)
			for (int z = 4; z < 12; z++)
				set(level, new BlockPos(x, 0, z), Blocks.STONE);
		return level;
	}

	private static ClientLevel litFloor() {
		ClientLevel level = new ClientLevel();
		for (int x = 6; x <= 10; x++)
			for (int z = 6; z <= 10; z++)
				set(level, new BlockPos(x, 4, z), Blocks.STONE);
		set(level, new BlockPos(7, 5, 7), Blocks.GLOWSTONE);
		return level;
	}

	private static Vertex[] mesh(ClientLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// The value registered as CUBOID must be a CuboidMesher, or the cast throws; the cache
		// skips face checks.
		return ((CuboidMesher) NCRMeshers.CUBOID.value()).getMeshConfiguration(BlockContextCache.makeNoFaceCheck(level, pos), pos, state);
	}

	private static Set<String> corners(Vertex[] mesh, int... indices) {
		List<Double> xyz = new ArrayList<>();
		for (int i : indices)
			xyz.addAll(List.of((double) mesh[i].getPosX(), (double) mesh[i].getPosY(), (double) mesh[i].getPosZ()));
		return points(xyz.stream().mapToDouble(Double::doubleValue).toArray());
	}

	private static Vector3f translation(ClientLevel level, BlockPos pos) {
		return NCRAdapters.PLANT.value().getTranslation(level, pos, level.getBlockState(pos));
	}

	/** Bakes the quad with the modes set in the config, a random source always answering {@code mirror} and diffuse light on. */
	private static List<float[]> bake(NormalMode normal, TextureMode texture, RandomizationMode random, Quad quad, int mirror) {
		FabricClientConfig.configData.normalMode = normal;
		FabricClientConfig.configData.textureMode = texture;
		FabricClientConfig.configData.randomMode = random;
		float[][] rows = new float[4][];
		// Each call fills the row of its vertex index, and u and v are mapped back onto the
		// sprite, e.g. a u halfway between U0 and U1 gives 0.5; List.of throws on a row left null,
		// so a vertex never emitted fails the test.
		QuadBaker.buildQuad((i, v, n, diffuse, u, w, light) -> rows[i] = new float[] {v.getPosX(), v.getPosY(), v.getPosZ(), n.x, n.y, n.z, diffuse,
				(u - STONE.getU0()) / (STONE.getU1() - STONE.getU0()), (w - STONE.getV0()) / (STONE.getV1() - STONE.getV0())}, quad, bound -> mirror, STONE, true, 0);
		return List.of(rows);
	}

	private static void assertNormals(List<float[]> rows, float[]... normalsAndDiffuse) {
		for (int i = 0; i < 4; i++)
			assertArrayEquals(normalsAndDiffuse[i], Arrays.copyOfRange(rows.get(i), 3, 7), 1E-3F, "vertex " + i);
	}

	private static void assertUvs(List<float[]> rows, float... uvs) {
		for (int i = 0; i < 4; i++)
			assertArrayEquals(Arrays.copyOfRange(uvs, 2 * i, 2 * i + 2), Arrays.copyOfRange(rows.get(i), 7, 9), 1E-4F, "vertex " + i);
	}
}
