// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.state.BlockBreakingRenderState: only the members this mod calls.
package net.minecraft.client.renderer.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One block being broken in a frame, with the crack stage to draw.
 */
public class BlockBreakingRenderState {
    public BlockAndTintGetter level;
    public BlockPos blockPos;
    public BlockState blockState;
    /** Crack stage, 0 to 9. */
    public int progress;
}
