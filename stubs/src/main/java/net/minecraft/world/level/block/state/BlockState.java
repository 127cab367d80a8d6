// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.state.BlockState: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state of a block; its shape, occlusion, light and fluid come from the block. */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return this.owner;
    }

    public boolean is(TagKey<Block> tag) {
        return this.owner.builtInRegistryHolder().is(tag);
    }

    public boolean isAir() {
        return this.owner.properties.isAir;
    }

    public RenderShape getRenderShape() {
        return this.owner.getRenderShape(this);
    }

    public FluidState getFluidState() {
        return this.owner.getFluidState(this);
    }

    public boolean canOcclude() {
        return this.owner.properties.canOcclude;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return this.owner.getShape(this, level, pos);
    }

    /** The occluding part of the shape on the given side; empty for blocks that do not occlude. */
    public VoxelShape getFaceOcclusionShape(Direction direction) {
        return canOcclude() ? getShape(null, BlockPos.ZERO).getFaceShape(direction) : Shapes.empty();
    }

    /** True for an occluding full cube. */
    public boolean isSolidRender() {
        return canOcclude() && Block.isShapeFullBlock(getShape(null, BlockPos.ZERO));
    }

    /** How much light the state stops: 15 for an occluding full cube, 0 otherwise. */
    public int getLightBlock() {
        return isSolidRender() ? 15 : 0;
    }

    public int getLightEmission() {
        return this.owner.properties.lightEmission.applyAsInt(this);
    }

    public boolean skipRendering(BlockState adjacent, Direction direction) {
        return this.owner.skipRendering(this, adjacent, direction);
    }

    /** NeoForge's IBlockStateExtension: whether neighbours may hide this state's faces. */
    public boolean supportsExternalFaceHiding() {
        return true;
    }

    /** NeoForge's IBlockStateExtension: whether this state hides the given face of a neighbour; never, here. */
    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState neighborState, Direction dir) {
        return false;
    }
}
