/*
 * Starts the mod once through Fabric's entrypoints on the shared fixture level, then checks each
 * feature by calling what the game would call and reading what comes out. That means model
 * emission, the mixin's handlers called by reflection, the liquid renderer's tesselation and the
 * toggle key's tick. The tests share one config file and one start per JVM. So each test that
 * edits the file or the in-memory config puts it back in a finally block, and later tests see the
 * defaults.
 */
package fr.velnoren.nocubesreloaded;

import static fr.velnoren.nocubesreloaded.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.velnoren.nocubesreloaded.common.NCRAdapters;
import fr.velnoren.nocubesreloaded.common.NCRMeshers;
import fr.velnoren.nocubesreloaded.common.client.NCRRenderTypes;
import fr.velnoren.nocubesreloaded.common.config.ClientConfig.ToggleResult;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.CuboidMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry.MesherData;
import fr.velnoren.nocubesreloaded.fabric.client.MesherBlockModel;
import fr.velnoren.nocubesreloaded.fabric.client.TranslationAdapterModel;
import fr.velnoren.nocubesreloaded.fabric.config.FabricClientConfig;
import fr.velnoren.nocubesreloaded.fabric.mixin.client.LevelRendererMixin;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigHolder;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.impl.renderer.QuadRecorder;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.state.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** What the mod does on the Fabric loader, over its own code. */
class FabricTest {
	/**
	 * Relative to the working directory; it is the same file that startFabric deletes and lets the
	 * mod write again.
	 */
	static final Path FILE = Path.of("config", "nocubesreloaded.json");
	/**
	 * Passed as the last argument when the mixin's handlers are called directly; it is built as
	 * not cancellable.
	 */
	static final CallbackInfo CI = new CallbackInfo("return", false);
	/**
	 * Shared by all tests; it is also installed as the client's level so that code reading the
	 * client, such as the toggle key, finds it.
	 */
	static ClientLevel level;

	@BeforeAll
	static void start() throws Exception {
		startFabric();
		MC.level = level = Fixture.level();
	}

	@Test
	void wiring() throws Exception {
		// The grass block must use the mesh model and the poppy the translation model.
		assertWired(MesherBlockModel.class, TranslationAdapterModel.class);
		// The one key binding is the toggle key.
		assertEquals(1, KeyBindingHelper.getRegisteredKeyBindings().size());
		assertTrue(RenderPipelines.getStaticPipelines().containsAll(List.of(NCRRenderTypes.LINES_WITH_LIGHT_PIPELINE, NCRRenderTypes.LINES_THROUGH_WALLS_PIPELINE)));
		JsonObject mixins = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/nocubesreloaded.mixins.json"))).getAsJsonObject();
		// The first client mixin, found by joining the package and the class name from the mixin
		// config, must resolve to LevelRendererMixin.
		assertEquals(LevelRendererMixin.class, Class.forName(mixins.get("package").getAsString() + "." + mixins.getAsJsonArray("client").get(0).getAsString()));
	}

	@Test
	void configWrittenWithDefaultsAndReadBack() throws Exception {
		String defaults = fabricDefaults;
		assertTrue(defaults.contains("\"normalMode\": \"FROM_VERTEX\"") && defaults.contains("\"highlightSelectionMesh\": false"), defaults);
		assertTrue(defaults.contains("\"minecraft:stone\",") && defaults.contains("\"minecraft:poppy\""), defaults);
		// Stone is removed together with its trailing comma, so the list stays valid JSON because
		// another entry follows it.
		Files.writeString(FILE, defaults.replace("\"highlightSelectionMesh\": false", "\"highlightSelectionMesh\": true").replace("\"minecraft:stone\",", ""));
		ConfigHolder<FabricClientConfig.Data> holder = AutoConfig.getConfigHolder(FabricClientConfig.Data.class);
		try {
			assertTrue(holder.load());
			assertTrue(FabricClientConfig.INSTANCE.highlightSelectionMesh());
			// Stone is no longer meshed while dirt still is, which shows that loading the file
			// rebuilt the block-to-mesher map.
			assertNull(MesherRegistry.getMesher(Blocks.STONE));
			assertInstanceOf(CuboidMesher.class, MesherRegistry.getMesher(Blocks.DIRT));
		} finally {
			Files.writeString(FILE, defaults);
			// Loading again after restoring the file brings the in-memory config back to the
			// defaults.
			holder.load();
		}
	}

	@Test
	void smoothRenderingMeshesTheSlopeAndDrawsSnowUnderSnow() {
		List<BakedQuad> quads = emit(SLOPE);
		// Only the up and east faces are open: west of SLOPE is solid ground below the plateau,
		// and east is one step lower.
		assertEquals(List.of(Direction.UP, Direction.EAST), quads.stream().map(BakedQuad::direction).toList());
		assertEquals(SLOPE_MESH, quadPoints(quads));
		assertTrue(uvsWithin(quads, sprite("grass_block")));
		// UNDER_SNOW is bare stone with two snow layers above it, so its quads must take the snow
		// texture.
		assertTrue(uvsWithin(emit(UNDER_SNOW), sprite("snow")));
	}

