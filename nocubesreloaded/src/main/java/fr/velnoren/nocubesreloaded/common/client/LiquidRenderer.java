/*
 * Installs a wrapper around the client's liquid renderer that reuses the inherited tesselation but
 * sends every vertex it emits through QuadTransformer. init swaps the wrapper into the block
 * render dispatcher and keeps the previous renderer for sprite setup. QuadTransformer buffers four
 * vertices at a time. When a quad is complete, it either forwards the quad unchanged or, for
 * source fluids with a mesher and mesh configuration, moves each corner through the mesher's
 * interpolatePosition. Top faces are also sliced at block borders into smaller quads whose UVs are
 * rebuilt bilinearly from the original corners, while other faces keep their UVs.
 */
package fr.velnoren.nocubesreloaded.common.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.velnoren.nocubesreloaded.common.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;
import fr.velnoren.nocubesreloaded.common.utils.Vec3f;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.LiquidBlockRenderer;
import net.minecraft.client.resources.model.MaterialSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.NotNull;

/**
 * Replaces the client's liquid renderer with this subclass. Sprites are set up both here and in the
 * wrapped renderer, while tesselation runs the inherited logic through a vertex interceptor.
 */
public class LiquidRenderer extends LiquidBlockRenderer {

    /**
     * Needs an existing Minecraft instance and block renderer; calling it a second time would wrap
     * the wrapper, because the current liquid renderer always becomes the parent.
     */
    public static void init() {
        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
        blockRenderer.liquidBlockRenderer = new LiquidRenderer(blockRenderer.liquidBlockRenderer);
    }

    /**
     * Previous liquid renderer; only its sprite setup is still invoked, while tesselation goes
     * through the inherited code.
     */
    private final LiquidBlockRenderer parent;

    public LiquidRenderer(LiquidBlockRenderer parent) {
        this.parent = parent;
    }

    @Override
    public void setupSprites(BlockModelShaper blockModelShaper, MaterialSet materialSet) {
        // The inherited tesselate reads this renderer's own sprites, so they are loaded here too.
        super.setupSprites(blockModelShaper, materialSet);
        // The wrapped renderer gets the same sprite setup, so its sprites stay loaded as well.
        parent.setupSprites(blockModelShaper, materialSet);
    }

    @Override
    public void tesselate(@NotNull BlockAndTintGetter level,
                          @NotNull BlockPos pos,
                          @NotNull VertexConsumer output,
                          @NotNull BlockState state,
                          @NotNull FluidState fluid) {
        // A fresh transformer per call, so its buffer and lazily resolved mesher belong to this
        // one block position and state.
        QuadTransformer quadTransformer = new QuadTransformer(level, pos, state, output);
        super.tesselate(level, pos, quadTransformer, state, fluid);
        // The last quad is still buffered, because addVertex only flushes when a fifth vertex
        // arrives; with fewer than four vertices pending, this sends nothing.
        quadTransformer.endQuad();
    }

    /**
     * Records position, colour, UV, light and normal per vertex and releases them in groups of
     * four. Every attribute setter writes into the slot of the most recent addVertex, so each must
     * follow an addVertex call.
     */
    private static class QuadTransformer implements VertexConsumer {
        private final VertexConsumer parent;
        private final BlockAndTintGetter level;
        private final BlockPos pos;
        private final BlockState state;

        /**
         * Set after the first complete quad so initMesherData runs at most once per transformer,
         * even when it leaves mesher or meshConfig null.
         */
        private boolean initDone = false;
        private IMesher<?> mesher = null;
        private Object meshConfig = null;
        /**
         * True when the context shows fluid one block above; every height is then passed straight
         * to the mesher instead of being projected.
         */
        private boolean forceInterpolation;

        /**
         * Slot of the vertex being filled; starts at -1 so the first addVertex lands in slot 0,
         * and is 3 once a quad is complete.
         */
        private int vertexIndex = -1;

