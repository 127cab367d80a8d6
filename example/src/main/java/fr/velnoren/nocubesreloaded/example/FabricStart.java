// Fabric start: plays the host's part and no more. Like Fabric Loader it reads fabric.mod.json, runs
// the "main" then "client" entrypoints, runs the registered model loading plugins on each model bake,
// fires CLIENT_STARTED and the client ticks, and calls the @Inject handlers of the mod's mixin (named
// in its mixins json) on an instance as Mixin would, over a small level; it prints what the mod's
// code produced.
package fr.velnoren.nocubesreloaded.example;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.NCRAdapters;
import fr.velnoren.nocubesreloaded.common.NCRMeshers;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.AdapterRegistry;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.fabric.config.FabricClientConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.autoconfig.AutoConfig;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.impl.client.model.loading.ModelLoadingPluginManager;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import static fr.velnoren.nocubesreloaded.example.ExampleLevel.line;
import static fr.velnoren.nocubesreloaded.example.ExampleLevel.section;

public final class FabricStart implements ExampleLevel.Host {
    private static final Minecraft MC = Minecraft.getInstance();
    /** The mixin's @Inject handlers by the name of the method they target. */
    private static final Map<String, Method> HANDLERS = new HashMap<>();
    /**
     * Set in main after the level is built; every handler call runs on this instance.
     */
    private static Object levelRendererMixin;

