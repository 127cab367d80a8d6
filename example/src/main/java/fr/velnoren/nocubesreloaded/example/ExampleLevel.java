// Shared by the two starts: builds the small level they play the host over, and prints what the
// mod's code handed to the recording buffers (plain formatting only, no results of its own).
package fr.velnoren.nocubesreloaded.example;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.velnoren.nocubesreloaded.common.client.NCRRenderTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.state.BlockBreakingRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class ExampleLevel {
    // A slope of grass over dirt over stone going down along x (tops at y 68, 68, 67, 66, then flat at 65).
    public static final BlockPos SLOPE_TOP = new BlockPos(1, 68, 2);
    public static final BlockPos SLOPE_MID = new BlockPos(2, 67, 2);
    public static final BlockPos SLOPE_FOOT = new BlockPos(3, 66, 2);
    public static final BlockPos SLOPE_DIRT = new BlockPos(2, 66, 2);
    public static final BlockPos FLOWER_ON_SLOPE = new BlockPos(1, 69, 3);
    public static final BlockPos FLOWER_ON_FLAT = new BlockPos(6, 66, 1);
    public static final BlockPos UNDER_SNOW = new BlockPos(3, 66, 4);
    public static final BlockPos SNOW = UNDER_SNOW.above();
    public static final BlockPos WATER = new BlockPos(7, 65, 3);
    public static final BlockPos COBBLESTONE = new BlockPos(8, 66, 1);
    public static final BlockPos AIR = new BlockPos(6, 70, 3);
    public static final Vec3 CAMERA = new Vec3(4.5, 70.0, -3.5);

    private ExampleLevel() {
    }

    public static ClientLevel build() {
        ClientLevel level = new ClientLevel();
        for (int x = 0; x < 10; x++) {
            int top = x < 2 ? 68 : Math.max(65, 69 - x);
            for (int z = 0; z < 6; z++) {
                for (int y = 63; y <= top; y++) {
                    Block block = y == top ? Blocks.GRASS_BLOCK : y == top - 1 ? Blocks.DIRT : Blocks.STONE;
                    level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        level.setBlock(FLOWER_ON_SLOPE, Blocks.POPPY.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(FLOWER_ON_FLAT, Blocks.POPPY.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(SNOW, Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 2), Block.UPDATE_ALL);
        level.setBlock(WATER, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(COBBLESTONE, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        return level;
    }

    /** What the crosshair points at: the top of the block at the position. */
    public static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos, false);
    }

    /** A block being broken this frame, as the host lists it in the level render state. */
    public static BlockBreakingRenderState breaking(ClientLevel level, BlockPos pos, int progress) {
        BlockBreakingRenderState state = new BlockBreakingRenderState();
        state.level = level;
        state.blockPos = pos;
        state.blockState = level.getBlockState(pos);
        state.progress = progress;
        return state;
    }

    /** The pose the host's section compiler draws a block with: relative to its 16x16x16 section. */
    public static PoseStack sectionPose(BlockPos pos) {
        PoseStack poseStack = new PoseStack();
        poseStack.translate(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
        return poseStack;
    }

    public static void section(String title) {
        System.out.println();
        System.out.println("== " + title);
    }

    public static void line(String format, Object... args) {
        System.out.println("   " + String.format(Locale.ROOT, format, args));
    }

    public static String pos(BlockPos pos) {
        return "(" + pos.getX() + "," + pos.getY() + "," + pos.getZ() + ")";
    }

    public static String id(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).getPath();
    }

    public static String modelName(ClientLevel level, BlockPos pos) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(level.getBlockState(pos)).getClass().getSimpleName();
    }

    public static List<String> breakingList(LevelRenderState renderState) {
        return renderState.blockBreakingRenderStates.stream().map(s -> id(s.blockState.getBlock()) + pos(s.blockPos)).toList();
    }

    /** One recorded vertex: position, texture coordinates and light levels (block/sky). */
    public static String vertex(BufferBuilder.Vertex v) {
        return String.format(Locale.ROOT, "(%.3f %.3f %.3f uv %.4f %.4f L%d/%d)", v.x, v.y, v.z, v.u, v.v,
                (v.light & 0xFFFF) >> 4, (v.light >>> 16) >> 4);
    }

    /** A recorded line end: position and light levels (block/sky). */
    public static String lineVertex(BufferBuilder.Vertex v) {
        return String.format(Locale.ROOT, "(%.3f %.3f %.3f L%d/%d)", v.x, v.y, v.z, (v.light & 0xFFFF) >> 4, (v.light >>> 16) >> 4);
    }

    /** The recorded vertices taken four by four. */
    public static List<List<BufferBuilder.Vertex>> quads(BufferBuilder buffer) {
        List<List<BufferBuilder.Vertex>> quads = new ArrayList<>();
        List<BufferBuilder.Vertex> vertices = buffer.vertices();
        for (int i = 0; i + 3 < vertices.size(); i += 4) {
            quads.add(vertices.subList(i, i + 4));
        }
        return quads;
    }

    public static String quad(List<BufferBuilder.Vertex> quad) {
        StringBuilder s = new StringBuilder();
        for (BufferBuilder.Vertex v : quad) {
            s.append(vertex(v)).append(' ');
        }
        BufferBuilder.Vertex first = quad.getFirst();
        return s.append(String.format(Locale.ROOT, "n(%.2f %.2f %.2f)", first.normalX, first.normalY, first.normalZ)).toString();
    }

    /** Prints how many quads a buffer got and the first {@code max} of them. */
    public static void printQuads(String label, BufferBuilder buffer, int max) {
        List<List<BufferBuilder.Vertex>> quads = quads(buffer);
        String sprite = quads.isEmpty() ? null : spriteAt(quads.getFirst());
        line("%s: %d quads%s", label, quads.size(), sprite == null ? "" : ", sprite " + sprite);
        for (int i = 0; i < Math.min(max, quads.size()); i++) {
            line("  q%d %s", i, quad(quads.get(i)));
        }
    }

    /**
     * The block atlas sprite (named after a block, as the plain models name them) that holds the
     * centre of the quad's texture coordinates; null when none does.
     */
    public static String spriteAt(List<BufferBuilder.Vertex> quad) {
        float u = 0.0F;
        float v = 0.0F;
        for (BufferBuilder.Vertex vertex : quad) {
            u += vertex.u / quad.size();
            v += vertex.v / quad.size();
        }
        for (Block block : BuiltInRegistries.BLOCK) {
            Material material = Sheets.BLOCKS_MAPPER.apply(BuiltInRegistries.BLOCK.getKey(block));
            TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().get(material);
            if (u >= sprite.getU0() && u <= sprite.getU1() && v >= sprite.getV0() && v <= sprite.getV1()) {
                return material.texture().toString();
            }
        }
        return null;
    }

    /** The lowest y of the recorded vertices. */
    public static float minY(BufferBuilder buffer) {
        float min = Float.POSITIVE_INFINITY;
        for (BufferBuilder.Vertex v : buffer.vertices()) {
            min = Math.min(min, v.y);
        }
        return min;
    }

    /** Prints the lines each render type got (two vertices per line), with the first few. */
    public static void printLines(Map<RenderType, BufferBuilder> buffers, int max) {
        if (buffers.values().stream().allMatch(b -> b.vertices().isEmpty())) {
            line("no lines drawn");
        }
        for (Map.Entry<RenderType, BufferBuilder> entry : buffers.entrySet()) {
            List<BufferBuilder.Vertex> vertices = entry.getValue().vertices();
            line("%s: %d lines", typeName(entry.getKey()), vertices.size() / 2);
            for (int i = 0; i < Math.min(max, vertices.size() / 2); i++) {
                line("  %s - %s", lineVertex(vertices.get(2 * i)), lineVertex(vertices.get(2 * i + 1)));
            }
        }
    }

    public static String typeName(RenderType type) {
        if (type == NCRRenderTypes.LINES_WITH_LIGHT) {
            return "NCRRenderTypes.LINES_WITH_LIGHT";
        }
        if (type == NCRRenderTypes.LINES_THROUGH_WALLS) {
            return "NCRRenderTypes.LINES_THROUGH_WALLS";
        }
        int stage = ModelBakery.DESTROY_TYPES.indexOf(type);
        return stage >= 0 ? "crumbling stage " + stage : type.toString();
    }
}