        /**
         * Offsets of each attribute within one vertex's block of 12 floats; vertex k's U, for
         * example, is at k * 12 + 7.
         */
        private static final int X = 0;
        private static final int Y = 1;
        private static final int Z = 2;
        private static final int R = 3;
        private static final int G = 4;
        private static final int B = 5;
        private static final int A = 6;
        private static final int U = 7;
        private static final int V = 8;
        private static final int NX = 9;
        private static final int NY = 10;
        private static final int NZ = 11;
        private static final int FLOAT_DATA_COUNT = 12;
        /**
         * Four vertices of FLOAT_DATA_COUNT floats each, reused for every quad.
         */
        private float[] floatData;

        private static final int INT_DATA_COUNT = 1;
        /**
         * Packed lightmap value per vertex, one int each.
         */
        private int[] intData;

        public QuadTransformer(BlockAndTintGetter level, BlockPos pos, BlockState state, VertexConsumer parent) {
            this.parent = parent;
            this.level = level;
            this.pos = pos;
            this.state = state;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // A fifth vertex means the buffered quad is complete: endQuad emits it and resets the
            // index to 0, so this vertex overwrites slot 0.
            vertexIndex++;
            if (vertexIndex >= 4) {
                endQuad();
            }

            // Allocated lazily by whichever setter runs first.
            if (floatData == null) {
                floatData = new float[4 * FLOAT_DATA_COUNT];
            }
            int start = vertexIndex * FLOAT_DATA_COUNT;
            floatData[start + X] = x;
            floatData[start + Y] = y;
            floatData[start + Z] = z;

            return this;
        }

        @Override
        public VertexConsumer setColor(float red, float green, float blue, float alpha) {
            if (floatData == null) {
                floatData = new float[4 * FLOAT_DATA_COUNT];
            }
            int start = vertexIndex * FLOAT_DATA_COUNT;
            floatData[start + R] = red;
            floatData[start + G] = green;
            floatData[start + B] = blue;
            floatData[start + A] = alpha;

            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            if (floatData == null) {
                floatData = new float[4 * FLOAT_DATA_COUNT];
            }
            int start = vertexIndex * FLOAT_DATA_COUNT;
            floatData[start + U] = u;
            floatData[start + V] = v;

            return this;
        }

        @Override
        public VertexConsumer setLight(int lightmapUV) {
            if (intData == null) {
                intData = new int[4 * INT_DATA_COUNT];
            }
            intData[vertexIndex * INT_DATA_COUNT] = lightmapUV;

            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            if (floatData == null) {
                floatData = new float[4 * FLOAT_DATA_COUNT];
            }
            int start = vertexIndex * FLOAT_DATA_COUNT;
            floatData[start + NX] = x;
            floatData[start + NY] = y;
            floatData[start + NZ] = z;

            return this;
        }
        private void endQuad() {
            // Only a full set of four buffered vertices is emitted, which also makes the final
            // flush in tesselate do nothing when no quad or only a partial one is pending.
            if (vertexIndex < 3) return;

            if (!initDone) {
                initMesherData();
                initDone = true;
            }

            // Non-source fluids, fluids without a registered mesher and blocks without a context
            // are all passed through untouched.
            if (mesher == null || meshConfig == null) {
                forwardQuad();
            } else {
                transformQuad();
            }

            // Reset to 0 rather than -1 because addVertex, the caller during tesselation, writes
            // its vertex to slot 0 right after.
            vertexIndex = 0;
        }

        private void initMesherData() {
            // The source check reads the fluid of the block state, not the fluid argument given to
            // tesselate.
            if (!state.getFluidState().isSource()) return;

            // The mesher is looked up by the block form of that fluid.
            mesher = MesherRegistry.getMesher(state.getFluidState().createLegacyBlock().getBlock());
            if (mesher == null) return;

            BlockContextCache context = BlockContextCache.makeNoFaceCheck(level, pos);
            // mesher stays set here but meshConfig stays null, which still selects the
            // pass-through path.
            if (context == null) return;

            meshConfig = mesher.getMeshConfiguration(context, pos, state);
            // Offset (0, 1, 0) in the context is checked for any fluid at all, source or not.
            forceInterpolation = !context.getBlockState(0, 1, 0).getFluidState().isEmpty();
        }

