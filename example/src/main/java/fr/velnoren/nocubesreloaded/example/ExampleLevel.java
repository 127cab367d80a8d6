// Shared by the two starts: builds the small level they play the host over, runs the sections both
// loaders have (4 to 9) through the loader's own steps (a Host), and prints what the mod's code
// handed to the recording buffers (plain formatting only, no results of its own).
package fr.velnoren.nocubesreloaded.example;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.NCRMeshers;
import fr.velnoren.nocubesreloaded.common.client.NCRRenderTypes;
import fr.velnoren.nocubesreloaded.common.config.ClientConfig;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.state.BlockBreakingRenderState;
import net.minecraft.client.renderer.state.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/**
 * Builds a small test level and runs display sections 4 to 9 over it for a start class, which
 * plays the loader through the Host interface. The class itself computes no results; it prints
 * what the mod's code wrote into recording buffers, render states, the config file and the
 * narrator. build() must run first. runSections() then drives Host.tesselate for the block
 * sections, Host.frame for the outline and breaking sections, and the Host config edits and tick
 * for the liquid and key sections. All of these share the static Minecraft instance's hit result
 * and buffers.
 */
public final class ExampleLevel {
    // A slope of grass over dirt over stone going down along x (tops at y 68, 68, 67, 66, then flat at 65).
    public static final BlockPos SLOPE_TOP = new BlockPos(1, 68, 2);
    public static final BlockPos SLOPE_MID = new BlockPos(2, 67, 2);
    public static final BlockPos SLOPE_FOOT = new BlockPos(3, 66, 2);
    /**
     * Sits on the grass top of column x=1, whose top is at y 68.
     */
    public static final BlockPos FLOWER_ON_SLOPE = new BlockPos(1, 69, 3);
    /**
     * Sits on the flat grass of column x=6, whose top is at y 65.
     */
    public static final BlockPos FLOWER_ON_FLAT = new BlockPos(6, 66, 1);
    /**
     * The grass top of column x=3 (66); the snow layer goes one above it, at y 67.
     */
    public static final BlockPos UNDER_SNOW = new BlockPos(3, 66, 4);
    public static final BlockPos SNOW = UNDER_SNOW.above();
    /**
     * Replaces the grass top of column x=7 (top 65), so the water sits level with the surrounding
     * ground.
     */
    public static final BlockPos WATER = new BlockPos(7, 65, 3);
    /**
     * One block above the flat top of column x=8, so it stands alone on the grass.
     */
    public static final BlockPos COBBLESTONE = new BlockPos(8, 66, 1);
    /**
     * Higher than every column top (the highest is 68), so this position stays air and gives a hit
     * with no outline.
     */
    public static final BlockPos AIR = new BlockPos(6, 70, 3);
    /**
     * Outside the built area, which spans z 0 to 5, looking in from z -3.5.
     */
    public static final Vec3 CAMERA = new Vec3(4.5, 70.0, -3.5);

    /**
     * Shared client; the sections set its hit result, and read its renderers, buffers, narrator
     * and model manager through it.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    /** The steps that each loader does its own way. */
    public interface Host {
        /** Draws the block's model as the loader's section compiler does. */
        void tesselate(ClientLevel level, BlockStateModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                       Function<ChunkSectionLayer, VertexConsumer> buffers);

        /** One frame of the level renderer with the mod hooked in; gives the outline buffers. */
        MultiBufferSource.BufferSource frame(ClientLevel level, LevelRenderState renderState) throws Exception;

        /** A user setting an option in the config file, then the config reloaded. */
        void editOption(Path configFile, String key, boolean value) throws Exception;

        /** Adds the block to (or removes it from) the cuboid entry of the file's meshers; false when nothing changed. */
        boolean editMesherBlocks(Path configFile, String block, boolean add) throws Exception;

        /** The client tick in which key presses are handled. */
        void tick();
    }

    private ExampleLevel() {
    }