	@Test
	void plantAdapterMovesTheFlowerOnTheSlopeOnly() {
		assertPlantAdapter(FabricTest::emit);
		BlockState poppy = level.getBlockState(FLOWER_ON_EDGE);
		assertNull(model(poppy).createGeometryKey(level, FLOWER_ON_EDGE, poppy, RandomSource.create(0)), "the wrapped model's geometry is not cached");
	}

	@Test
	void highlightOutlineDrawsMeshEdgesWithLightAndShapeThroughWalls() throws Exception {
		// The flag is set directly in memory and reset in finally, so the default false holds for
		// the other tests.
		FabricClientConfig.configData.highlightSelectionMesh = true;
		try {
			assertSlopeOutline(outline(SLOPE));
			// Nothing is drawn for a block that is not meshed.
			assertTrue(outline(AIR).buffers().isEmpty());
		} finally {
			FabricClientConfig.configData.highlightSelectionMesh = false;
		}
	}

	@Test
	void breakingOverlayDrawsCracksOnTheMesh() throws Exception {
		LevelRendererMixin renderer = mixin();
		LevelRenderState render = frame(level);
		call(renderer, "extractCustomBlockDestroyAnimation", new Camera(), render, CI);
		// After extraction, only the flower is left in the list for the game to draw; SLOPE was
		// taken out to be drawn by the mod.
		assertEquals(List.of(FLOWER_ON_FLAT), render.blockBreakingRenderStates.stream().map(state -> state.blockPos).toList(), "left to the game");
		MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
		call(renderer, "renderCustomBlockDestroyAnimation", new PoseStack(), buffers, render, CI);
		// Stage 3 matches the progress set by frame.
		List<BufferBuilder.Vertex> cracks = buffers.buffers().get(ModelBakery.DESTROY_TYPES.get(3)).vertices();
		// Eight vertices make two quads, the up and east faces of the mesh.
		assertEquals(8, cracks.size());
		// The vertices are drawn relative to the camera, so the corners are compared after the
		// same shift.
		assertEquals(seen(SLOPE_CORNERS), bufferPoints(cracks));
	}

	@Test
	void liquidRendererReshapesTheTopOfListedWaterAndSlicesItAtBlockBorders() {
		ResourceLocation water = ResourceLocation.withDefaultNamespace("water");
		MesherData cuboid = new MesherData(NCRMeshers.CUBOID.id(), null);
		FabricClientConfig.INSTANCE.toggleMesher(water, cuboid);
		// The config lists water only after the toggle, so the block-to-mesher map has to be
		// reloaded for the renderer to see it.
		MesherRegistry.reloadFromConfig();
		try {
			BufferBuilder out = new BufferBuilder();
			BlockState state = level.getBlockState(WATER);
			MC.getBlockRenderer().liquidBlockRenderer.tesselate(level, WATER, out, state, state.getFluidState());
			List<BufferBuilder.Vertex> top = out.vertices();
			// Thirty-six vertices are 9 quads of 4: the grown top is cut at the block borders into
			// a 3 by 3 grid.
			assertEquals(36, top.size(), "the top alone, in 3 x 3 pieces");
			// Every vertex faces up, and at y = 1 plus 8/9 it sits at the height of a water
			// source's surface.
			assertTrue(top.stream().allMatch(v -> v.normalY == 1 && Math.abs(v.y - (1 + 8 / 9F)) < 1E-5));
			// The top extends past the block's west edge at x = 8 by grow, so the smallest x is 8
			// - grow.
			float grow = 8 - (float) top.stream().mapToDouble(v -> v.x).min().orElseThrow();
			assertTrue(grow > 0.01);
			// The same growth on the east side and on the north side shows that the top grows
			// evenly around the block.
			assertEquals(9 + grow, top.stream().mapToDouble(v -> v.x).max().orElseThrow(), 1E-4);
			assertEquals(12 - grow, top.stream().mapToDouble(v -> v.z).min().orElseThrow(), 1E-4);
			// The nine pieces together cover the grown square; for example, grow 0.25 gives 1.5 ×
			// 1.5 = 2.25.
			assertEquals((1 + 2 * grow) * (1 + 2 * grow), IntStream.range(0, 9).mapToDouble(q -> area(top.subList(q * 4, q * 4 + 4))).sum(), 1E-4);
			TextureAtlasSprite still = sprite("water_still");
			for (int q = 0; q < 9; q++) {
				List<BufferBuilder.Vertex> piece = top.subList(q * 4, q * 4 + 4);
				// The floor of a piece's centre names the block column it must stay within.
				int x = (int) Math.floor(piece.stream().mapToDouble(v -> v.x).average().orElseThrow());
				int z = (int) Math.floor(piece.stream().mapToDouble(v -> v.z).average().orElseThrow());
				for (BufferBuilder.Vertex v : piece) {
					assertTrue(v.x >= x - 1E-4 && v.x <= x + 1 + 1E-4 && v.z >= z - 1E-4 && v.z <= z + 1 + 1E-4, v.toString());
					// U is taken from the position inside that column, so the texture starts again
					// at each border instead of stretching over the grown square.
					assertEquals(still.getU(v.x - x), v.u, 1E-5, "the texture starts again on each block");
					assertEquals(still.getV(v.z - z), v.v, 1E-5);
				}
			}
		} finally {
			// Toggling again with the same data removes water, and reloading restores the map.
			FabricClientConfig.INSTANCE.toggleMesher(water, cuboid);
			MesherRegistry.reloadFromConfig();
		}
	}

