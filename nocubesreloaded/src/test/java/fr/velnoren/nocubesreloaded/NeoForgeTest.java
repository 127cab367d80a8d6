/*
 * Runs the mod's NeoForge classes through the loader's startup and the game's events, then checks
 * what they produce. The one-time start finds every compiled class under the neoforge package and
 * builds those marked @Mod on one shared container. It registers each @EventBusSubscriber class on
 * the mod bus or the game bus, loads the client config into a temporary folder, posts client
 * setup, reloads resources and posts key registration. Tests then post game events and read back
 * models, buffers and config values. The static fields set by start are shared by every test, so a
 * test here that edits the config file or a config value itself restores it in a finally block.
 */
package fr.velnoren.nocubesreloaded;

import static fr.velnoren.nocubesreloaded.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.NCRAdapters;
import fr.velnoren.nocubesreloaded.common.NCRMeshers;
import fr.velnoren.nocubesreloaded.common.config.ClientConfig.ToggleResult;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.CuboidMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry.MesherData;
import fr.velnoren.nocubesreloaded.neoforge.NCRMod;
import fr.velnoren.nocubesreloaded.neoforge.client.MesherBlockModel;
import fr.velnoren.nocubesreloaded.neoforge.client.NeoKeyMappings;
import fr.velnoren.nocubesreloaded.neoforge.client.TranslationAdapterModel;
import fr.velnoren.nocubesreloaded.neoforge.config.NeoClientConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.state.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** What the mod does on the NeoForge loader, over its own code. */
class NeoForgeTest {
	static final ModContainer MOD = new ModContainer(NCR.MOD_ID);
	static final RegisterKeyMappingsEvent KEYS = new RegisterKeyMappingsEvent();
	@TempDir
	static Path configDir;
	static Path file;
	/** The config file as the start first wrote it. */
	static String defaults;
	static ClientLevel level;

