// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.state.BlockOutlineRenderState: only the members this mod calls.
package net.minecraft.client.renderer.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The outline of the block under the crosshair for one frame.
 */
public record BlockOutlineRenderState(BlockPos pos, boolean isTranslucent, VoxelShape shape) {
}
