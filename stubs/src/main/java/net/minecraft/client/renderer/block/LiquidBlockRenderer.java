// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.block.LiquidBlockRenderer: only the members
// this mod calls. Plain geometry: one flat top, no flow direction, no corner heights.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.MaterialSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Writes the quads of a fluid block (water's colour and sprites), at positions relative to the
 * 16x16x16 section holding the block ({@code pos & 15}), 4 vertices per quad:
 * the top at the fluid's height unless the same fluid lies above; each side and the bottom unless
 * the neighbour there hides it (the same fluid or a full opaque block).
 */
public class LiquidBlockRenderer {
    /**
     * Fixed for every fluid and biome; Minecraft tints water by biome colour and draws lava
     * untinted with its own sprites.
     */
    private static final int WATER_COLOR = 0x3F76E4;
    /** Null until {@link #setupSprites} has run on this renderer. */
    private TextureAtlasSprite still, flow;

    /** Loads the water sprites that tesselate draws with; each resource reload calls it. */
    public void setupSprites(BlockModelShaper blockModelShaper, MaterialSet materialSet) {
        // blockModelShaper is unused here; Minecraft also loads the lava and water overlay
        // sprites.
        this.still = sprite(materialSet, "water_still");
        this.flow = sprite(materialSet, "water_flow");
    }

    public void tesselate(BlockAndTintGetter level, BlockPos pos, VertexConsumer output, BlockState blockState, FluidState fluidState) {
        float x = pos.getX() & 15;
        float y = pos.getY() & 15;
        float z = pos.getZ() & 15;
        float height = fluidState.getHeight(level, pos);
        int light = LevelRenderer.getLightColor(level, blockState, pos);

        // Only fluid above hides the top here; Minecraft also hides it under an occluding block
        // above.
        if (!fluidState.getType().isSame(level.getFluidState(pos.above()).getType())) {
            float shade = 1.0F;
            vertex(output, x, y + height, z, shade, still.getU0(), still.getV0(), light, Direction.UP);
            vertex(output, x, y + height, z + 1, shade, still.getU0(), still.getV1(), light, Direction.UP);
            vertex(output, x + 1, y + height, z + 1, shade, still.getU1(), still.getV1(), light, Direction.UP);
            vertex(output, x + 1, y + height, z, shade, still.getU1(), still.getV0(), light, Direction.UP);
        }

        if (isFaceShown(level, pos, blockState, Direction.DOWN)) {
            float shade = 0.5F;
            vertex(output, x, y, z + 1, shade, still.getU0(), still.getV1(), light, Direction.DOWN);
            vertex(output, x, y, z, shade, still.getU0(), still.getV0(), light, Direction.DOWN);
            vertex(output, x + 1, y, z, shade, still.getU1(), still.getV0(), light, Direction.DOWN);
            vertex(output, x + 1, y, z + 1, shade, still.getU1(), still.getV1(), light, Direction.DOWN);
        }

        for (Direction side : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            if (!isFaceShown(level, pos, blockState, side)) {
                continue;
            }
            // The side's two corners, walked counter-clockwise as seen from outside.
            float x0, z0, x1, z1;
            switch (side) {
                case NORTH -> { x0 = x + 1; z0 = z; x1 = x; z1 = z; }
                case SOUTH -> { x0 = x; z0 = z + 1; x1 = x + 1; z1 = z + 1; }
                case WEST -> { x0 = x; z0 = z; x1 = x; z1 = z + 1; }
                default -> { x0 = x + 1; z0 = z + 1; x1 = x + 1; z1 = z; }
            }
            float shade = side.getAxis() == Direction.Axis.Z ? 0.8F : 0.6F;
            float u0 = flow.getU(0.0F);
            float u1 = flow.getU(0.5F);
            float vTop = flow.getV((1.0F - height) * 0.5F);
            float vBottom = flow.getV(0.5F);
            vertex(output, x0, y + height, z0, shade, u0, vTop, light, side);
            vertex(output, x0, y, z0, shade, u0, vBottom, light, side);
            vertex(output, x1, y, z1, shade, u1, vBottom, light, side);
            vertex(output, x1, y + height, z1, shade, u1, vTop, light, side);
        }
    }

    private static boolean isFaceShown(BlockAndTintGetter level, BlockPos pos, BlockState blockState, Direction side) {
        return Block.shouldRenderFace(blockState, level.getBlockState(pos.relative(side)), side);
    }

    private static TextureAtlasSprite sprite(MaterialSet materialSet, String name) {
        return materialSet.get(Sheets.BLOCKS_MAPPER.apply(ResourceLocation.withDefaultNamespace(name)));
    }

    private static void vertex(VertexConsumer output, float x, float y, float z, float shade, float u, float v, int light, Direction normal) {
        output.addVertex(x, y, z)
                .setColor((WATER_COLOR >> 16 & 0xFF) / 255.0F * shade, (WATER_COLOR >> 8 & 0xFF) / 255.0F * shade, (WATER_COLOR & 0xFF) / 255.0F * shade, 1.0F)
                .setUv(u, v)
                .setLight(light)
                .setNormal(normal.getStepX(), normal.getStepY(), normal.getStepZ());
    }
}
