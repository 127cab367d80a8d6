// NeoForge start: plays the host's part and no more. Like FML it reads META-INF/neoforge.mods.toml,
// builds the mod's @Mod classes (client side) with a ModContainer, registers the @EventBusSubscriber
// classes on the real event bus (mod bus for mod-bus events, game bus for the others), then posts
// the events in the host's order over a small level and prints what the mod's code produced.
package fr.velnoren.nocubesreloaded.example;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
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


import static fr.velnoren.nocubesreloaded.example.ExampleLevel.line;
import static fr.velnoren.nocubesreloaded.example.ExampleLevel.section;

/**
 * As an ExampleLevel.Host this class is handed to ExampleLevel.runSections, which calls frame,
 * tesselate, tick, editOption and editMesherBlocks back; main does the start-up and the class
 * keeps no instance state.
 */
public final class NeoForgeStart implements ExampleLevel.Host {
    /**
     * A relative path, so the config folder sits under the working directory; configFile and both
     * loadConfigs calls use it, which keeps the file read back the same one the tracker loads.
     */
    private static final Path CONFIG_DIR = Path.of("config");
    /**
     * Root of the class scan, and the prefix cut from subscriber names in section 1 (its length
     * plus one also drops the dot).
     */
    private static final String MOD_PACKAGE = "fr.velnoren.nocubesreloaded.neoforge";

    /**
     * The client instance used for the bake hook, the resource reload, the level and block
     * tesselation.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Each step needs the one before: the mod's classes are built and subscribed before any event
     * is posted, and the level is built only after the first resource load.
     */
    public static void main(String[] args) throws Exception {
        // --- What FML does before the game starts: find the mod, build it, register its subscribers.
        URL modsToml = NeoForgeStart.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        // Only the first entry of the mods array of tables gives the mod id, and an empty array
        // makes getFirst throw; the toml must be on the classpath, since getResource gives null
        // otherwise and openStream then fails.
        String modId;
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = TomlFormat.instance().createParser().parse(reader).get("mods");
            modId = mods.getFirst().get("modId");
        }
        // The single container shared by construction, subscriber registration, the bake hook and
        // the config screen lookup; its event bus serves as the mod bus everywhere below.
        ModContainer container = new ModContainer(modId);
        Path configFile = CONFIG_DIR.resolve(modId + "-client.toml");
        // Sampled before loadConfigs runs, so section 2 can tell a file that was read from one
        // written with the defaults.
        boolean configExisted = Files.exists(configFile);

