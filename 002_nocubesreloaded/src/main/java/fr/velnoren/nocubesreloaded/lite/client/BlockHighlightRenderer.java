/*
 * Draws extra outlines for the block the player is looking at when either of two config options is
 * on. onHighlightDrawn first filters the hit: a config flag must be on, a level must be loaded,
 * and the block must be non-air, inside the world border and have a registered mesher. It then
 * moves the pose stack to the block's position relative to the camera and hands off to
 * drawSelectionBox. That method can draw the mesher's edges as lit, semi-opaque white lines, and
 * the block's shape as faint black lines that show only where other geometry hides them. Both
 * render types live in CustomRenderType, whose lit line shader is filled in by a mod-bus event
 * during shader registration.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import fr.velnoren.nocubesreloaded.base.mesh.Vertex;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.base.utils.BlockContextCache;
import fr.velnoren.nocubesreloaded.lite.LiteConfig;

import java.io.IOException;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draw additional highlight info for the selected block
 */
@Mod.EventBusSubscriber(modid = "nocubesreloadedlite", value = Dist.CLIENT)
public class BlockHighlightRenderer
{
    /**
     * Runs on every block highlight event and never cancels it, so whatever outline the event
     * normally draws is still drawn alongside these lines.
     */
    @SubscribeEvent
    public static void onHighlightDrawn(final RenderHighlightEvent.Block event)
    {
        // If there is nothing to render return early
        if (!(LiteConfig.HIGHLIGHT_SELECTION_MESH.get() || LiteConfig.SEE_BLOCK_SHAPE_THROUGH_WALLS.get())) return;
        
        final ClientLevel level = Minecraft.getInstance().level;
        // Without a level there is nothing to draw
        if (level == null) return;
        
        final BlockPos pos = event.getTarget().getBlockPos();
        final BlockState state = level.getBlockState(pos);
        // Only non-air blocks inside the world border get a selection
        if (state.isAir() || !level.getWorldBorder().isWithinBounds(pos)) return;
        
        // The mesher is looked up by block rather than by state, so every state of a block shares
        // it; blocks without one keep only the normal highlight.
        final IMesher<?> mesher = MesherRegistry.getMesher(state.getBlock());
        // If no mesher, there is nothing to customize
        if (mesher == null) return;

        final Vec3 cameraPos = event.getCamera().getPosition();
        final PoseStack matrixStack = event.getPoseStack();
        // The push here and the pop after drawing keep this translation from leaking into later
        // rendering that shares the event's pose stack.
        matrixStack.pushPose();
        // Mesh and shape vertices are in block-local units, so shifting by the block position
        // minus the camera position puts them in the camera-relative space of the event's pose
        // stack. Example: a block at x=10 seen from a camera at x=8.5 gets an x offset of 1.5.
        matrixStack.translate(pos.getX() - cameraPos.x, pos.getY() - cameraPos.y, pos.getZ() - cameraPos.z);
        
        drawSelectionBox(level, mesher, matrixStack, event.getMultiBufferSource(), event.getCamera().getEntity(), pos, state);
        
        matrixStack.popPose();
    }
    
