package fr.velnoren.nocubesreloaded.common.utils;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allows access to a world context without calling world APIs for each block. <br/>
 * Meshers will be calculated based on data in a 3x3x3 cube around their position, meaning a total of 27 calls. <br/>
 * This class contains cached data of all 27 blocks around a position, or null if unavailable.
 */
public final class BlockContextCache {

    /**
     * The light masks keep the block and sky light bits of a packed light value; opacity is stored
     * in the low 4 bits, which the light masks leave free.
     */
    private static final int BLOCK_LIGHT_MASK = 0xF0;
    private static final int SKY_LIGHT_MASK = 0xF00000;
    /**
     * Bits 24 and 25 mark whether light or opacity has been computed, so a real value of 0 can be
     * told apart from "not yet computed".
     */
    private static final int LIGHT_FLAG = 1 << 24;
    private static final int OPACITY_FLAG = 1 << 25;
    private static final int LIGHT_MASK = BLOCK_LIGHT_MASK | SKY_LIGHT_MASK;
    private static final int OPACITY_MASK = 0xF;

    /**
     * Packed light and opacity of each position, with flags marking which values were already computed.
     */
    private final int[] lightCache;
    private final BlockState[] stateCache;

    @NotNull
    private final BlockAndTintGetter world;
    @NotNull
    private final BlockPos pos;
    /**
     * A temporary cached Mutable to avoid creating intermediate pos when calculating light and opacity.
     */
    private final BlockPos.MutableBlockPos mutablePos;

    private final int renderFaceFlags;

    private BlockContextCache(@NotNull BlockAndTintGetter world, @NotNull BlockPos pos, BlockPos.MutableBlockPos mutablePos, int renderFaceFlags, BlockState[] stateCache) {
        // One slot per position of the 3x3x3 cube; a value of 0 means neither light nor opacity
        // has been computed yet.
        this.lightCache = new int[27];
        this.world = world;
        this.pos = pos;
        this.mutablePos = mutablePos;
        this.renderFaceFlags = renderFaceFlags;
        this.stateCache = stateCache;
    }

    /**
     * Creates a new cache based on a position.
     * @param world The world where the mesher is ran.
     * @param pos The position of the mesher.
     * @param faceRenderPredicate Decides, for each neighbour, whether the face toward it is rendered.
     * @return The computed cache, or null if all normal faces should not be rendered.
     */
    public static BlockContextCache make(@NotNull BlockAndTintGetter world, @NotNull BlockPos pos, @NotNull FaceRenderPredicate faceRenderPredicate) {
        boolean isWorld = world instanceof LevelReader;
        BlockState[] stateCache = new BlockState[27];
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        BlockState state = null;
        // If the centre chunk is unloaded, state stays null and is still passed to
        // shouldRenderFace below.
        if (!isWorld || ((LevelReader)world).hasChunkAt(pos)) {
            int ci = getCacheIndex(0, 0, 0);
            state = world.getBlockState(pos);
            stateCache[ci] = state;
        }

        int shouldRenderFlags = 0;
        for (Direction dir : Direction.values()) {
            mutablePos.setWithOffset(pos, dir);
            // Neighbours in unloaded chunks get a null cache slot and never set their face bit.
            if (isWorld && !((LevelReader)world).hasChunkAt(mutablePos)) {
                continue;
            }
            int ci = getCacheIndex(dir.getStepX(), dir.getStepY(), dir.getStepZ());
            BlockState neighborState = world.getBlockState(mutablePos);
            stateCache[ci] = neighborState;
            if (faceRenderPredicate.shouldRenderFace(world, state, pos, dir, neighborState, mutablePos)) {
                shouldRenderFlags |= 1 << dir.get3DDataValue();
            }
        }

        // Returns null when every face is hidden, so callers skip the block without filling the
        // edge and corner slots.
        if (shouldRenderFlags == 0) {
            return null;
        }

        // Fills the remaining 20 slots (12 edges and 8 corners), since the centre and the 6 faces
        // are already cached. When x is 0, y is only -1 or 1; z steps by 1 only when both x and y
        // are non-zero. Of 27 slots, 7 are skipped.
        for (int x = -1; x <= 1; x++) {
            int yStep = x == 0 ? 2 : 1;
            for (int y = -1; y <= 1; y+= yStep) {
                int zStep = x != 0 && y != 0 ? 1 : 2;
                for (int z = -1; z <= 1; z+= zStep) {
                    mutablePos.setWithOffset(pos, x, y, z);
                    if (isWorld && !((LevelReader)world).hasChunkAt(mutablePos)) {
                        continue;
                    }
                    int ci = getCacheIndex(x, y, z);
                    stateCache[ci] = world.getBlockState(mutablePos);
                }
            }
        }

        return new BlockContextCache(world, pos, mutablePos, shouldRenderFlags, stateCache);
    }