    public static void main(String[] args) throws Exception {
        // --- What Fabric Loader does: read fabric.mod.json, run the entrypoints, apply the mixins.
        JsonObject modJson = readJson("fabric.mod.json");
        String modId = modJson.get("id").getAsString();
        Path configFile = Path.of("config", modId + ".json");
        // Checked before the entrypoints run, because section 2 reports whether the start read
        // this file or wrote it with defaults.
        boolean configExisted = Files.exists(configFile);

        JsonObject entrypoints = modJson.getAsJsonObject("entrypoints");
        List<String> ran = new ArrayList<>();
        // All "main" entrypoints run before any "client" one, in the order the file lists them.
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) instantiate(entry.getAsString())).onInitialize();
            ran.add("main " + entry.getAsString());
        }
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) instantiate(entry.getAsString())).onInitializeClient();
            ran.add("client " + entry.getAsString());
        }

        List<String> mixinClasses = new ArrayList<>();
        for (JsonElement config : modJson.getAsJsonArray("mixins")) {
            JsonObject mixins = readJson(config.getAsString());
            // Both the common and the client arrays are collected, each name prefixed with the
            // config's "package".
            for (String side : new String[]{"mixins", "client"}) {
                if (mixins.has(side)) {
                    for (JsonElement mixin : mixins.getAsJsonArray(side)) {
                        mixinClasses.add(mixins.get("package").getAsString() + "." + mixin.getAsString());
                    }
                }
            }
        }
        // Handlers are taken from the first collected mixin class only.
        Class<?> mixinClass = Class.forName(mixinClasses.getFirst());
        for (Method method : mixinClass.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject != null) {
                // Only the first target of each @Inject is used, cut at '(':
                // "renderBlockOutline(...)V" becomes "renderBlockOutline".
                String target = inject.method()[0];
                method.setAccessible(true);
                HANDLERS.put(target.substring(0, target.indexOf('(')), method);
            }
        }

        // --- The client: model bakes run the plugins' after-bake modifiers. CLIENT_STARTED comes
        // before the first resource load has finished (models baked, the liquid renderer's sprites).
        MC.getModelManager().addBakeHook((result, baker) -> ModelLoadingPluginManager.modifyBlockModelsAfterBake(result.blockStateModels(), baker));
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(MC);
        // The hook is installed before the start event and this reload, so the first bake already
        // runs the plugins' modifiers.
        MC.reloadResourcePacks();

        ClientLevel level = ExampleLevel.build();
        MC.level = level;
        // The mixin's instance stands for the client's LevelRenderer; Mixin would merge its shadowed fields.
        levelRendererMixin = mixinClass.getDeclaredConstructor().newInstance();
        // The field names must exist on the mixin class; getDeclaredField throws when one is
        // absent.
        setField("minecraft", MC);
        setField("level", level);

        section("1. Start and wiring (Fabric)");
        line("mod %s: entrypoints run %s", modId, ran);
        line("mixins %s -> %s, @Inject handlers for %s", modJson.getAsJsonArray("mixins"), mixinClasses, HANDLERS.keySet().stream().sorted().toList());
        line("meshers: %s -> %s; adapters: %s -> %s", NCRMeshers.CUBOID.id(), MesherRegistry.getMesher(NCRMeshers.CUBOID.id()).getClass().getSimpleName(),
                NCRAdapters.PLANT.id(), AdapterRegistry.getAdapter(NCRAdapters.PLANT.id()).getClass().getSimpleName());
        line("platform config: %s; block-to-mesher map: %d entries", NCR.platform().clientConfig().getClass().getSimpleName(),
                MesherRegistry.getBlockToMesherMap().size());
        line("stone -> %s, poppy -> %s", MesherRegistry.getBlockToMesherMap().get(ResourceLocation.withDefaultNamespace("stone")),
                MesherRegistry.getBlockToMesherMap().get(ResourceLocation.withDefaultNamespace("poppy")));
        line("key bindings: %d, pipelines registered: %s; models after bake: grass_block -> %s, poppy -> %s",
                KeyBindingHelper.getRegisteredKeyBindings().size(),
                RenderPipelines.getStaticPipelines().stream().map(RenderPipeline::getLocation).toList(), ExampleLevel.modelName(level, ExampleLevel.SLOPE_MID), ExampleLevel.modelName(level, ExampleLevel.FLOWER_ON_FLAT));

        section("2. Config (JSON through AutoConfig)");
        line("%s existed before the start: %s -> %s (%d bytes)", configFile, configExisted ? "yes" : "no",
                configExisted ? "read" : "written with the defaults", Files.size(configFile));
        FabricClientConfig.Data data = FabricClientConfig.configData;
        line("read back: normalMode=%s textureMode=%s randomMode=%s snowUnderneath=%s throughWalls=%s highlightMesh=%s",
                data.normalMode, data.textureMode, data.randomMode, data.doesSnowRendersUnderneath, data.seeBlockShapeThroughWalls,
                data.highlightSelectionMesh);
        for (FabricClientConfig.MesherConfig mesher : data.meshers) {
            line("meshers entry: mesher=%s adapter=%s, %d blocks", mesher.mesher, mesher.adapter, mesher.blocks.size());
        }

        section("3. Config screen");
        // On Fabric a config screen is offered to Mod Menu through a "modmenu" entrypoint.
        line("fabric.mod.json \"modmenu\" entrypoints: %s", entrypoints.has("modmenu") ? entrypoints.get("modmenu") : "none");

        ExampleLevel.runSections(new FabricStart(), level, configFile, "highlightSelectionMesh");
    }

    /**
     * One frame of LevelRenderer with the mixin applied: each hooked method does its vanilla part
     * (here only the outline state; the breaking list is filled by the caller), then the handler
     * injected at its RETURN runs.
     */
    @Override
    public MultiBufferSource.BufferSource frame(ClientLevel level, LevelRenderState renderState) throws Exception {
        // A fresh camera, because the handlers are called with the same arguments as the real
        // LevelRenderer methods.
        Camera camera = new Camera();
        ExampleLevel.extractBlockOutline(level, renderState);
        callHandler("extractBlockOutline", camera, renderState);
        callHandler("extractBlockDestroyAnimation", camera, renderState);

        PoseStack poseStack = new PoseStack();
        // New every frame, so the returned buffers hold only this frame's outline lines.
        MultiBufferSource.BufferSource outlineBuffers = new MultiBufferSource.BufferSource();
        callHandler("renderBlockDestroyAnimation", poseStack, MC.renderBuffers().crumblingBufferSource(), renderState);
        // The outline handler runs for the opaque pass and then the translucent pass, both into
        // the same buffers.
        for (boolean translucentPass : new boolean[]{false, true}) {
            callHandler("renderBlockOutline", outlineBuffers, poseStack, translucentPass, renderState);
        }
        return outlineBuffers;
    }

    /** As the section compiler with Fabric's renderer: the model emits its quads for this block in the level. */
    @Override
    public void tesselate(ClientLevel level, BlockStateModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                          Function<ChunkSectionLayer, VertexConsumer> buffers) {
        // Always renders with the same fixed long value and culling enabled, and no overlay.
        MC.getBlockRenderer().getModelRenderer().render(level, model, state, pos, poseStack, buffers, true, 42L, OverlayTexture.NO_OVERLAY);
    }

    @Override
    public void tick() {
        // Key clicks queued by the caller are handled by listeners on this end-of-tick event.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(MC);
    }

    @Override
    public void editOption(Path configFile, String key, boolean value) throws Exception {
        editConfig(configFile, json -> json.addProperty(key, value));
    }

    /** A user editing the config file, then the holder reading it again (its load listeners run). */
    private static void editConfig(Path configFile, Consumer<JsonObject> edit) throws Exception {
        // The file is parsed as it is now, so edits made by the mod itself (for example a key
        // press) are kept.
        JsonObject json = JsonParser.parseString(Files.readString(configFile)).getAsJsonObject();
        edit.accept(json);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Files.writeString(configFile, gson.toJson(json));
        // Must come after the write; the holder re-reads the file, and its load listeners apply
        // the new values.
        AutoConfig.getConfigHolder(FabricClientConfig.Data.class).load();
    }

    @Override
    public boolean editMesherBlocks(Path configFile, String block, boolean add) throws Exception {
        // An array, because the edit lambda cannot assign a local variable.
        boolean[] changed = {false};
        editConfig(configFile, json -> {
            for (JsonElement entry : json.getAsJsonArray("meshers")) {
                JsonObject mesher = entry.getAsJsonObject();
                // Only an entry whose "mesher" equals the cuboid id is edited; when no entry
                // matches, the file is still rewritten, but changed stays false.
                if (mesher.has("mesher") && NCRMeshers.CUBOID.id().toString().equals(mesher.get("mesher").getAsString())) {
                    JsonArray blocks = mesher.getAsJsonArray("blocks");
                    JsonPrimitive id = new JsonPrimitive(block);
                    // Adding counts as a change only if the block is absent; JsonArray.remove
                    // reports whether it removed anything.
                    changed[0] = add ? !blocks.contains(id) : blocks.remove(id);
                    if (add && changed[0]) {
                        blocks.add(id);
                    }
                    // Stops after the first matching entry, even if several list the cuboid
                    // mesher.
                    break;
                }
            }
        });
        return changed[0];
    }

    // --- The loader's part: JSON resources, entrypoint instances, mixin handler calls.

    private static JsonObject readJson(String resource) throws Exception {
        // The resource is loaded from the classpath, as UTF-8.
        try (Reader reader = new InputStreamReader(FabricStart.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static Object instantiate(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static void setField(String name, Object value) throws Exception {
        Field field = levelRendererMixin.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(levelRendererMixin, value);
    }

    /** Calls the handler injected into the named LevelRenderer method with that method's arguments. */
    private static void callHandler(String targetMethod, Object... args) throws Exception {
        Object[] withCallback = new Object[args.length + 1];
        System.arraycopy(args, 0, withCallback, 0, args.length);
        // @Inject handlers take the target's arguments followed by a CallbackInfo, so one is
        // appended; false marks it as not cancellable.
        withCallback[args.length] = new CallbackInfo(targetMethod, false);
        try {
            HANDLERS.get(targetMethod).invoke(levelRendererMixin, withCallback);
        } catch (InvocationTargetException e) {
            // Unwrapped, so the handler's own exception surfaces instead of the reflection
            // wrapper.
            throw new RuntimeException(e.getCause());
        }
    }
}