        // Classes are loaded without running their static initializers (see scan).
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
                // Adds the name relative to MOD_PACKAGE followed by the mod-bus/game-bus listener
                // counts.
                subscribers.add(subscriber.getName().substring(MOD_PACKAGE.length() + 1) + registerSubscriber(subscriber, container.getEventBus()));
            }
        }
        // Taken before the config is loaded, so section 1 can print the size before and after
        // loading.
        int mapBeforeConfig = MesherRegistry.getBlockToMesherMap().size();

        // Each model bake (the first one and every resource reload) posts ModifyBakingResult on the mod bus.
        MC.getModelManager().addBakeHook((result, baker) -> container.getEventBus().post(new ModelEvent.ModifyBakingResult(result)));

        // --- The host's order: config loading, key mappings (options), then the first resource load:
        // client setup, model baking, the liquid renderer's sprites.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, CONFIG_DIR);
        // post returns the posted event, so the mappings the mod added to it can be counted in
        // section 1.
        RegisterKeyMappingsEvent keyMappings = container.getEventBus().post(new RegisterKeyMappingsEvent());
        container.getEventBus().post(new FMLClientSetupEvent());
        // This first reload bakes the models, so the hook above posts ModifyBakingResult here,
        // after client setup.
        MC.reloadResourcePacks();

        ClientLevel level = ExampleLevel.build();
        // Set on the client so mod code that reads MC.level sees the example level.
        MC.level = level;

        section("1. Start and wiring (NeoForge)");
        line("mod %s: @Mod classes built %s", modId, built);
        line("subscribers (mod bus/game bus listeners): %s", subscribers);
        // Each id is looked up in its registry again, so the printed class is what the registry
        // returns.
        line("meshers: %s -> %s; adapters: %s -> %s", NCRMeshers.CUBOID.id(), MesherRegistry.getMesher(NCRMeshers.CUBOID.id()).getClass().getSimpleName(),
                NCRAdapters.PLANT.id(), AdapterRegistry.getAdapter(NCRAdapters.PLANT.id()).getClass().getSimpleName());
        // The class name shows which ClientConfig implementation the platform supplies.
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
                NeoClientConfig.NORMAL_MODE.get(), NeoClientConfig.TEXTURE_MODE.get(), NeoClientConfig.RANDOMIZATION_MODE.get(),
                NeoClientConfig.DOES_SNOW_RENDERS_UNDERNEATH.get(), NeoClientConfig.SEE_BLOCK_SHAPE_THROUGH_WALLS.get(),
                NeoClientConfig.HIGHLIGHT_SELECTION_MESH.get());
        // One line per entry of the meshers list as NeoClientConfig read it.
        for (NeoClientConfig.MesherConfig mesher : NeoClientConfig.MESHERS) {
            line("meshers entry: mesher=%s adapter=%s, %d blocks", mesher.mesher, mesher.adapter, mesher.blocks.size());
        }

        section("3. Config screen");
        // If no IConfigScreenFactory was registered on the container, orElseThrow ends the start
        // with NoSuchElementException.
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // Built with no parent screen; only its class and title are printed.
        Screen screen = factory.createScreen(container, null);
        line("IConfigScreenFactory registered -> %s, title %s", screen.getClass().getSimpleName(), screen.getTitle());

        // The remaining sections run in ExampleLevel with a fresh host, the config file and one
        // option key, and reach this class only through the Host methods below.
        ExampleLevel.runSections(new NeoForgeStart(), level, configFile, "highlight_selection_mesh");
    }

    /** One frame: level render state extraction, the after-entities stage, then the block outline. */
    @Override
    public MultiBufferSource.BufferSource frame(ClientLevel level, LevelRenderState renderState) {
        // One pose stack is shared by the stage event and both outline passes of this frame.
        PoseStack poseStack = new PoseStack();
        // Both events go to the game bus, where registerSubscriber put the listeners for events
        // that are not mod-bus events.
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(renderState));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterEntities(renderState, poseStack));

        // Only the outline renderers write into these buffers, and the caller gets them back to
        // inspect.
        MultiBufferSource.BufferSource outlineBuffers = new MultiBufferSource.BufferSource();
        ExampleLevel.extractBlockOutline(level, renderState);
        // When extractBlockOutline leaves no outline state, no outline event is posted and the
        // returned buffers stay empty.
        if (renderState.blockOutlineRenderState != null) {
            ExtractBlockOutlineRenderStateEvent event = NeoForge.EVENT_BUS.post(new ExtractBlockOutlineRenderStateEvent(level, renderState.blockOutlineRenderState.pos()));
            // The custom renderers run twice with the same buffers, first with translucentPass
            // false and then true.
            for (boolean translucentPass : new boolean[]{false, true}) {
                event.runCustomRenderers(renderState.blockOutlineRenderState, outlineBuffers, poseStack, translucentPass, renderState);
            }
        }
        return outlineBuffers;
    }

    /** As the section compiler: the model's parts for this block in the level, tesselated. */
    @Override
    public void tesselate(ClientLevel level, BlockStateModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                          Function<ChunkSectionLayer, VertexConsumer> buffers) {
        // A fixed seed gives the same parts on every call for models that choose parts at random.
        List<BlockModelPart> parts = model.collectParts(level, pos, state, RandomSource.create(42L));
        MC.getBlockRenderer().getModelRenderer().tesselateBlock(level, parts, state, pos, poseStack, buffers, true, OverlayTexture.NO_OVERLAY);
    }

    @Override
    public void tick() {
        // One tick is a single Pre event on the game bus; no Post event is posted.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
    }

    @Override
    public void editOption(Path configFile, String key, boolean value) {
        // Sets one boolean option by key, then reloads through editConfig like any other edit.
        editConfig(configFile, config -> config.set(key, value));
    }

    /** A user editing the config file; the host's file watcher then reloads it (ModConfigEvent.Reloading). */
    private static void editConfig(Path configFile, Consumer<CommentedConfig> edit) {
        // preserveInsertionOrder keeps the keys in file order when the file is saved;
        // try-with-resources closes the file before the reload.
        try (CommentedFileConfig file = CommentedFileConfig.builder(configFile, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            // Loading first makes the edit apply to the file's current content rather than to an
            // empty config.
            file.load();
            edit.accept(file);
            file.save();
        }
        // Loading the client configs again after the save is what lets the mod see the edited
        // values.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, CONFIG_DIR);
    }

    @Override
    public boolean editMesherBlocks(Path configFile, String block, boolean add) {
        // A one-element array, since the lambda cannot assign a local; it stays false when no
        // cuboid entry is found.
        boolean[] changed = {false};
        editConfig(configFile, config -> {
            List<Config> meshers = config.get("meshers");
            for (Config entry : meshers) {
                // Only the first entry whose mesher is the cuboid id is edited; other entries, and
                // later cuboid entries, are left as they are.
                if (NCRMeshers.CUBOID.id().toString().equals(entry.get("mesher"))) {
                    // Copied so the list can be changed and then set back on the entry.
                    List<String> blocks = new ArrayList<>(entry.<List<String>>get("blocks"));
                    // Adding stone when absent: contains is false and add returns true, so changed
                    // is true; when present the && stops before add, giving no duplicate and
                    // false. Removing gives whether the block was listed.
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
        // A jar gets its own zip file system rooted at /; in a directory the resource is
        // META-INF/neoforge.mods.toml, so two getParent calls lead from the file to the class
        // root.
        URI uri = modResource.toURI();
        Path root = "jar".equals(uri.getScheme())
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                : Path.of(uri).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve(packageName.replace('.', '/')))) {
            // Sorted paths give the same class order on every run, which the sort in main keeps
            // for ties.
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                // Turns a relative path ending in X.class under the package folders into the
                // dotted binary name; nested classes keep their $ part.
                String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                // initialize false loads the class without running its static initializer, which
                // then runs on first use.
                classes.add(Class.forName(name, false, NeoForgeStart.class.getClassLoader()));
            }
        }
        return classes;
    }

    private static boolean isMod(Class<?> c, String modId) {
        Mod mod = c.getAnnotation(Mod.class);
        // A mod class must carry the same mod id and list CLIENT among its dists.
        return mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT);
    }

    private static void construct(Class<?> modClass, ModContainer container) throws Exception {
        // Only the first public constructor is used.
        Constructor<?> constructor = modClass.getConstructors()[0];
        // Each parameter is filled by its type: IEventBus gets the mod bus, Dist gets CLIENT, and
        // any other type gets the container.
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> type == IEventBus.class ? container.getEventBus()
                : type == Dist.class ? Dist.CLIENT : container).toArray();
        // An exception from the constructor comes out wrapped in InvocationTargetException and
        // ends main.
        constructor.newInstance(args);
    }

    /** Each static @SubscribeEvent method goes to the mod bus for mod-bus events, else to the game bus. */
    private static String registerSubscriber(Class<?> subscriber, IEventBus modBus) {
        // Index 0 counts mod-bus listeners and index 1 game-bus ones.
        int[] counts = new int[2];
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // Instance methods are skipped, since the listener invokes with no receiver.
            if (subscribe != null && Modifier.isStatic(method.getModifiers())) {
                // The first parameter gives the event type; if it is not an Event, asSubclass
                // throws ClassCastException.
                Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);
                // An event type that implements IModBusEvent goes to the mod bus, any other to the
                // game bus.
                boolean modBusEvent = IModBusEvent.class.isAssignableFrom(eventType);
                addListener(modBusEvent ? modBus : NeoForge.EVENT_BUS, subscribe, eventType, method);
                counts[modBusEvent ? 0 : 1]++;
            }
        }
        // For example (2/1) for two mod-bus listeners and one game-bus listener.
        return "(" + counts[0] + "/" + counts[1] + ")";
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent subscribe, Class<T> eventType, Method method) {
        // Keeps the annotation's priority and receiveCanceled flag, so listener order and
        // cancelled-event handling follow the annotation.
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                // The listener's own exception becomes the cause, without the reflection wrapper
                // around it.
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                // An access failure also stops the post, as an IllegalStateException.
                throw new IllegalStateException(e);
            }
        });
    }
}