    /**
     * Creates a new cache in which every face counts as rendered. It is still null when no
     * neighbour could be read.
     */
    public static BlockContextCache makeNoFaceCheck(@NotNull BlockAndTintGetter world, @NotNull BlockPos pos) {
        return make(world, pos, (w, state, p, face, neighborState, neighborPos) -> true);
    }

    private static int getCacheIndex(int x, int y, int z) {
        // Offsets must each be in -1..1; for example (1, 0, -1) gives 2*9 + 1*3 + 0 = 21, and the
        // centre (0, 0, 0) gives 13.
        return (x + 1) * 9 + (y + 1) * 3 + (z + 1);
    }

    public BlockAndTintGetter getWorld() {
        return this.world;
    }

    /**
     * Returns the faces that can be rendered outside the mesh. Local faces should always be rendered, so their value is ignored here.
     * @param face The face to check
     * @return Whether that face can be rendered.
     */
    public boolean shouldRenderFace(@Nullable Direction face) {
        if (face == null) // There is no point hiding local faces
            return true;
        // Bit n is set for the direction whose 3D data value is n.
        return (this.renderFaceFlags & 1 << face.get3DDataValue()) > 0;
    }



    /**
     * @return the cached blockstate at the given offset. If it position was not loaded when the cache was created, returns null.
     */
    public BlockState getBlockState(int xOffset, int yOffset, int zOffset) {
        int ci = getCacheIndex(xOffset, yOffset, zOffset);
        return this.stateCache[ci];
    }

    /**
     * @return the packed light of the position. The result is only calculated once, and then cached.
     */
    public int getPackedLight(int xOffset, int yOffset, int zOffset) {
        int ci = getCacheIndex(xOffset, yOffset, zOffset);
        int cached = this.lightCache[ci];
        // Light and opacity share one int, so each is guarded by its own flag and merged in with
        // |=.
        if ((cached & LIGHT_FLAG) > 0) {
            return cached & LIGHT_MASK;
        }
        this.mutablePos.setWithOffset(this.pos, xOffset, yOffset, zOffset);
        // The block state comes from the cache; a position that was not loaded has none there, so
        // the world gives it.
        BlockState state = this.getBlockState(xOffset, yOffset, zOffset);
        int value = LevelRenderer.getLightColor(this.world, state != null ? state : this.world.getBlockState(this.mutablePos), this.mutablePos) & LIGHT_MASK;
        this.lightCache[ci] |= value | LIGHT_FLAG;
        return value;
    }

    public int getOpacity(int xOffset, int yOffset, int zOffset) {
        int ci = getCacheIndex(xOffset, yOffset, zOffset);
        int cached = this.lightCache[ci];
        if ((cached & OPACITY_FLAG) > 0) {
            return cached & OPACITY_MASK;
        }
        this.mutablePos.setWithOffset(this.pos, xOffset, yOffset, zOffset);
        // A position that was not loaded has no cached state, so the world gives it.
        BlockState state = this.getBlockState(xOffset, yOffset, zOffset);
        int value = (state != null ? state : this.world.getBlockState(this.mutablePos)).getLightBlock() & OPACITY_MASK;
        this.lightCache[ci] |= value | OPACITY_FLAG;
        return value;
    }

    /**
     * Makes a cache for a position, as each loader does it; null when the surroundings can't be read.
     */
    @FunctionalInterface
    public interface Builder {
        @Nullable
        BlockContextCache make(@NotNull BlockAndTintGetter world, @NotNull BlockPos pos);
    }

    /**
     * Tells whether the face of the block toward a neighbour is rendered.
     */
    @FunctionalInterface
    public interface FaceRenderPredicate {
        boolean shouldRenderFace(BlockAndTintGetter world, BlockState state, BlockPos pos, Direction face, BlockState neighborState, BlockPos neighborPos);
    }



}
