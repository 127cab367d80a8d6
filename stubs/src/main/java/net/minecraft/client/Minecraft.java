// Stand-in for Minecraft 1.21.10's net.minecraft.client.Minecraft: only the members this mod calls. There is
// no window, no game loop and no resource packs; a start sets the level and the hit result itself.
package net.minecraft.client;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public ClientLevel level;
    /** What the crosshair points at. */
    @Nullable
    public HitResult hitResult;
    public final Gui gui = new Gui();
    private final GameNarrator narrator = new GameNarrator();
    private final AtlasManager atlasManager = new AtlasManager();
    private final ModelManager modelManager = new ModelManager(this.atlasManager);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(this.modelManager.getBlockModelShaper());
    private final RenderBuffers renderBuffers = new RenderBuffers();

    private Minecraft() {
    }

    /** The one client, made on first use. Its models are empty until the first {@link #reloadResourcePacks()}. */
    public static synchronized Minecraft getInstance() {
        // Minecraft's getInstance never creates the client; game startup constructs it.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * Rebakes the block models (running the bake hooks of the model manager), then sets up the
     * liquid renderer's sprites, before returning; the returned future is already complete.
     */
    public CompletableFuture<Void> reloadResourcePacks() {
        this.modelManager.bake();
        this.blockRenderer.liquidBlockRenderer.setupSprites(this.modelManager.getBlockModelShaper(), this.atlasManager);
        return CompletableFuture.completedFuture(null);
    }

    /** The ambient occlusion option; on here, as by default. */
    public static boolean useAmbientOcclusion() {
        return true;
    }

    public GameNarrator getNarrator() {
        return this.narrator;
    }

    public ModelManager getModelManager() {
        return this.modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return this.blockRenderer;
    }

    public RenderBuffers renderBuffers() {
        return this.renderBuffers;
    }

    public AtlasManager getAtlasManager() {
        return this.atlasManager;
    }
}