        @SuppressWarnings("DataFlowIssue") // meshConfig is nonnull
        private void transformQuad() {
            // Find an approximation of the facing direction of the quad
            float dx1 = floatData[X] - floatData[2 * FLOAT_DATA_COUNT + X];
            float dy1 = floatData[Y] - floatData[2 * FLOAT_DATA_COUNT + Y];
            float dz1 = floatData[Z] - floatData[2 * FLOAT_DATA_COUNT + Z];
            float dx2 = floatData[FLOAT_DATA_COUNT + X] - floatData[3 * FLOAT_DATA_COUNT + X];
            float dy2 = floatData[FLOAT_DATA_COUNT + Y] - floatData[3 * FLOAT_DATA_COUNT + Y];
            float dz2 = floatData[FLOAT_DATA_COUNT + Z] - floatData[3 * FLOAT_DATA_COUNT + Z];
            // Crossing the diagonals, vertex 0 to 2 and vertex 1 to 3, gives a vector normal to
            // the quad whose sign follows the vertex winding.
            Vec3f normal = Vec3f.cross(dx1, dy1, dz1, dx2, dy2, dz2);
            Direction direction = Direction.getApproximateNearest(normal.x, normal.y, normal.z);

            // Sums of the four corners, that is four times the centroid, compared below against
            // four times the reference point.
            double sx = floatData[X] + floatData[FLOAT_DATA_COUNT + X] + floatData[2 * FLOAT_DATA_COUNT + X] + floatData[3 * FLOAT_DATA_COUNT + X];
            double sy = floatData[Y] + floatData[FLOAT_DATA_COUNT + Y] + floatData[2 * FLOAT_DATA_COUNT + Y] + floatData[3 * FLOAT_DATA_COUNT + Y];
            double sz = floatData[Z] + floatData[FLOAT_DATA_COUNT + Z] + floatData[2 * FLOAT_DATA_COUNT + Z] + floatData[3 * FLOAT_DATA_COUNT + Z];

            // Coordinates are made block-local by subtracting the low four bits of the position;
            // block x 37 gives px 5, so an emitted x of 5.25 becomes local 0.25.
            int px = pos.getX() & 0xF;
            int py = pos.getY() & 0xF;
            int pz = pos.getZ() & 0xF;
            // Picks the face from where the centroid lies relative to (0.5, 1/32, 0.5) inside the
            // block. A top quad at local height 0.9 gives a y offset of 4 * (0.9 - 0.03125) =
            // 3.475 and resolves to UP, while a bottom quad at height 0.001 gives a negative
            // offset and resolves to DOWN.
            Direction face = Direction.getApproximateNearest(sx - 4 * (px + 0.5), sy - 4 * (py + 0.03125), sz - 4 * (pz + 0.5));
            // Checked only when assertions are enabled; the normal-based direction is used nowhere
            // else.
            assert direction.getAxis() == face.getAxis();

            if (face == Direction.UP) {
                // uOrder[c] holds the source vertex at corner c: 0 is high x and low z, 1 is low x
                // and low z, 2 is low x and high z, 3 is high x and high z.
                int[] uOrder = {-1, -1, -1, -1};
                Vec3f[] quad = new Vec3f[4];
                for (int i = 0; i < 4; i++) {
                    int startD = i * FLOAT_DATA_COUNT;
                    double x = floatData[startD + X] - px;
                    double y = floatData[startD + Y] - py;
                    double z = floatData[startD + Z] - pz;
                    quad[i] = interpolatePosition(x, y, z);

                    // A local x or z of 0.5 or less counts as low, so a vertex at x 0.9 and z 0.2
                    // is corner 0.
                    int ui = x > 0.5 ? z > 0.5 ? 3 : 0 : z > 0.5 ? 2 : 1;
                    uOrder[ui] = i;

                }
                // If a corner was not found, fall back to a fixed order for the U map
                for (int ui : uOrder) {
                    // Two vertices in the same corner leave another corner at -1; in that case the
                    // order {3, 0, 1, 2} replaces the whole table.
                    if (ui != -1) continue;
                    uOrder[0] = 3;
                    uOrder[1] = 0;
                    uOrder[2] = 1;
                    uOrder[3] = 2;
                    break;
                }
                // Slice the polygon at the block borders
                ArrayList<ArrayList<Vec3f>> xzClippedPolygons = slicePolygon(quad);
                // forward all sliced polygons
                for (ArrayList<Vec3f> polygon : xzClippedPolygons) {
                    // Split polygon into quads and forward the result
                    quad[0] = polygon.get(0);
                    // The last element is not a vertex but the offset of the block the slice falls
                    // in, appended by slicePolygon.
                    Vec3f offset = polygon.getLast();
                    // Fans the size - 1 real vertices around vertex 0. With five vertices (size
                    // 6), qi 1 gives 0,1,2,3 and qi 3 gives 0,3,4,4, a triangle sent as a quad
                    // with a repeated vertex; a lone triangle gives 0,1,2,2.
                    for (int qi = 1; qi < polygon.size() - 2; qi += 2) {
                        quad[1] = polygon.get(qi);
                        quad[2] = polygon.get(qi + 1);
                        quad[3] = polygon.get(qi < polygon.size() - 3 ? qi + 2 : qi + 1);
                        for (int i = 0; i < 4; i++) {
                            Vec3f pos = quad[i];
                            int floatStart = i * FLOAT_DATA_COUNT;
                            // ru and rv place the vertex inside its own block once the slice
                            // offset is removed, so a slice lying in the neighbour at z -1 still
                            // spans 0 to 1.
                            float ru = pos.z - offset.z;
                            float rv = 1 - (pos.x - offset.x);
                            // Bilinear blend of the corner UVs: ru 0 and rv 0 (x 1, z 0) yield
                            // corner 0's value, ru 1 with rv 0 gives corner 3, and rv 1 gives
                            // corner 1 or 2, matching the uOrder table.
                            float u = (float) Mth.lerp2(ru, rv,
                                    floatData[uOrder[0] * FLOAT_DATA_COUNT + U],
                                    floatData[uOrder[3] * FLOAT_DATA_COUNT + U],
                                    floatData[uOrder[1] * FLOAT_DATA_COUNT + U],
                                    floatData[uOrder[2] * FLOAT_DATA_COUNT + U]
                            );
                            float v = (float) Mth.lerp2(ru, rv,
                                    floatData[uOrder[0] * FLOAT_DATA_COUNT + V],
                                    floatData[uOrder[3] * FLOAT_DATA_COUNT + V],
                                    floatData[uOrder[1] * FLOAT_DATA_COUNT + V],
                                    floatData[uOrder[2] * FLOAT_DATA_COUNT + V]
                            );
                            // Colour, light and normal come from buffered slot i, the vertex's
                            // position in the emitted quad; the block offset is added back before
                            // output.
                            parent.addVertex(pos.x + px, pos.y + py, pos.z + pz).setColor(floatData[floatStart + R], floatData[floatStart + G], floatData[floatStart + B], floatData[floatStart + A])
                                    .setUv(u, v)
                                    .setLight(intData[i * INT_DATA_COUNT])
                                    .setNormal(floatData[floatStart + NX], floatData[floatStart + NY], floatData[floatStart + NZ]);
                        }
                    }
                }

            } else {
                // Side and bottom faces keep their four vertices and UVs; only the positions move.
                for (int i = 0; i < 4; i++) {
                    int floatStart = i * FLOAT_DATA_COUNT;
                    double x = floatData[floatStart + X] - px;
                    double y = floatData[floatStart + Y] - py;
                    double z = floatData[floatStart + Z] - pz;
                    Vec3f pos = this.interpolatePosition(x, y, z);

                    parent.addVertex(pos.x + px, pos.y + py, pos.z + pz).setColor(floatData[floatStart + R], floatData[floatStart + G], floatData[floatStart + B], floatData[floatStart + A])
                            .setUv(floatData[floatStart + U], floatData[floatStart + V])
                            .setLight(intData[i * INT_DATA_COUNT])
                            .setNormal(floatData[floatStart + NX], floatData[floatStart + NY], floatData[floatStart + NZ]);
                }
            }
        }

