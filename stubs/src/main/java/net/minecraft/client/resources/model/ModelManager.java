// Stand-in for Minecraft 1.21.10's net.minecraft.client.resources.model.ModelManager: only the members this mod
// and the stand-ins use, plus a stand-in-only list of bake hooks.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockModelShaper;

/**
 * Holds the baked block state models. Each {@link #bake()} bakes the plain models anew, runs the
 * bake hooks on the result (this is where a loader would let mods change it), then puts the
 * result in place.
 */
public class ModelManager {
    private final AtlasManager atlasManager;
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();
    private final List<BakeHook> bakeHooks = new ArrayList<>();

    public ModelManager(AtlasManager atlasManager) {
        this.atlasManager = atlasManager;
    }

    public BlockModelShaper getBlockModelShaper() {
        return this.blockModelShaper;
    }

    /** Stand-in only: runs on every later bake, after the hooks added before it. */
    public void addBakeHook(BakeHook hook) {
        this.bakeHooks.add(hook);
    }

    /** Stand-in only: what a resource reload does for models. */
    public void bake() {
        SpriteGetter sprites = (material, name) -> this.atlasManager.get(material);
        ModelBaker baker = () -> sprites;
        ModelBakery.BakingResult result = new ModelBakery().bakeModels(sprites);
        for (BakeHook hook : this.bakeHooks) {
            hook.afterBake(result, baker);
        }
        this.blockModelShaper.replaceCache(result.blockStateModels());
    }

    /**
     * Stand-in only: work done on each model bake, e.g. posting NeoForge's
     * ModelEvent.ModifyBakingResult or running Fabric's after-bake model modifiers.
     */
    @FunctionalInterface
    public interface BakeHook {
        void afterBake(ModelBakery.BakingResult result, ModelBaker baker);
    }
}