    /**
     * Draws up to two overlays, each gated by its own config flag and each into its own render
     * type from the shared buffer source. It needs no event, only the level, mesher, entity and
     * position, but the caller must already have translated the pose stack to the block's origin.
     */
    public static <C> void drawSelectionBox(
            final Level         world,
            final IMesher<C>    mesher,
            final PoseStack     matrixStack,
            final MultiBufferSource buffers,
            final Entity        entity,
            final BlockPos      pos,
            final BlockState    state)
    {
        if (LiteConfig.HIGHLIGHT_SELECTION_MESH.get())
        {
            final BlockContextCache cache = BlockContextCache.make(world, pos);
            // The cache may not be available
            if (cache != null) {
                // A fresh mesh configuration is built from the cache for this position and state
                // on every draw, and the lines are white at alpha 0.6.
                drawSelectionMesh(
                        matrixStack,
                        buffers.getBuffer(CustomRenderType.LINES_WITH_LIGHT),
                        cache,
                        mesher,
                        mesher.getMeshConfiguration(cache, pos, state),
                        1.0F, 1.0F, 1.0F, 0.6F
                        );
            }
        }
        
        if (LiteConfig.SEE_BLOCK_SHAPE_THROUGH_WALLS.get())
        {
            // CollisionContext.of(entity) gives entity-dependent shapes the form they would have
            // for the viewing entity, and alpha 0.1 keeps the hidden outline faint.
            drawSelectionShape(
                    matrixStack,
                    buffers.getBuffer(CustomRenderType.LINES_THROUGH_WALLS),
                    state.getShape(world, pos, CollisionContext.of(entity)),
                    0f, 0f, 0f, 0.1F
                    );
        }
    }
    
    /**
     * Accepts values in [0, 1] with a 1e-5 margin on both sides, so float rounding at the faces
     * does not push a vertex outside.
     */
    private static boolean isInCube(float value) { return value > -1e-5f && value < 1f + 1e-5f; }
    /**
     * True when the value is approximately 0 or 1, meaning the point lies on one of the two cube
     * faces across that axis.
     */
    private static boolean isUnitVertex(float value) { return Mth.equal(value, 0.0) || Mth.equal(value, 1.0); }
    /**
     * An edge lies on a unit-cube edge when both ends are inside the cube and share the same
     * 0-or-1 value on at least two axes. Example: (0, 1, 0.2) to (0, 1, 0.9) matches on X and Y
     * and is rejected, while (0, 0.5, 0) to (1, 0.5, 0) matches only on Z and is kept.
     */
    private static boolean isUnitCubeEdge(final Vertex v1, final Vertex v2)
    {
        // Both vertices must lie within the unit cube
        final boolean isInCube = isInCube(v1.getPosZ()) && isInCube(v2.getPosZ())
            && isInCube(v1.getPosY()) && isInCube(v2.getPosY())
            && isInCube(v1.getPosX()) && isInCube(v2.getPosX());
        // One edge might be the end of another, so don't compare out of the cube
        if (!isInCube) return false;
        
        // Ensure that the two vertices are on the same edge by checking that all coordinates are the same except one
        final boolean matchingX = isUnitVertex(v1.getPosX()) && isUnitVertex(v2.getPosX()) && Mth.equal(v1.getPosX(), v2.getPosX());
        final boolean matchingY = isUnitVertex(v1.getPosY()) && isUnitVertex(v2.getPosY()) && Mth.equal(v1.getPosY(), v2.getPosY());
        final boolean matchingZ = isUnitVertex(v1.getPosZ()) && isUnitVertex(v2.getPosZ()) && Mth.equal(v1.getPosZ(), v2.getPosZ());
        
        // && binds tighter than ||, so this is true when any two of the three axes match.
        return matchingX && matchingY || matchingX && matchingZ || matchingY && matchingZ;
    }
    