        /**
         * Maps a block-local point onto the mesh. Points on the bottom, or every point when fluid
         * lies above, go straight to the mesher. Otherwise the mesher is sampled at heights 0 and
         * 1 for the same x and z, and the two samples are blended. From 0.875 upward the blend
         * uses where y sits between their heights; below that, the factor for 0.875 is scaled by y
         * / 0.875. With samples at heights 0 and 1 both cases give y, for example 0.875 * 0.5 for
         * y 0.4375.
         */
        @SuppressWarnings("unchecked")
        private Vec3f interpolatePosition(double x, double y, double z) {
            float projectionThreshold = 14f / 16;
            if (forceInterpolation || y < EPSILON) {
                return ((IMesher<Object>) mesher).interpolatePosition(meshConfig, (float) x, (float) y, (float) z);
            } else if (y >= projectionThreshold) {
                Vec3f p0 = ((IMesher<Object>) mesher).interpolatePosition(meshConfig, (float) x, 0, (float) z);
                Vec3f p1 = ((IMesher<Object>) mesher).interpolatePosition(meshConfig, (float) x, 1, (float) z);
                float t = ((float) y - p0.y) / (p1.y - p0.y);
                return Vec3f.lerp(t, p0, p1);
            } else {
                Vec3f p0 = ((IMesher<Object>) mesher).interpolatePosition(meshConfig, (float) x, 0, (float) z);
                Vec3f p1 = ((IMesher<Object>) mesher).interpolatePosition(meshConfig, (float) x, 1, (float) z);
                float t0 = (projectionThreshold - p0.y) / (p1.y - p0.y);
                float t1 = (float) y / projectionThreshold;
                return Vec3f.lerp(t0 * t1, p0, p1);
            }
        }

