// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.Level: a level that really holds block states.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;

/**
 * Block states by position (air where nothing was set), the chunks that hold a set block, a world
 * border and light worked out from the blocks:
 * sky light is 15 where only air and plants lie above the position, else 0;
 * block light is the brightest emitter's emission less its distance (|dx|+|dy|+|dz|), at least 0.
 */
public abstract class Level implements LevelReader {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final WorldBorder worldBorder = new WorldBorder();

    protected Level() {
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = this.blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Puts the state at the position and marks its chunk loaded. The flags (e.g. Block.UPDATE_ALL)
     * are accepted as the game takes them; nothing here reacts to updates. Returns whether the
     * state changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        this.loadedChunks.add(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        // Any height is taken; the game's level refuses positions outside the build height and
        // returns false.
        BlockState old = state.isAir() ? this.blocks.remove(pos) : this.blocks.put(pos.immutable(), state);
        return (old == null ? Blocks.AIR.defaultBlockState() : old) != state;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return this.loadedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    public WorldBorder getWorldBorder() {
        return this.worldBorder;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            for (Map.Entry<BlockPos, BlockState> entry : this.blocks.entrySet()) {
                BlockPos p = entry.getKey();
                if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY()
                        && !(entry.getValue().getBlock() instanceof VegetationBlock)) {
                    return 0;
                }
            }
            return 15;
        }
        int light = 0;
        for (Map.Entry<BlockPos, BlockState> entry : this.blocks.entrySet()) {
            int emission = entry.getValue().getLightEmission();
            if (emission > 0) {
                BlockPos p = entry.getKey();
                int distance = Math.abs(p.getX() - pos.getX()) + Math.abs(p.getY() - pos.getY()) + Math.abs(p.getZ() - pos.getZ());
                light = Math.max(light, emission - distance);
            }
        }
        return light;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
    }
}
