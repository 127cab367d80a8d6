// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLevelStageEvent: only the members this
// mod uses. Posted on the game bus at a stage of the level rendering.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.LevelRenderState;
import net.neoforged.bus.api.Event;

public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final PoseStack poseStack;

    protected RenderLevelStageEvent(LevelRenderState levelRenderState, PoseStack poseStack) {
        this.levelRenderState = levelRenderState;
        this.poseStack = poseStack;
    }

    public LevelRenderState getLevelRenderState() {
        return this.levelRenderState;
    }

    /** The camera-relative pose stack of the stage. */
    public PoseStack getPoseStack() {
        return this.poseStack;
    }

    /** Posted once the entities were drawn. */
    public static class AfterEntities extends RenderLevelStageEvent {
        public AfterEntities(LevelRenderState levelRenderState, PoseStack poseStack) {
            super(levelRenderState, poseStack);
        }
    }
}