        /**
         * Cuts a polygon at z = -EPSILON and z = 1 + EPSILON, then cuts each piece at x = 0 and x
         * = 1. Only pieces of three or more vertices are returned, each followed by a marker
         * holding its block offset in x and z, such as (-1, 0, 1) for the piece below x 0 and
         * above z 1. The middle z piece always reaches the second pass.
         */
        @NotNull
        private static ArrayList<ArrayList<Vec3f>> slicePolygon(Vec3f[] quad) {
            ArrayList<Vec3f> newPoly0 = new ArrayList<>();
            ArrayList<Vec3f> newPoly1 = new ArrayList<>();
            ArrayList<Vec3f> newPoly2 = new ArrayList<>();
            // Walks each edge p0 to p1 cyclically, adding p0 to its band and any crossing point to
            // both bands that the crossing separates.
            for (int i = 0; i < quad.length; i++) {
                Vec3f p0 = quad[i];
                Vec3f p1 = quad[(i + 1) % quad.length];
                if (p0.z < -EPSILON) {
                    newPoly0.add(p0);
                } else if (p0.z <= 1 + EPSILON) {
                    newPoly1.add(p0);
                } else {
                    newPoly2.add(p0);
                }
                boolean bottomIntersection = (p0.z < -EPSILON) != (p1.z < -EPSILON);
                float t0 = 0;
                if (bottomIntersection) {
                    // Solves p0.z + t * (p1.z - p0.z) = -EPSILON for t.
                    t0 = (p0.z + EPSILON) / (p0.z - p1.z);
                    Vec3f intersection = Vec3f.lerp(t0, p0, p1);
                    newPoly0.add(intersection);
                    newPoly1.add(intersection);
                }
                if ((p0.z <= 1 + EPSILON) != (p1.z <= 1 + EPSILON)) {
                    float t1 = (p0.z - (1 + EPSILON)) / (p0.z - p1.z);
                    Vec3f intersection = Vec3f.lerp(t1, p0, p1);
                    // Make sure the intersections keep the correct order
                    if (bottomIntersection && t1 < t0) {
                        // An edge from z 1.5 to -0.5 crosses the upper plane first (t1 about 0.25,
                        // t0 about 0.75), so that point goes in before the lower one already
                        // appended.
                        newPoly1.add(newPoly1.size() - 1, intersection);
                    } else {
                        newPoly1.add(intersection);
                    }
                    newPoly2.add(intersection);
                }
            }
            ArrayList<ArrayList<Vec3f>> zClippedPolygons = new ArrayList<>();
            newPoly1.add(Vec3f.ZERO);
            zClippedPolygons.add(newPoly1);
            // Lists handed to the result are nulled so that the second pass allocates new ones
            // instead of clearing them.
            newPoly1 = null;
            if (newPoly0.size() > 2) {
                newPoly0.add(new Vec3f(0, 0, -1));
                zClippedPolygons.add(newPoly0);
                newPoly0 = null;
            }
            if (newPoly2.size() > 2) {
                newPoly2.add(new Vec3f(0, 0, 1));
                zClippedPolygons.add(newPoly2);
                newPoly2 = null;
            }
            ArrayList<ArrayList<Vec3f>> xzClippedPolygons = new ArrayList<>();
            for (ArrayList<Vec3f> polygon : zClippedPolygons) {
                if (newPoly0 == null) newPoly0 = new ArrayList<>();
                else newPoly0.clear();
                if (newPoly1 == null) newPoly1 = new ArrayList<>();
                else newPoly1.clear();
                if (newPoly2 == null) newPoly2 = new ArrayList<>();
                else newPoly2.clear();
                // Skips the trailing marker and wraps the edges over the real vertices only.
                for (int i = 0; i < polygon.size() - 1; i++) {
                    Vec3f p0 = polygon.get(i);
                    Vec3f p1 = polygon.get((i + 1) % (polygon.size() - 1));
                    if (p0.x < 0) {
                        newPoly0.add(p0);
                    } else if (p0.x <= 1) {
                        newPoly1.add(p0);
                    } else {
                        newPoly2.add(p0);
                    }
                    boolean bottomIntersection = (p0.x < 0) != (p1.x < 0);
                    float t0 = 0;
                    if (bottomIntersection) {
                        t0 = p0.x / (p0.x - p1.x);
                        Vec3f intersection = Vec3f.lerp(t0, p0, p1);
                        newPoly0.add(intersection);
                        newPoly1.add(intersection);
                    }
                    if ((p0.x <= 1) != (p1.x <= 1)) {
                        float t1 = (p0.x - 1) / (p0.x - p1.x);
                        Vec3f intersection = Vec3f.lerp(t1, p0, p1);
                        // Make sure the intersections keep the correct order
                        if (bottomIntersection && t1 < t0) {
                            newPoly1.add(newPoly1.size() - 1, intersection);
                        } else {
                            newPoly1.add(intersection);
                        }
                        newPoly2.add(intersection);
                    }
                }
                // x pieces keep the z offset from their source piece's marker and set their own x
                // offset.
                if (newPoly0.size() > 2) {
                    newPoly0.add(new Vec3f(-1, 0, polygon.getLast().z));
                    xzClippedPolygons.add(newPoly0);
                    newPoly0 = null;
                }
                if (newPoly1.size() > 2) {
                    newPoly1.add(polygon.getLast());
                    xzClippedPolygons.add(newPoly1);
                    newPoly1 = null;
                }
                if (newPoly2.size() > 2) {
                    newPoly2.add(new Vec3f(1, 0, polygon.getLast().z));
                    xzClippedPolygons.add(newPoly2);
                    newPoly2 = null;
                }
            }
            return xzClippedPolygons;
        }

