// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.state.LevelRenderState (with NeoForge's
// render data): only the members this mod calls.
package net.minecraft.client.renderer.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.context.ContextKey;

import org.jetbrains.annotations.Nullable;

/**
 * What the level renderer extracted for one frame, read back when the frame is drawn.
 */
public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
    @Nullable
    public BlockOutlineRenderState blockOutlineRenderState;
    public final List<BlockBreakingRenderState> blockBreakingRenderStates = new ArrayList<>();
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    /** NeoForge: stores data under a key for the rest of this frame. */
    public <T> void setRenderData(ContextKey<T> key, @Nullable T data) {
        this.renderData.put(key, data);
    }

    /** NeoForge: the data stored under the key this frame, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getRenderData(ContextKey<T> key) {
        return (T) this.renderData.get(key);
    }
}