    /**
     * Emits two vertices for each edge the mesher reports, skipping edges that run along the
     * block's own cube edges. Each vertex gets its own lightmap built from the direction flags
     * passed with it. Both vertices share the normalised edge direction as their normal.
     */
    public static <C> void drawSelectionMesh(
            final PoseStack matrixStack,
            final VertexConsumer buffer,
            final BlockContextCache cache,
            final IMesher<C> mesher,
            final C config,
            final float r, final float g, final float b, final float a)
    {
        // Read once before the callback, so every edge uses the same pose and normal matrix.
        final Matrix4f matrix = matrixStack.last().pose();
        final Matrix3f normal = matrixStack.last().normal();
        
        // Draw every edge of the mesh
        mesher.getEdges(config, (v1, v2, dirFlags1, dirFlags2) ->
        {
            // Don't allow unnecessary lines
            if (isUnitCubeEdge(v1, v2)) return;
            
            // Add light
            int lightMap1 = 0;
            int lightMap2 = 0;
            // dirFlags1 and dirFlags2 are bitmasks indexed by Direction.get3DDataValue, and each
            // set bit pulls in the light on that side, combined by channel-wise maximum. Example:
            // flags 0b000011 set the bits for DOWN (0) and UP (1), so the vertex takes the
            // brighter of those two sides, separately for block and sky light. With no bits set
            // the lightmap stays 0.
            for (final Direction dir : Direction.values())
            {
                final int mask = 1 << dir.get3DDataValue();
                final boolean f1 = (dirFlags1 & mask) > 0;
                final boolean f2 = (dirFlags2 & mask) > 0;

                if (f1 || f2)
                {
                    // Queried once per direction and shared by both vertices; passing true means
                    // the side light is always computed here instead of returning 0.
                    final int dirLightMap = LightUtils.getSideLightValue(true, cache, dir);
                    if (f1) lightMap1 = LightUtils.lightMax(lightMap1, dirLightMap);
                    if (f2) lightMap2 = LightUtils.lightMax(lightMap2, dirLightMap);
                }
            }
            
            // Get deltas and normalize 
            float dx = v2.getPosX() - v1.getPosX();
            float dy = v2.getPosY() - v1.getPosY();
            float dz = v2.getPosZ() - v1.getPosZ();
            // Turns the edge vector into a unit direction; for example (0, 3, 4) has norm 5 and
            // becomes (0, 0.6, 0.8).
            final float norm = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= norm;
            dy /= norm;
            dz /= norm;

            // Buffer the vertex data
            buffer.vertex(matrix, v1.getPosX(), v1.getPosY(), v1.getPosZ())
                .color(r, g, b, a).uv2(lightMap1).normal(normal, dx, dy, dz)
                .endVertex();
            // The render type uses LINES mode, where each two consecutive vertices form one
            // segment, so vertices must always be added in pairs. The order of calls (position,
            // colour, UV2, normal) follows the element order of POSITION_COLOR_LIGHTMAP_NORMAL.
            buffer.vertex(matrix, v2.getPosX(), v2.getPosY(), v2.getPosZ())
                .color(r, g, b, a).uv2(lightMap2).normal(normal, dx, dy, dz)
                .endVertex();
        });
    }

    /**
     * Uses the same pairing and normal computation as drawSelectionMesh, but over the VoxelShape's
     * edges, with double coordinates cast to float. No lightmap is written because
     * LINES_THROUGH_WALLS uses the vanilla position-colour-normal format.
     */
    private static void drawSelectionShape(
            final PoseStack matrixStack,
            final VertexConsumer buffer,
            final VoxelShape shape,
            final float r, final float g, final float b, final float a)
    {
        final Matrix4f matrix = matrixStack.last().pose();
        final Matrix3f normal = matrixStack.last().normal();
        
        // Add vertices to the buffer
        shape.forAllEdges((x1, y1, z1, x2, y2, z2) ->
        {
            // Get norm, normalize
            float dx = (float) (x2 - x1);
            float dy = (float) (y2 - y1);
            float dz = (float) (z2 - z1);
            final float norm = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= norm;
            dy /= norm;
            dz /= norm;
            
            // Add vertices
            buffer.vertex(matrix, (float) x1, (float) y1, (float) z1)
                .color(r, g, b, a)
                .normal(normal, dx, dy, dz)
                .endVertex();
            buffer.vertex(matrix, (float) x2, (float) y2, (float) z2)
                .color(r, g, b, a)
                .normal(normal, dx, dy, dz)
                .endVertex();
        });
    }
    