        /**
         * Used when no mesher applies; the four buffered vertices go to the parent exactly as
         * received.
         */
        private void forwardQuad() {
            for (int i = 0; i < 4; i++) {
                int floatStart = i * FLOAT_DATA_COUNT;
                parent.addVertex(floatData[floatStart + X], floatData[floatStart + Y], floatData[floatStart + Z])
                        .setColor(floatData[floatStart + R], floatData[floatStart + G], floatData[floatStart + B], floatData[floatStart + A])
                        .setUv(floatData[floatStart + U], floatData[floatStart + V])
                        .setLight(intData[i * INT_DATA_COUNT])
                        .setNormal(floatData[floatStart + NX], floatData[floatStart + NY], floatData[floatStart + NZ]);
            }
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Scales 0 to 255 channels to 0 to 1, so 255 becomes 1.0 and 51 becomes 0.2.
            return setColor((float) red / 255, (float) green / 255, (float) blue / 255, (float) alpha / 255);
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            // Packs u into the low and v into the high 16 bits, as << binds tighter than |; u 240
            // and v 240 give 15728880.
            return setLight(u | v << 16);
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            // Only the attributes buffered above are supported, so a UV1 or overlay write throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            throw new UnsupportedOperationException();
        }

        /**
         * Tolerance for the bottom test in interpolatePosition and the z cuts in slicePolygon; the
         * x cuts use exact bounds.
         */
        static final float EPSILON = 1e-5f;
    }
}
