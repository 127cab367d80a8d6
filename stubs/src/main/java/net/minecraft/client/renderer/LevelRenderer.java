// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.LevelRenderer: only the members this mod
// calls, and the two private fields the Fabric mixin shadows. Nothing is drawn here.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class LevelRenderer {
    private final Minecraft minecraft;
    @Nullable
    private ClientLevel level;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Packed light at a position, {@code blockLight << 4 | skyLight << 20}; the block light is at
     * least the light the state gives off.
     */
    public static int getLightColor(BlockAndTintGetter level, BlockState state, BlockPos pos) {
        // No full-bright case for emissive states, which Minecraft's version returns.
        int skyLight = level.getBrightness(LightLayer.SKY, pos);
        int blockLight = Math.max(level.getBrightness(LightLayer.BLOCK, pos), state.getLightEmission());
        return skyLight << 20 | blockLight << 4;
    }
}
