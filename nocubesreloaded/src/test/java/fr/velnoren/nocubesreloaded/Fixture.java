package fr.velnoren.nocubesreloaded;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.NCRAdapters;
import fr.velnoren.nocubesreloaded.common.client.LiquidRenderer;
import fr.velnoren.nocubesreloaded.common.client.NCRKeyMappings;
import fr.velnoren.nocubesreloaded.common.client.NCRRenderTypes;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.AdapterRegistry;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.PlantAdapter;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.CuboidMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.impl.client.model.loading.ModelLoadingPluginManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.state.BlockBreakingRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The host's part shared by the tests. NCR.init runs once per JVM, so surefire gives each test
 * class its own JVM (reuseForks=false) and the working directory target/test-run, where the
 * Fabric config is written.
 */
final class Fixture {
	static final Minecraft MC = Minecraft.getInstance();
	/** A plateau 4 high (x <= 2) stepping down by one block per column to a floor 1 high (x >= 5), along z 0..15. */
	static final BlockPos SLOPE = new BlockPos(3, 2, 8), EDGE = new BlockPos(2, 3, 8);
	/**
	 * At (2, 4, 8), on the plateau's top block next to the step.
	 */
	static final BlockPos FLOWER_ON_EDGE = EDGE.above(), FLOWER_ON_FLAT = new BlockPos(10, 1, 8);
	/**
	 * UNDER_SNOW is a floor block at y 0. AIR is above the highest top, at y 3.
	 */
	static final BlockPos UNDER_SNOW = new BlockPos(12, 0, 4), WATER = new BlockPos(8, 1, 12), AIR = new BlockPos(8, 5, 8);
	static final Vec3 CAM = new Vec3(1.5, 6, 4.5);
	/** The corners of SLOPE's exposed faces (up and east): corners with 6 of 8 solid blocks around move out by 1/4, with 2 in by 1/4. */
	static final double[] SLOPE_CORNERS = {0.25, 1.25, 0, 0.25, 1.25, 1, 0.75, 0.75, 0, 0.75, 0.75, 1, 1.25, 0.25, 0, 1.25, 0.25, 1};
	/**
	 * The up and east quads share the (0.75, 0.75) corners, so their 8 vertices give these 6
	 * points.
	 */
	static final Set<String> SLOPE_MESH = points(SLOPE_CORNERS);
	/** The Fabric config file as the start first wrote it. */
	static String fabricDefaults;

	private Fixture() {
	}