    /**
     * Fills columns x 0..9, z 0..5 from y 63 up to each column's top, then places the single
     * blocks; these overwrite what is there (the water replaces a grass top).
     */
    public static ClientLevel build() {
        ClientLevel level = new ClientLevel();
        for (int x = 0; x < 10; x++) {
            // x 0 and 1 give 68; then 69 - x: x=2 gives 67, x=3 gives 66; from x=4 on, max clamps
            // it to 65.
            int top = x < 2 ? 68 : Math.max(65, 69 - x);
            for (int z = 0; z < 6; z++) {
                for (int y = 63; y <= top; y++) {
                    // Only the top is grass and only the block right under it is dirt; everything
                    // below, down to y 63, is stone.
                    Block block = y == top ? Blocks.GRASS_BLOCK : y == top - 1 ? Blocks.DIRT : Blocks.STONE;
                    level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        level.setBlock(FLOWER_ON_SLOPE, Blocks.POPPY.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(FLOWER_ON_FLAT, Blocks.POPPY.defaultBlockState(), Block.UPDATE_ALL);
        // Two layers, so the snow is thicker than the default single layer.
        level.setBlock(SNOW, Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 2), Block.UPDATE_ALL);
        level.setBlock(WATER, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(COBBLESTONE, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        return level;
    }

    /**
     * Sections 4 to 9 over the built level: smooth rendering, plant adapter, highlight outline, breaking
     * overlay, liquid rendering (water added to the config file in the loader's format) and the toggle key.
     */
    public static void runSections(Host host, ClientLevel level, Path configFile, String highlightKey) throws Exception {
        // A single render state is reused by every frame, which is how the breaking entries added
        // in section 7 reach that frame.
        LevelRenderState renderState = new LevelRenderState();
        renderState.cameraRenderState.pos = CAMERA;

        section("4. Smooth rendering (section-relative positions)");
        for (BlockPos pos : List.of(SLOPE_TOP, SLOPE_MID, SLOPE_FOOT)) {
            // Up to two quads are shown per slope block; the quad count is always printed in full.
            renderBlock(host, level, pos, 2);
        }
        line("snow layer on the slope, and the block under it:");
        renderBlock(host, level, SNOW, 1);
        renderBlock(host, level, UNDER_SNOW, 1);

        section("5. Plant adapter");
        for (BlockPos pos : List.of(FLOWER_ON_SLOPE, FLOWER_ON_FLAT)) {
            BufferBuilder buffer = renderBlock(host, level, pos, 1);
            // The lowest corner over all recorded vertices; this throws when the plant recorded no
            // vertex.
            float x = min(buffer, v -> v.x), y = min(buffer, v -> v.y), z = min(buffer, v -> v.z);
            // Subtracting the section-relative block corner gives the plant's offset;
            // FLOWER_ON_FLAT has y 66 & 15 = 2, so a lowest y of 2.000 means it was not moved
            // vertically.
            line("  lowest corner (%.3f %.3f %.3f), block (%d %d %d) -> moved by (%.3f %.3f %.3f)", x, y, z, pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15,
                    x - (pos.getX() & 15), y - (pos.getY() & 15), z - (pos.getZ() & 15));
        }

        section("6. Highlight outline");
        ClientConfig config = NCR.platform().clientConfig();
        line("aim at grass_block %s (through walls=%s, highlight mesh=%s):", pos(SLOPE_MID),
                config.seeBlockShapeThroughWalls(), config.highlightSelectionMesh());
        MC.hitResult = hit(SLOPE_MID);
        printLines(host.frame(level, renderState).buffers(), 1);
        // Remembers the user's setting so the option is turned on, and later off again, only if it
        // was off to begin with.
        boolean highlightWasOn = config.highlightSelectionMesh();
        if (!highlightWasOn) {
            host.editOption(configFile, highlightKey, true);
            line("config file edited: %s = true, reloaded -> %s", highlightKey, config.highlightSelectionMesh());
        }
        // With the highlight mesh on, up to two lines per render type are shown.
        printLines(host.frame(level, renderState).buffers(), 2);
        line("aim at air %s:", pos(AIR));
        MC.hitResult = hit(AIR);
        // AIR is air, so extractBlockOutline leaves the outline state null for this frame.
        printLines(host.frame(level, renderState).buffers(), 1);
        if (!highlightWasOn) {
            host.editOption(configFile, highlightKey, false);
            line("config file edited back: %s = false", highlightKey);
        }

        section("7. Breaking overlay");
        MC.hitResult = hit(SLOPE_MID);
        // The host normally fills this list; here the slope block and the plant both get stage 5.
        renderState.blockBreakingRenderStates.add(breaking(level, SLOPE_MID, 5));
        renderState.blockBreakingRenderStates.add(breaking(level, FLOWER_ON_SLOPE, 5));
        // Printing the list before and after the frame shows any change the hooked handlers make
        // to it.
        line("vanilla breaking list before extraction: %s", breakingList(renderState));
        host.frame(level, renderState);
        line("vanilla breaking list after extraction:  %s", breakingList(renderState));
        // The crumbling buffers are read from the client, because frame returns only the outline
        // buffers.
        for (Map.Entry<RenderType, BufferBuilder> entry : MC.renderBuffers().crumblingBufferSource().buffers().entrySet()) {
            printQuads(typeName(entry.getKey()), entry.getValue(), 2);
        }
        // Empties the list so later frames do not carry these entries.
        renderState.blockBreakingRenderStates.clear();

        section("8. Liquid rendering");
        // The renderer class is printed because the mod may have replaced the client's liquid
        // renderer during start.
        line("liquid renderer after start: %s", MC.getBlockRenderer().liquidBlockRenderer.getClass().getName());
        line("water listed: %s", MesherRegistry.getMesher(Blocks.WATER) != null);
        printQuads("water " + pos(WATER), renderLiquid(level, WATER), 1);
        String water = ResourceLocation.withDefaultNamespace("water").toString();
        // True only if water was absent from the cuboid entry, so the file is restored only when
        // this call changed it.
        boolean waterAdded = host.editMesherBlocks(configFile, water, true);
        line("config file edited: %s added to the %s entry, reloaded -> water listed: %s", water, NCRMeshers.CUBOID.id(),
                MesherRegistry.getMesher(Blocks.WATER) != null);
        printQuads("water " + pos(WATER), renderLiquid(level, WATER), 4);
        if (waterAdded) {
            host.editMesherBlocks(configFile, water, false);
            line("config file edited back: %s removed -> water listed: %s", water, MesherRegistry.getMesher(Blocks.WATER) != null);
        }

        section("9. Toggle key (N)");
        // An array, because the bake hook lambda can only capture an effectively final variable;
        // its count shows whether a key press caused a re-bake.
        int[] bakes = {0};
        MC.getModelManager().addBakeHook((result, baker) -> bakes[0]++);
        InputConstants.Key keyN = InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_N);
        // Two presses on the same cobblestone and then a miss. The miss is built with
        // BlockHitResult.miss, so the cast below holds for all three targets.
        for (HitResult target : List.of(hit(COBBLESTONE), hit(COBBLESTONE), BlockHitResult.miss(Vec3.ZERO, Direction.UP, AIR))) {
            MC.hitResult = target;
            // The file is read before and after each press to tell whether that press saved it.
            String before = Files.readString(configFile);
            int narrated = MC.getNarrator().getMessages().size();
            int bakesBefore = bakes[0];
            // Queues a click on the N key; the key handling only happens inside host.tick().
            KeyMapping.click(keyN);
            host.tick();
            String after = Files.readString(configFile);
            BlockPos pos = ((BlockHitResult) target).getBlockPos();
            line("press N aiming at %s:", target.getType() == HitResult.Type.MISS ? "nothing (a miss)" : id(level.getBlockState(pos).getBlock()) + " " + pos(pos));
            // No new narrator message means the press did nothing visible, so only the file and
            // re-bake state are reported.
            if (MC.getNarrator().getMessages().size() == narrated) {
                line("  no message; config file %s; models re-baked: %s", after.equals(before) ? "unchanged" : "changed", bakes[0] != bakesBefore);
                continue;
            }
            // Identity comparison: true when the narrator got the very overlay message object, not
            // merely an equal one.
            line("  message %s (narrated too: %s)", MC.gui.getOverlayMessage(), MC.getNarrator().getMessages().getLast() == MC.gui.getOverlayMessage());
            line("  config file saved: %s, lists minecraft:cobblestone: %s; mesher data now %s; models re-baked: %s -> %s",
                    !after.equals(before), after.contains("minecraft:cobblestone"),
                    MesherRegistry.getMesherData(level.getBlockState(pos).getBlock()), bakes[0] != bakesBefore, modelName(level, pos));
        }
    }

    /** As the section compiler: the block's model drawn the loader's way into a recording buffer, then printed. */
    private static BufferBuilder renderBlock(Host host, ClientLevel level, BlockPos pos, int maxQuads) {
        BlockState state = level.getBlockState(pos);
        BlockStateModel model = MC.getBlockRenderer().getBlockModel(state);
        BufferBuilder buffer = new BufferBuilder();
        List<ChunkSectionLayer> layers = new ArrayList<>();
        // Each layer the renderer asks for is recorded and mapped to the same buffer, so all
        // layers' quads land in one buffer. The list keeps the order of the requests, with any
        // repeats.
        host.tesselate(level, model, state, pos, sectionPose(pos), layer -> {
            layers.add(layer);
            return buffer;
        });
        printQuads(id(state.getBlock()) + " " + pos(pos) + " " + model.getClass().getSimpleName() + " " + layers, buffer, maxQuads);
        return buffer;
    }

    /**
     * Calls the client's current liquid renderer directly, with no Host step, so the quads come
     * from whichever class section 8 reports.
     */
    private static BufferBuilder renderLiquid(ClientLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BufferBuilder buffer = new BufferBuilder();
        MC.getBlockRenderer().liquidBlockRenderer.tesselate(level, pos, buffer, state, state.getFluidState());
        return buffer;
    }

    /** As LevelRenderer.extractBlockOutline: only a hit on a block that is not air gets an outline. */
    public static void extractBlockOutline(ClientLevel level, LevelRenderState renderState) {
        // Cleared first, so a miss or an air block also removes the previous frame's outline.
        renderState.blockOutlineRenderState = null;
        if (MC.hitResult instanceof BlockHitResult hit && hit.getType() != HitResult.Type.MISS) {
            BlockPos pos = hit.getBlockPos();
            BlockState state = level.getBlockState(pos);
            // An air block or a position outside the world border gets no outline.
            if (!state.isAir() && level.getWorldBorder().isWithinBounds(pos)) {
                renderState.blockOutlineRenderState = new BlockOutlineRenderState(pos, false, state.getShape(level, pos));
            }
        }
    }

    /** What the crosshair points at: the top of the block at the position. */
    private static BlockHitResult hit(BlockPos pos) {
        // The top face centre; SLOPE_MID (2,67,2) gives (2.5, 68.0, 2.5) facing up.
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos, false);
    }

    /** A block being broken this frame, as the host lists it in the level render state. */
    private static BlockBreakingRenderState breaking(ClientLevel level, BlockPos pos, int progress) {
        // Only the level, position, state and progress are filled in; the state is looked up now,
        // so it matches the block at that moment.
        BlockBreakingRenderState state = new BlockBreakingRenderState();
        state.level = level;
        state.blockPos = pos;
        state.blockState = level.getBlockState(pos);
        state.progress = progress;
        return state;
    }

    /** The pose the host's section compiler draws a block with: relative to its 16x16x16 section. */
    private static PoseStack sectionPose(BlockPos pos) {
        PoseStack poseStack = new PoseStack();
        // Section-relative offset: 67 & 15 = 3, and a negative x of -1 gives 15.
        poseStack.translate(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
        return poseStack;
    }

    public static void section(String title) {
        System.out.println();
        System.out.println("== " + title);
    }

    public static void line(String format, Object... args) {
        // Locale.ROOT keeps the decimal point a '.' whatever the default locale is.
        System.out.println("   " + String.format(Locale.ROOT, format, args));
    }

    private static String pos(BlockPos pos) {
        return "(" + pos.getX() + "," + pos.getY() + "," + pos.getZ() + ")";
    }

    private static String id(Block block) {
        // Only the path: minecraft:stone prints as "stone".
        return BuiltInRegistries.BLOCK.getKey(block).getPath();
    }

    public static String modelName(ClientLevel level, BlockPos pos) {
        return MC.getBlockRenderer().getBlockModel(level.getBlockState(pos)).getClass().getSimpleName();
    }

    private static List<String> breakingList(LevelRenderState renderState) {
        // Each entry prints as block path plus position, for example "grass_block(2,67,2)".
        return renderState.blockBreakingRenderStates.stream().map(s -> id(s.blockState.getBlock()) + pos(s.blockPos)).toList();
    }

    /** One recorded vertex: position, texture coordinates and light levels (block/sky). */
    private static String vertex(BufferBuilder.Vertex v) {
        // Packed light: block light in the low 16 bits and sky light in the high 16, each shifted
        // by 4. 0x00F000F0 prints as L15/15.
        return String.format(Locale.ROOT, "(%.3f %.3f %.3f uv %.4f %.4f L%d/%d)", v.x, v.y, v.z, v.u, v.v,
                (v.light & 0xFFFF) >> 4, (v.light >>> 16) >> 4);
    }

    /** A recorded line end: position and light levels (block/sky). */
    private static String lineVertex(BufferBuilder.Vertex v) {
        return String.format(Locale.ROOT, "(%.3f %.3f %.3f L%d/%d)", v.x, v.y, v.z, (v.light & 0xFFFF) >> 4, (v.light >>> 16) >> 4);
    }

    /** The recorded vertices taken four by four. */
    private static List<List<BufferBuilder.Vertex>> quads(BufferBuilder buffer) {
        List<List<BufferBuilder.Vertex>> quads = new ArrayList<>();
        List<BufferBuilder.Vertex> vertices = buffer.vertices();
        // Leftover vertices that do not fill a quad are dropped: 10 vertices give 2 quads.
        for (int i = 0; i + 3 < vertices.size(); i += 4) {
            // subList returns views over the buffer's vertex list rather than copies.
            quads.add(vertices.subList(i, i + 4));
        }
        return quads;
    }

    private static String quad(List<BufferBuilder.Vertex> quad) {
        StringBuilder s = new StringBuilder();
        for (BufferBuilder.Vertex v : quad) {
            s.append(vertex(v)).append(' ');
        }
        BufferBuilder.Vertex first = quad.getFirst();
        // Only the first vertex's normal is printed, for the whole quad.
        return s.append(String.format(Locale.ROOT, "n(%.2f %.2f %.2f)", first.normalX, first.normalY, first.normalZ)).toString();
    }

    /** Prints how many quads a buffer got and the first {@code max} of them. */
    private static void printQuads(String label, BufferBuilder buffer, int max) {
        List<List<BufferBuilder.Vertex>> quads = quads(buffer);
        // The sprite name comes from the first quad only; an empty buffer prints no sprite.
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
    private static String spriteAt(List<BufferBuilder.Vertex> quad) {
        float u = 0.0F;
        float v = 0.0F;
        for (BufferBuilder.Vertex vertex : quad) {
            // Each coordinate is divided by the vertex count as it is added, so the result is the
            // average, that is the quad's UV centre.
            u += vertex.u / quad.size();
            v += vertex.v / quad.size();
        }
        // Blocks are tried in registry order, and the first sprite whose bounds hold the centre
        // wins.
        for (Block block : BuiltInRegistries.BLOCK) {
            Material material = Sheets.BLOCKS_MAPPER.apply(BuiltInRegistries.BLOCK.getKey(block));
            TextureAtlasSprite sprite = MC.getAtlasManager().get(material);
            // The bounds are inclusive, so a centre on an edge shared by two sprites matches the
            // block that comes earlier.
            if (u >= sprite.getU0() && u <= sprite.getU1() && v >= sprite.getV0() && v <= sprite.getV1()) {
                return material.texture().toString();
            }
        }
        return null;
    }

    /** The lowest value of the recorded vertices on one axis. */
    private static float min(BufferBuilder buffer, ToDoubleFunction<BufferBuilder.Vertex> axis) {
        // orElseThrow makes an empty buffer fail here instead of giving a misleading number.
        return (float) buffer.vertices().stream().mapToDouble(axis).min().orElseThrow();
    }

    /** Prints the lines each render type got (two vertices per line), with the first few. */
    private static void printLines(Map<RenderType, BufferBuilder> buffers, int max) {
        // "No lines drawn" is only a summary; the loop below still prints each render type with
        // its count of 0.
        if (buffers.values().stream().allMatch(b -> b.vertices().isEmpty())) {
            line("no lines drawn");
        }
        for (Map.Entry<RenderType, BufferBuilder> entry : buffers.entrySet()) {
            List<BufferBuilder.Vertex> vertices = entry.getValue().vertices();
            // Two vertices make one line, so an odd trailing vertex is not counted.
            line("%s: %d lines", typeName(entry.getKey()), vertices.size() / 2);
            for (int i = 0; i < Math.min(max, vertices.size() / 2); i++) {
                line("  %s - %s", lineVertex(vertices.get(2 * i)), lineVertex(vertices.get(2 * i + 1)));
            }
        }
    }

    private static String typeName(RenderType type) {
        if (type == NCRRenderTypes.LINES_WITH_LIGHT) {
            return "NCRRenderTypes.LINES_WITH_LIGHT";
        }
        if (type == NCRRenderTypes.LINES_THROUGH_WALLS) {
            return "NCRRenderTypes.LINES_THROUGH_WALLS";
        }
        // indexOf returns -1 for types that are not crumbling stages, and those fall back to their
        // toString.
        int stage = ModelBakery.DESTROY_TYPES.indexOf(type);
        return stage >= 0 ? "crumbling stage " + stage : type.toString();
    }
}
