// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.Block: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour {
    public static final int UPDATE_ALL = 3;

    private final Holder.Reference<Block> builtInRegistryHolder = BuiltInRegistries.BLOCK.createIntrusiveHolder(this);
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        this.registerDefaultState(this.stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return this.defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return this.stateDefinition;
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return this.builtInRegistryHolder;
    }

    public MutableComponent getName() {
        return Component.translatable(this.descriptionId);
    }

    /** A box given in sixteenths of a block. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /**
     * A shape counts as full here only when one of its boxes fills the unit cube. The game tests
     * the whole shape, so a cube built from several boxes is full there but not here.
     */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        boolean[] full = {false};
        shape.forAllBoxes((x1, y1, z1, x2, y2, z2) -> full[0] |= x1 <= 0 && y1 <= 0 && z1 <= 0 && x2 >= 1 && y2 >= 1 && z2 >= 1);
        return full[0];
    }

    /**
     * Whether the face of a block is seen past its neighbour: hidden behind a neighbour's full
     * face, when the block skips rendering next to that neighbour, or when the neighbour's face
     * covers the block's own face.
     */
    public static boolean shouldRenderFace(BlockState state, BlockState neighborState, Direction face) {
        VoxelShape neighborFace = neighborState.getFaceOcclusionShape(face.getOpposite());
        if (isShapeFullBlock(neighborFace)) {
            return false;
        }
        if (state.skipRendering(neighborState, face)) {
            return false;
        }
        if (neighborFace.isEmpty()) {
            return true;
        }
        VoxelShape ownFace = state.getFaceOcclusionShape(face);
        if (ownFace.isEmpty()) {
            return true;
        }
        List<double[]> covers = new ArrayList<>();
        neighborFace.forAllBoxes((x1, y1, z1, x2, y2, z2) -> covers.add(new double[] {x1, y1, z1, x2, y2, z2}));
        boolean[] uncovered = {false};
        // An own box counts as hidden here only when it lies inside a single neighbour box. The
        // game tests it against the union of all the neighbour's boxes.
        ownFace.forAllBoxes((x1, y1, z1, x2, y2, z2) -> uncovered[0] |= covers.stream().noneMatch(c ->
                c[0] <= x1 && c[1] <= y1 && c[2] <= z1 && c[3] >= x2 && c[4] >= y2 && c[5] >= z2));
        return uncovered[0];
    }

    @Override
    public String toString() {
        return "block " + BuiltInRegistries.BLOCK.getKey(this);
    }
}