    /**
     * Holds the two custom line render types and extends RenderType only to reach its protected
     * create method and state shards. Its mod-bus subscription registers the lit line shader.
     */
    @Mod.EventBusSubscriber(modid = "nocubesreloadedlite", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    private static final class CustomRenderType extends RenderType
    {
        private CustomRenderType(String name, VertexFormat format, VertexFormat.Mode drawMode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupTask,
                Runnable clearTask) {
            super(name, format, drawMode, bufferSize, affectsCrumbling, sortOnUpload, setupTask, clearTask);
            // Never instantiated: every member is static and built through the inherited factory.
            throw new IllegalStateException("This class must not be instantiated");
        }

        /**
         * Vertex layout for the lit lines. Its element order must match both the order in which
         * drawSelectionMesh fills each vertex and the inputs of the shader registered below with
         * this same format.
         */
        public static final VertexFormat POSITION_COLOR_LIGHTMAP_NORMAL = new VertexFormat(
                ImmutableMap.<String, VertexFormatElement>builder()
                        .put("Position", DefaultVertexFormat.ELEMENT_POSITION)
                        .put("Color", DefaultVertexFormat.ELEMENT_COLOR)
                        .put("UV2", DefaultVertexFormat.ELEMENT_UV2)
                        .put("Normal", DefaultVertexFormat.ELEMENT_NORMAL)
                        .put("Padding", DefaultVertexFormat.ELEMENT_PADDING)
                        .build());
        /**
         * Set by the registration callback; until then it is null, and the shader shard supplies
         * null.
         */
        @Nullable
        public static ShaderInstance linesWithLightShader;
        
        /**
         * The supplier reads the field when the shard is applied, not when this constant is built,
         * so a shader assigned or replaced later is still picked up.
         */
        public static final RenderStateShard.ShaderStateShard LINES_WITH_LIGHT_SHADER = new RenderStateShard.ShaderStateShard(() -> linesWithLightShader);
        /**
         * Outline that shows only through geometry. GREATER_DEPTH_TEST passes fragments lying
         * behind what is already in the depth buffer, COLOR_WRITE leaves depth untouched so these
         * lines hide nothing, and NO_CULL keeps lines visible from either side.
         */
        public static final RenderType LINES_THROUGH_WALLS = create(
                "nocubesreloadedlite:lines_through_walls",
                DefaultVertexFormat.POSITION_COLOR_NORMAL,
                VertexFormat.Mode.LINES,
                256,
                false,
                false,
                RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_LINES_SHADER)
                    .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.empty()))
                    .setLayeringState(VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setOutputState(ITEM_ENTITY_TARGET)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .setDepthTestState(GREATER_DEPTH_TEST)
                    .createCompositeState(false)
                );
        /**
         * Lit, depth-tested lines: the default depth test hides occluded parts, COLOR_DEPTH_WRITE
         * records their depth, and the LIGHTMAP state enables the lightmap that the UV2 values
         * index.
         */
        public static final RenderType LINES_WITH_LIGHT = create(
                "nocubesreloadedlite:lines_with_light",
                POSITION_COLOR_LIGHTMAP_NORMAL,
                VertexFormat.Mode.LINES,
                256,
                false,
                false,
                RenderType.CompositeState.builder()
                    .setShaderState(LINES_WITH_LIGHT_SHADER)
                    .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.empty()))
                    .setLayeringState(VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setLightmapState(LIGHTMAP)
                    .setOutputState(ITEM_ENTITY_TARGET)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false)
                );
        
        /**
         * Loads the shader from the mod's resources with the custom vertex format; an IOException
         * from loading propagates out of the handler.
         */
        @SubscribeEvent
        public static void registerShaders(final RegisterShadersEvent event) throws IOException
        {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation("nocubesreloadedlite", "rendertype_lines_with_lightmap"),
                    POSITION_COLOR_LIGHTMAP_NORMAL),
                shader ->
                {
                    // Stored for the LINES_WITH_LIGHT_SHADER supplier; each registration
                    // overwrites the previous instance.
                    linesWithLightShader = shader;
                });
        }
    }
}