	@Test
	void toggleKeyAddsThenRemovesTheAimedBlockAndIgnoresAMiss() throws Exception {
		assertToggleKey(FabricTest::pressToggleKey, FILE, MesherBlockModel.class);
	}

	@Test
	void toggleMesherRemovesWhereListedAndAddsANewEntryWhenNoneMatches() throws Exception {
		String saved = Files.readString(FILE);
		ResourceLocation poppy = ResourceLocation.withDefaultNamespace("poppy");
		List<FabricClientConfig.MesherConfig> meshers = FabricClientConfig.configData.meshers;
		try {
			// Poppy is listed in the defaults, so toggling it reports REMOVED even though cuboid
			// data is passed here.
			assertEquals(ToggleResult.REMOVED, FabricClientConfig.INSTANCE.toggleMesher(poppy, new MesherData(NCRMeshers.CUBOID.id(), null)));
			assertTrue(meshers.stream().noneMatch(entry -> entry.blocks.contains(poppy)));
			// This drops the second of the two default entries, so adding back has to create a new
			// entry: one left plus one new gives the size of 2 below.
			meshers.remove(1);
			assertEquals(ToggleResult.ADDED, FabricClientConfig.INSTANCE.toggleMesher(poppy, new MesherData(null, NCRAdapters.PLANT.id())));
			// The new entry has no mesher, the plant adapter and poppy as its only block.
			assertEquals(Arrays.asList(null, NCRAdapters.PLANT.id(), List.of(poppy)), Arrays.asList(meshers.getLast().mesher, meshers.getLast().adapter, meshers.getLast().blocks));
			assertEquals(2, meshers.size());
		} finally {
			Files.writeString(FILE, saved);
			// The list was edited in place, so the file is restored and read back into memory.
			AutoConfig.getConfigHolder(FabricClientConfig.Data.class).load();
		}
	}

	/** The quads the model emits for the block, as the host's chunk mesher asks for them. */
	private static List<BakedQuad> emit(BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		List<BakedQuad> quads = new ArrayList<>();
		// A side is culled where the game would not draw the face against that neighbour; the null
		// side is never culled.
		model(state).emitQuads(new QuadRecorder(quads::add), level, pos, state, RandomSource.create(0),
				side -> side != null && !Block.shouldRenderFace(state, level.getBlockState(pos.relative(side)), side));
		return quads;
	}

	/** Shoelace area of a quad seen from above. */
	private static double area(List<BufferBuilder.Vertex> quad) {
		double sum = 0;
		for (int i = 0; i < 4; i++)
			sum += quad.get(i).x * quad.get((i + 1) % 4).z - quad.get((i + 1) % 4).x * quad.get(i).z;
		return Math.abs(sum) / 2;
	}

	/** The mixin's handlers on a level renderer, its shadowed fields set as Mixin would. */
	private static LevelRendererMixin mixin() throws Exception {
		LevelRendererMixin mixin = new LevelRendererMixin();
		for (Field field : new Field[] {LevelRendererMixin.class.getDeclaredField("minecraft"), LevelRendererMixin.class.getDeclaredField("level")}) {
			field.setAccessible(true);
			// The field named level gets the fixture level, and the other field gets the client.
			field.set(mixin, field.getName().equals("level") ? level : MC);
		}
		return mixin;
	}

	/** The outline's extraction for the hit block, then both outline passes (solid, then translucent). */
	private static MultiBufferSource.BufferSource outline(BlockPos pos) throws Exception {
		LevelRendererMixin renderer = mixin();
		// The aimed block is pos, hit on its top face.
		MC.hitResult = new BlockHitResult(Vec3.ZERO, Direction.UP, pos, false);
		LevelRenderState render = new LevelRenderState();
		render.cameraRenderState.pos = CAM;
		call(renderer, "extractCustomBlockOutline", new Camera(), render, CI);
		// Set after extraction with the block's own shape, which the render passes need for the
		// through-walls outline.
		render.blockOutlineRenderState = new BlockOutlineRenderState(pos, false, level.getBlockState(pos).getShape(level, pos));
		MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
		// Both passes write into the same buffer source, so the test reads the solid and
		// translucent results together.
		for (boolean translucent : new boolean[] {false, true})
			call(renderer, "renderCustomBlockOutline", buffers, new PoseStack(), translucent, render, CI);
		return buffers;
	}

	private static void pressToggleKey() {
		// The click only records a press of N; the end-of-tick handler is what consumes it and
		// toggles the aimed block.
		KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_N));
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(MC);
	}
}
