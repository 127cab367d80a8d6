// NeoForge start: plays the host's part and no more. Like FML it reads META-INF/neoforge.mods.toml,
// builds the mod's @Mod classes (client side) with a ModContainer, registers the @EventBusSubscriber
// classes on the real event bus (mod bus for mod-bus events, game bus for the others), then posts
// the events in the host's order over a small level and prints what the mod's code produced.
package fr.velnoren.nocubesreloaded.example;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.NCRAdapters;
import fr.velnoren.nocubesreloaded.common.NCRMeshers;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.AdapterRegistry;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.neoforge.config.NeoClientConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.LiquidBlockRenderer;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.state.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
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
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

import static fr.velnoren.nocubesreloaded.example.ExampleLevel.line;
import static fr.velnoren.nocubesreloaded.example.ExampleLevel.pos;
import static fr.velnoren.nocubesreloaded.example.ExampleLevel.section;

public final class NeoForgeStart {
    private static final Path CONFIG_DIR = Path.of("config");
    private static final String MOD_PACKAGE = "fr.velnoren.nocubesreloaded.neoforge";

    private static final Minecraft MC = Minecraft.getInstance();
    private static int bakes;

    public static void main(String[] args) throws Exception {
        // --- What FML does before the game starts: find the mod, build it, register its subscribers.
        URL modsToml = NeoForgeStart.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        String modId;
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = TomlFormat.instance().createParser().parse(reader).get("mods");
            modId = mods.getFirst().get("modId");
        }
        ModContainer container = new ModContainer(modId);
        Path configFile = CONFIG_DIR.resolve(modId + "-client.toml");
        boolean configExisted = Files.exists(configFile);

