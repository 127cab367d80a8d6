// Stand-in for Minecraft 1.21.10's net.minecraft.client.resources.model.ModelBakery: only the members this mod
// and the stand-ins use. No model files are read: each block state gets a plain model.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.block.model.SimpleModelWrapper;
import net.minecraft.client.renderer.block.model.SingleVariant;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bakes one plain model per block state, textured with the sprite named after the block
 * ({@code minecraft:block/<id>}): nothing for invisible blocks (air, fluids), a cross for plants,
 * a box of the layers' height for snow, a full cube for the rest.
 */
public class ModelBakery {
    /** The crack render types of the ten destroy stages. */
    public static final List<RenderType> DESTROY_TYPES = IntStream.range(0, 10)
            .mapToObj(stage -> RenderType.crumbling(ResourceLocation.withDefaultNamespace("textures/block/destroy_stage_" + stage + ".png")))
            .toList();

    private static final int WHITE = -1;

    /** Stand-in form of the bake (the game's runs on an executor and returns a future). */
    public BakingResult bakeModels(SpriteGetter sprites) {
        Map<BlockState, BlockStateModel> models = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            Material material = Sheets.BLOCKS_MAPPER.apply(id);
            TextureAtlasSprite sprite = sprites.get(material, () -> id.toString());
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                models.put(state, bakePlainModel(state, sprite));
            }
        }
        return new BakingResult(models);
    }

    private static BlockStateModel bakePlainModel(BlockState state, TextureAtlasSprite sprite) {
        QuadCollection.Builder quads = new QuadCollection.Builder();
        boolean useAmbientOcclusion = true;
        // Only leaves and plants leave SOLID here. The game draws some blocks in other layers,
        // such as glass in CUTOUT and stained glass in TRANSLUCENT, which this enum lacks. Here
        // those blocks come out solid.
        ChunkSectionLayer layer = state.is(BlockTags.LEAVES) ? ChunkSectionLayer.CUTOUT_MIPPED : ChunkSectionLayer.SOLID;
        if (state.getRenderShape() == RenderShape.INVISIBLE) {
            // No quads.
        } else if (state.getBlock() instanceof VegetationBlock) {
            useAmbientOcclusion = false;
            layer = ChunkSectionLayer.CUTOUT;
            addCross(quads, sprite);
        } else if (state.getBlock() instanceof SnowLayerBlock) {
            float height = state.getValue(SnowLayerBlock.LAYERS) * 2 / 16.0F;
            addBox(quads, sprite, height);
        } else {
            addBox(quads, sprite, 1.0F);
        }
        return new SingleVariant(new SimpleModelWrapper(quads.build(), useAmbientOcclusion, sprite, layer));
    }

    /**
     * A box over the whole block up to the given height. Each face is culled with its side, except
     * a top below the block's top, which nothing next to the block can hide.
     */
    private static void addBox(QuadCollection.Builder quads, TextureAtlasSprite sprite, float height) {
        for (Direction side : Direction.values()) {
            float[][] corners = switch (side) {
                case DOWN -> new float[][]{{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
                case UP -> new float[][]{{0, height, 0}, {0, height, 1}, {1, height, 1}, {1, height, 0}};
                case NORTH -> new float[][]{{1, height, 0}, {1, 0, 0}, {0, 0, 0}, {0, height, 0}};
                case SOUTH -> new float[][]{{0, height, 1}, {0, 0, 1}, {1, 0, 1}, {1, height, 1}};
                case WEST -> new float[][]{{0, height, 0}, {0, 0, 0}, {0, 0, 1}, {0, height, 1}};
                case EAST -> new float[][]{{1, height, 1}, {1, 0, 1}, {1, 0, 0}, {1, height, 0}};
            };
            BakedQuad quad = quad(corners, side, side.getStepX(), side.getStepY(), side.getStepZ(), sprite, true);
            if (side == Direction.UP && height < 1.0F) {
                quads.addUnculledFace(quad);
            } else {
                quads.addCulledFace(side, quad);
            }
        }
    }

    /**
     * Two planes across the block's diagonals, each seen from both sides; never culled.
     */
    private static void addCross(QuadCollection.Builder quads, TextureAtlasSprite sprite) {
        float d = (float) (1.0 / Math.sqrt(2.0));
        quads.addUnculledFace(quad(new float[][]{{0, 1, 0}, {0, 0, 0}, {1, 0, 1}, {1, 1, 1}}, Direction.SOUTH, -d, 0, d, sprite, false));
        quads.addUnculledFace(quad(new float[][]{{1, 1, 1}, {1, 0, 1}, {0, 0, 0}, {0, 1, 0}}, Direction.NORTH, d, 0, -d, sprite, false));
        quads.addUnculledFace(quad(new float[][]{{0, 1, 1}, {0, 0, 1}, {1, 0, 0}, {1, 1, 0}}, Direction.EAST, d, 0, d, sprite, false));
        quads.addUnculledFace(quad(new float[][]{{1, 1, 0}, {1, 0, 0}, {0, 0, 1}, {0, 1, 1}}, Direction.WEST, -d, 0, -d, sprite, false));
    }

    /**
     * Packs a quad in the BLOCK layout: white, no baked light. Faces of a box take their texture
     * coordinates from the position on the face (a low box shows the lower part of the texture);
     * the cross planes are textured corner to corner.
     */
    private static BakedQuad quad(float[][] corners, Direction direction, float normalX, float normalY, float normalZ,
                                  TextureAtlasSprite sprite, boolean boxFace) {
        int[] vertices = new int[32];
        int normal = ((int) (normalX * 127.0F) & 0xFF) | ((int) (normalY * 127.0F) & 0xFF) << 8 | ((int) (normalZ * 127.0F) & 0xFF) << 16;
        for (int i = 0; i < 4; i++) {
            float x = corners[i][0];
            float y = corners[i][1];
            float z = corners[i][2];
            float u;
            float v;
            if (boxFace) {
                u = switch (direction) {
                    case DOWN, UP, SOUTH -> x;
                    case NORTH -> 1.0F - x;
                    case WEST -> z;
                    case EAST -> 1.0F - z;
                };
                v = switch (direction) {
                    case DOWN -> 1.0F - z;
                    case UP -> z;
                    default -> 1.0F - y;
                };
            } else {
                u = i < 2 ? 0.0F : 1.0F;
                v = i == 1 || i == 2 ? 1.0F : 0.0F;
            }
            int base = i * 8;
            vertices[base] = Float.floatToRawIntBits(x);
            vertices[base + 1] = Float.floatToRawIntBits(y);
            vertices[base + 2] = Float.floatToRawIntBits(z);
            vertices[base + 3] = WHITE;
            vertices[base + 4] = Float.floatToRawIntBits(sprite.getU(u));
            vertices[base + 5] = Float.floatToRawIntBits(sprite.getV(v));
            vertices[base + 6] = 0;
            vertices[base + 7] = normal;
        }
        return new BakedQuad(vertices, -1, direction, sprite, true, 0, boxFace);
    }

    /**
     * The result of a bake. The map may be changed (also from several threads) until the bake
     * puts it in place.
     */
    public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels) {
    }
}