	/** Grass on top, dirt below it, stone under; a poppy on the plateau's edge and one on the floor; snow on the floor; water in a ring of stone. */
	static ClientLevel level() {
		ClientLevel level = new ClientLevel();
		for (int x = 0; x < 16; x++)
			for (int z = 0; z < 16; z++) {
				// Top is 5 - x clamped to 0..3. For example, x = 3 gives 2, x = 4 gives 1, and x
				// >= 5 gives 0.
				int top = Math.max(0, Math.min(3, 5 - x));
				for (int y = 0; y <= top; y++)
					set(level, new BlockPos(x, y, z), y == top && top > 0 ? Blocks.GRASS_BLOCK : y == top - 1 ? Blocks.DIRT : Blocks.STONE);
			}
		set(level, FLOWER_ON_EDGE, Blocks.POPPY);
		set(level, FLOWER_ON_FLAT, Blocks.POPPY);
		// The layer count is set on the state, so the snow above UNDER_SNOW is 2 layers high.
		level.setBlock(UNDER_SNOW.above(), Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 2), Block.UPDATE_ALL);
		// A 3 by 3 square at y = 1: water in the middle, ringed by stone.
		for (int x = -1; x <= 1; x++)
			for (int z = -1; z <= 1; z++)
				set(level, new BlockPos(WATER.getX() + x, 1, WATER.getZ() + z), x == 0 && z == 0 ? Blocks.WATER : Blocks.STONE);
		return level;
	}

	static void set(ClientLevel level, BlockPos pos, Block block) {
		level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
	}

	static BlockStateModel model(BlockState state) {
		return MC.getBlockRenderer().getBlockModel(state);
	}

	/** A frame seen from CAM, in which SLOPE and the flower on the floor are being broken (third crack stage). */
	static LevelRenderState frame(ClientLevel level) {
		LevelRenderState frame = new LevelRenderState();
		frame.cameraRenderState.pos = CAM;
		for (BlockPos pos : List.of(SLOPE, FLOWER_ON_FLAT)) {
			BlockBreakingRenderState state = new BlockBreakingRenderState();
			state.level = level;
			state.blockPos = pos;
			state.blockState = level.getBlockState(pos);
			// The crack stage. Tests look up ModelBakery.DESTROY_TYPES at this index.
			state.progress = 3;
			frame.blockBreakingRenderStates.add(state);
		}
		return frame;
	}

	/** The meshers and adapters registered, the config read into the block-to-mesher map, the models replaced, the liquid renderer set. */
	static void assertWired(Class<?> meshModel, Class<?> plantModel) {
		assertInstanceOf(CuboidMesher.class, MesherRegistry.getMesher(Blocks.STONE));
		assertInstanceOf(PlantAdapter.class, AdapterRegistry.getAdapter(Blocks.POPPY));
		assertInstanceOf(meshModel, model(Blocks.GRASS_BLOCK.defaultBlockState()));
		assertInstanceOf(plantModel, model(Blocks.POPPY.defaultBlockState()));
		assertInstanceOf(LiquidRenderer.class, MC.getBlockRenderer().liquidBlockRenderer);
	}

	/** The Fabric loader's start: the entrypoints named in fabric.mod.json, the client started, then the first resource load with its model bake through the plugins. */
	static void startFabric() throws Exception {
		// NCR.init can run only once per JVM, so a later call returns here.
		if (NCR.platform() != null)
			return;
		// Deleted so the initializers write the defaults again.
		Files.deleteIfExists(Path.of("config", "nocubesreloaded.json"));
		// Only the first main and the first client entrypoint are built.
		JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(Fixture.class.getResourceAsStream("/fabric.mod.json")))
				.getAsJsonObject().getAsJsonObject("entrypoints");
		((ModInitializer) Class.forName(entrypoints.getAsJsonArray("main").get(0).getAsString()).getConstructor().newInstance()).onInitialize();
		((ClientModInitializer) Class.forName(entrypoints.getAsJsonArray("client").get(0).getAsString()).getConstructor().newInstance()).onInitializeClient();
		// Read right after the initializers, before anything can change the file.
		fabricDefaults = Files.readString(Path.of("config", "nocubesreloaded.json"));
		// Hooked before the reload, so the plugins modify the models baked by that reload.
		MC.getModelManager().addBakeHook((result, baker) -> ModelLoadingPluginManager.modifyBlockModelsAfterBake(result.blockStateModels(), baker));
		ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(MC);
		MC.reloadResourcePacks();
	}

	static TextureAtlasSprite sprite(String block) {
		return MC.getAtlasManager().get(Sheets.BLOCKS_MAPPER.apply(ResourceLocation.withDefaultNamespace(block)));
	}

	/** Calls a (private) method by name, as Mixin's injected call would. */
	static void call(Object target, String name, Object... args) throws Exception {
		// Only the class's own declared methods are searched, and the first with the name is used,
		// so the name must not be overloaded.
		Method method = Arrays.stream(target.getClass().getDeclaredMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
		method.setAccessible(true);
		method.invoke(target, args);
	}

	/** SLOPE's highlight: its mesh's edges with their light (12 less the one left on the cube), and its shape, a cube, through walls. */
	static void assertSlopeOutline(MultiBufferSource.BufferSource buffers) {
		List<BufferBuilder.Vertex> mesh = buffers.buffers().get(NCRRenderTypes.LINES_WITH_LIGHT).vertices();
		// 11 lines of 2 vertices each.
		assertEquals(22, mesh.size());
		assertTrue(bufferPoints(mesh).containsAll(seen(SLOPE_CORNERS)));
		// Packed light with sky light 15 in the upper half and block light 0.
		assertTrue(mesh.stream().allMatch(v -> v.light == 15 << 20), "sky light 15 from the open sides");
		List<BufferBuilder.Vertex> shape = buffers.buffers().get(NCRRenderTypes.LINES_THROUGH_WALLS).vertices();
		// The 12 cube edges, 2 vertices each.
		assertEquals(24, shape.size());
		assertEquals(seen(0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 1, 0, 1, 1, 1), bufferPoints(shape));
	}

	/** Key N pressed at the water, listed nowhere (added), again (removed), then at nothing (ignored), then twice at short grass, a default plant. */
	static void assertToggleKey(Runnable pressKey, Path configFile, Class<?> meshModel) throws IOException {
		MC.hitResult = new BlockHitResult(Vec3.ZERO, Direction.UP, WATER, false);
		pressKey.run();
		assertEquals(NCRKeyMappings.BLOCK_ADDED_MESSAGE, MC.gui.getOverlayMessage().getString());
		assertInstanceOf(CuboidMesher.class, MesherRegistry.getMesher(Blocks.WATER));
		assertTrue(Files.readString(configFile).contains("\"minecraft:water\""));
		// The toggle bakes the models again, so water now gets the mesh model.
		assertInstanceOf(meshModel, model(Blocks.WATER.defaultBlockState()), "models baked again");
		pressKey.run();
		assertEquals(NCRKeyMappings.BLOCK_REMOVED_MESSAGE, MC.gui.getOverlayMessage().getString());
		assertNull(MesherRegistry.getMesher(Blocks.WATER));
		assertFalse(Files.readString(configFile).contains("\"minecraft:water\""));
		assertFalse(meshModel.isInstance(model(Blocks.WATER.defaultBlockState())));
		// A miss must narrate nothing, so the message count must not change.
		int narrated = MC.getNarrator().getMessages().size();
		MC.hitResult = BlockHitResult.miss(Vec3.ZERO, Direction.UP, AIR);
		pressKey.run();
		assertEquals(narrated, MC.getNarrator().getMessages().size());
		// On the floor next to the water ring, on stone.
		BlockPos grass = new BlockPos(12, 1, 12);
		set(MC.level, grass, Blocks.SHORT_GRASS);
		MC.hitResult = new BlockHitResult(Vec3.ZERO, Direction.UP, grass, false);
		pressKey.run();
		pressKey.run();
		assertEquals(new MesherRegistry.MesherData(null, NCRAdapters.PLANT.id()), MesherRegistry.getMesherData(Blocks.SHORT_GRASS), "removed, then added back as a plant");
	}

	/** Points as rounded text, so that sets of them compare. */
	static Set<String> points(double... xyz) {
		Set<String> points = new TreeSet<>();
		for (int i = 0; i < xyz.length; i += 3)
			points.add(String.format(Locale.ROOT, "%.3f %.3f %.3f", round(xyz[i]), round(xyz[i + 1]), round(xyz[i + 2])));
		return points;
	}

	/** Whether there are quads and their texture coordinates lie on the sprite. */
	static boolean uvsWithin(List<BakedQuad> quads, TextureAtlasSprite sprite) {
		return !quads.isEmpty() && quads.stream().allMatch(quad -> IntStream.range(0, 4).allMatch(i -> {
			// 8 ints per vertex: x, y, z at 0 to 2, u and v at 4 and 5, light at 6.
			float u = Float.intBitsToFloat(quad.vertices()[i * 8 + 4]), v = Float.intBitsToFloat(quad.vertices()[i * 8 + 5]);
			return u >= sprite.getU0() && u <= sprite.getU1() && v >= sprite.getV0() && v <= sprite.getV1();
		}));
	}

	/** The flower on the edge moved onto the middle of the slope's top (1/8 west and down), the one on the floor not moved. */
	static void assertPlantAdapter(Function<BlockPos, List<BakedQuad>> quads) {
		// -1/8 and 7/8 are the unit span shifted by -1/8 on x and y.
		Set<Float> moved = Set.of(-0.125F, 0.875F), kept = Set.of(0F, 1F);
		assertEquals(List.of(moved, moved, kept), coordinates(quads.apply(FLOWER_ON_EDGE)));
		assertEquals(List.of(kept, kept, kept), coordinates(quads.apply(FLOWER_ON_FLAT)));
	}

	/** The x, y and z values that the quads' vertices take. */
	private static List<Set<Float>> coordinates(List<BakedQuad> quads) {
		return IntStream.range(0, 3).mapToObj(axis -> quads.stream().flatMap(quad -> IntStream.range(0, 4).mapToObj(i -> Float.intBitsToFloat(quad.vertices()[i * 8 + axis]))).collect(Collectors.toSet())).toList();
	}

	static Set<String> quadPoints(Collection<BakedQuad> quads) {
		// 12 values per quad: i / 3 picks the vertex and i % 3 picks the axis.
		return points(quads.stream().flatMapToDouble(q -> IntStream.range(0, 12).mapToDouble(i -> Float.intBitsToFloat(q.vertices()[i / 3 * 8 + i % 3]))).toArray());
	}

	static Set<String> bufferPoints(Collection<BufferBuilder.Vertex> vertices) {
		return points(vertices.stream().flatMapToDouble(v -> DoubleStream.of(v.x, v.y, v.z)).toArray());
	}

	private static double round(double value) {
		// For example, 0.24999 becomes 0.25, so float noise does not split equal points.
		return Math.round(value * 1000) / 1000.0;
	}

	/** The points around SLOPE as the camera at CAM sees them (the highlight and the cracks are drawn so). */
	static Set<String> seen(double... xyz) {
		// Cloned so the shared SLOPE_CORNERS array stays unchanged.
		double[] moved = xyz.clone();
		for (int i = 0; i < moved.length; i++)
			moved[i] += i % 3 == 0 ? SLOPE.getX() - CAM.x : i % 3 == 1 ? SLOPE.getY() - CAM.y : SLOPE.getZ() - CAM.z;
		return points(moved);
	}
}