        List<Class<?>> classes = scan(modsToml, MOD_PACKAGE);
        List<String> built = new ArrayList<>();
        // Entry classes for every side first, then the client-only ones.
        for (Class<?> modClass : classes.stream().filter(c -> isMod(c, modId)).sorted(Comparator.comparingInt(c -> -c.getAnnotation(Mod.class).dist().length)).toList()) {
            construct(modClass, container);
            built.add(modClass.getSimpleName());
        }
        List<String> subscribers = new ArrayList<>();
        for (Class<?> subscriber : classes) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            if (annotation != null && annotation.modid().equals(modId) && Arrays.asList(annotation.value()).contains(Dist.CLIENT)) {
                subscribers.add(subscriber.getName().substring(MOD_PACKAGE.length() + 1) + registerSubscriber(subscriber, container.getEventBus()));
            }
        }
        int mapBeforeConfig = MesherRegistry.getBlockToMesherMap().size();

        // Each model bake (the first one and every resource reload) posts ModifyBakingResult on the mod bus.
        MC.getModelManager().addBakeHook((result, baker) -> {
            bakes++;
            container.getEventBus().post(new ModelEvent.ModifyBakingResult(result));
        });

        // --- The host's order: config loading, key mappings (options), model baking, client setup.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, CONFIG_DIR);
        RegisterKeyMappingsEvent keyMappings = container.getEventBus().post(new RegisterKeyMappingsEvent());
        MC.reloadResourcePacks();
        container.getEventBus().post(new FMLClientSetupEvent());

        ClientLevel level = ExampleLevel.build();
        MC.level = level;
        LevelRenderState renderState = new LevelRenderState();
        renderState.cameraRenderState.pos = ExampleLevel.CAMERA;

        section("1. Start and wiring (NeoForge)");
        line("mod %s: @Mod classes built %s", modId, built);
        line("subscribers (mod bus/game bus listeners): %s", subscribers);
        line("meshers: %s -> %s; adapters: %s -> %s", NCRMeshers.CUBOID.id(), MesherRegistry.getMesher(NCRMeshers.CUBOID.id()).getClass().getSimpleName(),
                NCRAdapters.PLANT.id(), AdapterRegistry.getAdapter(NCRAdapters.PLANT.id()).getClass().getSimpleName());
        line("platform config: %s; block-to-mesher map: %d entries before config loading, %d after",
                NCR.platform().clientConfig().getClass().getSimpleName(), mapBeforeConfig, MesherRegistry.getBlockToMesherMap().size());
        line("stone -> %s, poppy -> %s", MesherRegistry.getBlockToMesherMap().get(ResourceLocation.withDefaultNamespace("stone")),
                MesherRegistry.getBlockToMesherMap().get(ResourceLocation.withDefaultNamespace("poppy")));
        line("key mappings registered: %d; models after bake: grass_block -> %s, poppy -> %s", keyMappings.getKeyMappings().size(),
                ExampleLevel.modelName(level, ExampleLevel.SLOPE_MID), ExampleLevel.modelName(level, ExampleLevel.FLOWER_ON_FLAT));

        section("2. Config (TOML through NeoClientConfig)");
        line("%s existed before the start: %s -> %s (%d bytes)", configFile, configExisted ? "yes" : "no",
                configExisted ? "read" : "written with the defaults", Files.size(configFile));
        line("read back: normal_mode=%s texture_mode=%s randomization_mode=%s snow_underneath=%s through_walls=%s highlight_mesh=%s",
                NeoClientConfig.NORMAL_MODE.get(), NeoClientConfig.TEXTURE_MODE.get(), NeoClientConfig.RAND_MOD.get(),
                NeoClientConfig.DOES_SNOW_RENDERS_UNDERNEATH.get(), NeoClientConfig.SEE_BLOCK_SHAPE_THROUGH_WALLS.get(),
                NeoClientConfig.HIGHLIGHT_SELECTION_MESH.get());
        for (NeoClientConfig.MesherConfig mesher : NeoClientConfig.MESHERS) {
            line("meshers entry: mesher=%s adapter=%s, %d blocks", mesher.mesher, mesher.adapter, mesher.blocks.size());
        }

        section("3. Config screen");
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        Screen screen = factory.createScreen(container, null);
        line("IConfigScreenFactory registered -> %s, title %s", screen.getClass().getSimpleName(), screen.getTitle());

        section("4. Smooth rendering (section-relative positions)");
        for (BlockPos pos : List.of(ExampleLevel.SLOPE_TOP, ExampleLevel.SLOPE_MID, ExampleLevel.SLOPE_FOOT)) {
            renderBlock(level, pos, 2);
        }
        line("snow layer on the slope, and the block under it:");
        renderBlock(level, ExampleLevel.SNOW, 1);
        renderBlock(level, ExampleLevel.UNDER_SNOW, 1);

        section("5. Plant adapter");
        for (BlockPos pos : List.of(ExampleLevel.FLOWER_ON_SLOPE, ExampleLevel.FLOWER_ON_FLAT)) {
            BufferBuilder buffer = renderBlock(level, pos, 1);
            line("  lowest vertex y %.3f, block y %d -> moved by %.3f", ExampleLevel.minY(buffer), pos.getY() & 15, ExampleLevel.minY(buffer) - (pos.getY() & 15));
        }

        section("6. Highlight outline");
        line("aim at grass_block %s (through walls=%s, highlight mesh=%s):", pos(ExampleLevel.SLOPE_MID),
                NeoClientConfig.SEE_BLOCK_SHAPE_THROUGH_WALLS.get(), NeoClientConfig.HIGHLIGHT_SELECTION_MESH.get());
        MC.hitResult = ExampleLevel.hit(ExampleLevel.SLOPE_MID);
        ExampleLevel.printLines(frame(level, renderState).buffers(), 1);
        boolean highlightWasOn = NeoClientConfig.HIGHLIGHT_SELECTION_MESH.get();
        if (!highlightWasOn) {
            editConfig(configFile, config -> config.set("highlight_selection_mesh", true));
            line("config file edited: highlight_selection_mesh = true, the host reloaded it -> %s", NeoClientConfig.HIGHLIGHT_SELECTION_MESH.get());
        }
        ExampleLevel.printLines(frame(level, renderState).buffers(), 2);
        line("aim at air %s:", pos(ExampleLevel.AIR));
        MC.hitResult = ExampleLevel.hit(ExampleLevel.AIR);
        ExampleLevel.printLines(frame(level, renderState).buffers(), 1);
        if (!highlightWasOn) {
            editConfig(configFile, config -> config.set("highlight_selection_mesh", false));
            line("config file edited back: highlight_selection_mesh = false");
        }

        section("7. Breaking overlay");
        MC.hitResult = ExampleLevel.hit(ExampleLevel.SLOPE_MID);
        renderState.blockBreakingRenderStates.add(ExampleLevel.breaking(level, ExampleLevel.SLOPE_MID, 5));
        renderState.blockBreakingRenderStates.add(ExampleLevel.breaking(level, ExampleLevel.FLOWER_ON_SLOPE, 5));
        line("vanilla breaking list before extraction: %s", ExampleLevel.breakingList(renderState));
        frame(level, renderState);
        line("vanilla breaking list after extraction:  %s", ExampleLevel.breakingList(renderState));
        for (Map.Entry<RenderType, BufferBuilder> entry : MC.renderBuffers().crumblingBufferSource().buffers().entrySet()) {
            ExampleLevel.printQuads(ExampleLevel.typeName(entry.getKey()), entry.getValue(), 2);
        }
        renderState.blockBreakingRenderStates.clear();

        section("8. Liquid rendering");
        LiquidBlockRenderer liquidRenderer = MC.getBlockRenderer().liquidBlockRenderer;
        line("liquid renderer set at client setup: %s", liquidRenderer.getClass().getName());
        line("water listed: %s", MesherRegistry.getMesher(Blocks.WATER) != null);
        ExampleLevel.printQuads("water " + pos(ExampleLevel.WATER), renderLiquid(level, ExampleLevel.WATER), 1);
        String water = ResourceLocation.withDefaultNamespace("water").toString();
        boolean waterAdded = editMesherBlocks(configFile, water, true);
        line("config file edited: %s added to the %s entry, the host reloaded it -> water listed: %s", water, NCRMeshers.CUBOID.id(),
                MesherRegistry.getMesher(Blocks.WATER) != null);
        ExampleLevel.printQuads("water " + pos(ExampleLevel.WATER), renderLiquid(level, ExampleLevel.WATER), 4);
        if (waterAdded) {
            editMesherBlocks(configFile, water, false);
            line("config file edited back: %s removed -> water listed: %s", water, MesherRegistry.getMesher(Blocks.WATER) != null);
        }

        section("9. Toggle key (N)");
        InputConstants.Key keyN = InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_N);
        for (HitResult target : List.of(ExampleLevel.hit(ExampleLevel.COBBLESTONE), ExampleLevel.hit(ExampleLevel.COBBLESTONE),
                BlockHitResult.miss(Vec3.ZERO, Direction.UP, ExampleLevel.AIR))) {
            MC.hitResult = target;
            String before = Files.readString(configFile);
            int narrated = MC.getNarrator().getMessages().size();
            int bakesBefore = bakes;
            KeyMapping.click(keyN);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            String after = Files.readString(configFile);
            BlockPos pos = ((BlockHitResult) target).getBlockPos();
            line("press N aiming at %s:", target.getType() == HitResult.Type.MISS ? "nothing (a miss)" : ExampleLevel.id(level.getBlockState(pos).getBlock()) + " " + pos(pos));
            if (MC.getNarrator().getMessages().size() == narrated) {
                line("  no message; config file %s; models re-baked: %s", after.equals(before) ? "unchanged" : "changed", bakes != bakesBefore);
                continue;
            }
            line("  message %s (narrated too: %s)", MC.gui.getOverlayMessage(), MC.getNarrator().getMessages().getLast() == MC.gui.getOverlayMessage());
            line("  config file saved: %s, lists minecraft:cobblestone: %s; mesher data now %s; models re-baked: %s -> %s",
                    !after.equals(before), after.contains("minecraft:cobblestone"),
                    MesherRegistry.getMesherData(level.getBlockState(pos).getBlock()), bakes != bakesBefore, ExampleLevel.modelName(level, pos));
        }
    }

    /** One frame: level render state extraction, the after-entities stage, then the block outline. */
    private static MultiBufferSource.BufferSource frame(ClientLevel level, LevelRenderState renderState) {
        PoseStack poseStack = new PoseStack();
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(renderState));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterEntities(renderState, poseStack));

        // As LevelRenderer.extractBlockOutline: only a hit on a block that is not air gets an outline.
        MultiBufferSource.BufferSource outlineBuffers = new MultiBufferSource.BufferSource();
        renderState.blockOutlineRenderState = null;
        if (MC.hitResult instanceof BlockHitResult hit && hit.getType() != HitResult.Type.MISS) {
            BlockPos pos = hit.getBlockPos();
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && level.getWorldBorder().isWithinBounds(pos)) {
                renderState.blockOutlineRenderState = new BlockOutlineRenderState(pos, false, state.getShape(level, pos));
                ExtractBlockOutlineRenderStateEvent event = NeoForge.EVENT_BUS.post(new ExtractBlockOutlineRenderStateEvent(level, pos));
                for (boolean translucentPass : new boolean[]{false, true}) {
                    event.runCustomRenderers(renderState.blockOutlineRenderState, outlineBuffers, poseStack, translucentPass, renderState);
                }
            }
        }
        return outlineBuffers;
    }

    /** As the section compiler: the model's parts for this block in the level, tesselated. */
    private static BufferBuilder renderBlock(ClientLevel level, BlockPos pos, int maxQuads) {
        BlockState state = level.getBlockState(pos);
        BlockStateModel model = MC.getBlockRenderer().getBlockModel(state);
        List<BlockModelPart> parts = model.collectParts(level, pos, state, RandomSource.create(42L));
        BufferBuilder buffer = new BufferBuilder();
        List<ChunkSectionLayer> layers = new ArrayList<>();
        MC.getBlockRenderer().getModelRenderer().tesselateBlock(level, parts, state, pos, ExampleLevel.sectionPose(pos), layer -> {
            layers.add(layer);
            return buffer;
        }, true, OverlayTexture.NO_OVERLAY);
        ExampleLevel.printQuads(ExampleLevel.id(state.getBlock()) + " " + pos(pos) + " " + model.getClass().getSimpleName() + " " + layers, buffer, maxQuads);
        return buffer;
    }

    private static BufferBuilder renderLiquid(ClientLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BufferBuilder buffer = new BufferBuilder();
        MC.getBlockRenderer().liquidBlockRenderer.tesselate(level, pos, buffer, state, state.getFluidState());
        return buffer;
    }

    /** A user editing the config file; the host's file watcher then reloads it (ModConfigEvent.Reloading). */
    private static void editConfig(Path configFile, Consumer<CommentedConfig> edit) {
        try (CommentedFileConfig file = CommentedFileConfig.builder(configFile, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            file.load();
            edit.accept(file);
            file.save();
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, CONFIG_DIR);
    }

    /** Adds the block to (or removes it from) the cuboid entry of the file's meshers; false when nothing changed. */
    private static boolean editMesherBlocks(Path configFile, String block, boolean add) {
        boolean[] changed = {false};
        editConfig(configFile, config -> {
            List<Config> meshers = config.get("meshers");
            for (Config entry : meshers) {
                if (NCRMeshers.CUBOID.id().toString().equals(entry.get("mesher"))) {
                    List<String> blocks = new ArrayList<>(entry.<List<String>>get("blocks"));
                    changed[0] = add ? !blocks.contains(block) && blocks.add(block) : blocks.remove(block);
                    entry.set("blocks", blocks);
                    break;
                }
            }
        });
        return changed[0];
    }

    // --- FML's part: mod classes by annotation, constructor arguments, subscriber registration.

    /** The classes of a package in the mod file that holds the given resource (a jar or a directory). */
    private static List<Class<?>> scan(URL modResource, String packageName) throws Exception {
        URI uri = modResource.toURI();
        Path root = "jar".equals(uri.getScheme())
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                : Path.of(uri).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve(packageName.replace('.', '/')))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                classes.add(Class.forName(name, false, NeoForgeStart.class.getClassLoader()));
            }
        }
        return classes;
    }

    private static boolean isMod(Class<?> c, String modId) {
        Mod mod = c.getAnnotation(Mod.class);
        return mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT);
    }

    private static void construct(Class<?> modClass, ModContainer container) throws Exception {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> type == IEventBus.class ? container.getEventBus()
                : type == Dist.class ? Dist.CLIENT : container).toArray();
        constructor.newInstance(args);
    }

    /** Each static @SubscribeEvent method goes to the mod bus for mod-bus events, else to the game bus. */
    private static String registerSubscriber(Class<?> subscriber, IEventBus modBus) {
        int[] counts = new int[2];
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe != null && Modifier.isStatic(method.getModifiers())) {
                Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);
                boolean modBusEvent = IModBusEvent.class.isAssignableFrom(eventType);
                addListener(modBusEvent ? modBus : NeoForge.EVENT_BUS, subscribe, eventType, method);
                counts[modBusEvent ? 0 : 1]++;
            }
        }
        return "(" + counts[0] + "/" + counts[1] + ")";
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent subscribe, Class<T> eventType, Method method) {
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