	/** As FML and the game do it: mod classes found and built, subscribers registered, then config, client setup, resource load and key mappings. */
	@BeforeAll
	static void start() throws Exception {
		// The root of the compiled classes is taken from where NCRMod was loaded; the walk below
		// needs it to be a folder of class files, as in a test run.
		Path classes = Path.of(NCRMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<Class<?>> found = new ArrayList<>();
		try (Stream<Path> files = Files.walk(classes.resolve("fr/velnoren/nocubesreloaded/neoforge"))) {
			// Each path relative to the root becomes a binary name, e.g.
			// fr/velnoren/nocubesreloaded/neoforge/NCRMod.class gives
			// fr.velnoren.nocubesreloaded.neoforge.NCRMod; nested classes keep their $, and
			// one-argument Class.forName also runs each static initializer.
			for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList())
				found.add(Class.forName(classes.relativize(file).toString().replace(".class", "").replace('/', '.')));
		}
		// Booleans sort false first, so mods whose dist lists exactly one side are built after all
		// the others; the sort is stable, so walk order holds within each group.
		for (Class<?> mod : found.stream().filter(c -> c.isAnnotationPresent(Mod.class)).sorted(Comparator.comparing(c -> c.getAnnotation(Mod.class).dist().length == 1)).toList())
			mod.getConstructor(ModContainer.class).newInstance(MOD);
		for (Class<?> subscriber : found.stream().filter(c -> c.isAnnotationPresent(EventBusSubscriber.class)).toList()) {
			// The bus comes from the first parameter of the first public @SubscribeEvent method
			// found, so the whole subscriber class goes on that one bus; a class with no such
			// method fails start through orElseThrow.
			Class<?> event = Arrays.stream(subscriber.getMethods()).filter(m -> m.isAnnotationPresent(SubscribeEvent.class)).findFirst().orElseThrow().getParameterTypes()[0];
			(IModBusEvent.class.isAssignableFrom(event) ? MOD.getEventBus() : NeoForge.EVENT_BUS).register(subscriber);
		}
		// The temporary folder starts empty, so this first load has to write the file with its
		// defaults, which the next two lines read back.
		ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, configDir);
		file = configDir.resolve("nocubesreloaded-client.toml");
		defaults = Files.readString(file);
		// The hook is added before the reload below, so that reload's model bake posts
		// ModifyBakingResult on the mod bus.
		MC.getModelManager().addBakeHook((result, baker) -> MOD.getEventBus().post(new ModelEvent.ModifyBakingResult(result)));
		MOD.getEventBus().post(new FMLClientSetupEvent());
		MC.reloadResourcePacks();
		MOD.getEventBus().post(KEYS);
		MC.level = level = Fixture.level();
	}

	@Test
	void wiring() {
		assertWired(MesherBlockModel.class, TranslationAdapterModel.class);
		// Comparing whole lists means the toggle mapping must be the only one registered; any
		// extra mapping fails.
		assertEquals(List.of(NeoKeyMappings.TOGGLE_SMOOTHING.get()), KEYS.getKeyMappings());
	}

	@Test
	void configWrittenWithDefaultsAndReadBack() throws Exception {
		assertTrue(defaults.contains("normal_mode = \"FROM_VERTEX\"") && defaults.contains("highlight_selection_mesh = false"), defaults);
		assertTrue(defaults.contains("blocks = [\"minecraft:stone\", ") && defaults.contains("\"minecraft:poppy\""), defaults);
		// Turns highlighting on and drops stone from the block list by cutting its quoted name and
		// the comma after it, then reloads; stone must then have no mesher while dirt keeps the
		// cuboid one.
		Files.writeString(file, defaults.replace("highlight_selection_mesh = false", "highlight_selection_mesh = true").replace("\"minecraft:stone\", ", ""));
		try {
			ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, configDir);
			assertTrue(NeoClientConfig.INSTANCE.highlightSelectionMesh());
			assertNull(MesherRegistry.getMesher(Blocks.STONE));
			assertInstanceOf(CuboidMesher.class, MesherRegistry.getMesher(Blocks.DIRT));
		} finally {
			// Restores the default text and reloads even when an assertion fails, so later tests
			// see the defaults.
			Files.writeString(file, defaults);
			ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, configDir);
		}
	}

	@Test
	void configScreen() {
		assertInstanceOf(ConfigurationScreen.class, MOD.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(MOD, null));
	}

	@Test
	void smoothRenderingMeshesTheSlopeAndDrawsSnowUnderSnow() {
		BlockModelPart part = parts(SLOPE).getFirst();
		// Sided quads are gathered in Direction order (DOWN, UP, NORTH, SOUTH, WEST, EAST), so the
		// next line expects exactly two, one on UP then one on EAST; unsided quads are not
		// included.
		List<BakedQuad> quads = Stream.of(Direction.values()).flatMap(side -> part.getQuads(side).stream()).toList();
		assertEquals(List.of(Direction.UP, Direction.EAST), quads.stream().map(BakedQuad::direction).toList());
		assertEquals(SLOPE_MESH, quadPoints(quads));
		assertTrue(uvsWithin(quads, sprite("grass_block")));
		// Vertex data is read as 8 ints per vertex with the packed light at offset 6; 15 << 20 =
		// 15728640 is sky light 15 with block light 0.
		assertTrue(quads.stream().allMatch(quad -> quad.sprite() == sprite("grass_block") && IntStream.range(0, 4).allMatch(i -> quad.vertices()[i * 8 + 6] == 15 << 20)), "sky light 15 from the open sides");
		assertEquals(Set.of(sprite("snow")), parts(UNDER_SNOW).getFirst().getQuads(Direction.UP).stream().map(BakedQuad::sprite).collect(Collectors.toSet()));
	}

	@Test
	void plantAdapterMovesTheFlowerOnTheSlopeOnly() {
		assertPlantAdapter(pos -> parts(pos).getFirst().getQuads(null));
	}

	@Test
	void highlightOutlineDrawsMeshEdgesWithLightAndShapeThroughWalls() {
		NeoClientConfig.HIGHLIGHT_SELECTION_MESH.set(true);
		try {
			assertSlopeOutline(outline(SLOPE));
			assertTrue(outline(AIR).buffers().isEmpty());
		} finally {
			NeoClientConfig.HIGHLIGHT_SELECTION_MESH.set(false);
		}
	}

	@Test
	void breakingOverlayDrawsCracksOnTheMesh() {
		LevelRenderState render = frame(level);
		NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(render));
		assertEquals(List.of(FLOWER_ON_FLAT), render.blockBreakingRenderStates.stream().map(state -> state.blockPos).toList(), "left to the game");
		// After this stage the cracks are read from the crumbling buffer of DESTROY_TYPES.get(3);
		// 8 vertices there make two quads of four.
		NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterEntities(render, new PoseStack()));
		List<BufferBuilder.Vertex> cracks = MC.renderBuffers().crumblingBufferSource().buffers().get(ModelBakery.DESTROY_TYPES.get(3)).vertices();
		assertEquals(8, cracks.size());
		assertEquals(seen(SLOPE_CORNERS), bufferPoints(cracks));
	}

	@Test
	void toggleKeyAddsThenRemovesTheAimedBlockAndIgnoresAMiss() throws Exception {
		assertToggleKey(NeoForgeTest::pressToggleKey, file, MesherBlockModel.class);
	}

	@Test
	void toggleMesherRemovesWhereListedAndAddsANewEntryWhenNoneMatches() throws Exception {
		String saved = Files.readString(file);
		ResourceLocation poppy = ResourceLocation.withDefaultNamespace("poppy");
		MesherData plant = new MesherData(null, NCRAdapters.PLANT.id());
		try {
			assertEquals(ToggleResult.REMOVED, NeoClientConfig.INSTANCE.toggleMesher(poppy, new MesherData(NCRMeshers.CUBOID.id(), null)));
			assertTrue(NeoClientConfig.MESHERS.stream().noneMatch(entry -> entry.blocks.contains(poppy)));
			// Dropping the second entry leaves none matching the plant data, so the next toggle
			// has to append one; ending at size 2 after that single append means one entry was
			// left before it.
			NeoClientConfig.MESHERS.remove(1);
			assertEquals(ToggleResult.ADDED, NeoClientConfig.INSTANCE.toggleMesher(poppy, plant));
			NeoClientConfig.MesherConfig added = NeoClientConfig.MESHERS.getLast();
			// Arrays.asList is used because List.of rejects the null mesher.
			assertEquals(Arrays.asList(null, NCRAdapters.PLANT.id(), List.of(poppy)), Arrays.asList(added.mesher, added.adapter, added.blocks));
			assertEquals(2, NeoClientConfig.MESHERS.size());
		} finally {
			Files.writeString(file, saved);
			ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, configDir);
		}
	}

	private static List<BlockModelPart> parts(BlockPos pos) {
		// Seed 0 makes the model's random choices the same on every call.
		return model(level.getBlockState(pos)).collectParts(level, pos, level.getBlockState(pos), RandomSource.create(0));
	}

	/** The outline extraction event, then the outline passes (solid, then translucent) as the level renderer runs them. */
	private static MultiBufferSource.BufferSource outline(BlockPos pos) {
		ExtractBlockOutlineRenderStateEvent event = NeoForge.EVENT_BUS.post(new ExtractBlockOutlineRenderStateEvent(level, pos));
		LevelRenderState render = new LevelRenderState();
		render.cameraRenderState.pos = CAM;
		render.blockOutlineRenderState = new BlockOutlineRenderState(pos, false, level.getBlockState(pos).getShape(level, pos));
		MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
		for (boolean translucent : new boolean[] {false, true})
			event.runCustomRenderers(render.blockOutlineRenderState, buffers, new PoseStack(), translucent, render);
		return buffers;
	}

	private static void pressToggleKey() {
		// Clicks N, the key the toggle mapping has to be bound to for this to reach it; the click
		// is acted on once the Pre tick is posted.
		KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_N));
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
	}
}
