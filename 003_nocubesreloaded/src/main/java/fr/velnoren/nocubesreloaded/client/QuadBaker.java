/*
 * Turns an IQuad of four IVertex corners into a Forge UnpackedBakedQuad, taking the tint, sprite
 * and diffuse flag either directly or from a QuadData copied from the first quad of an existing
 * block model. Both public buildQuad overloads read the normal, texture and randomization modes
 * from ClientConfig on each call, and pass fixed corner UVs of 0 and 16 to the private buildQuad.
 * That method may randomly mirror those UVs, interpolates a UV for each corner, picks a starting
 * vertex with edgeCenter and writes the four vertices through putVertex. putVertex fills every
 * element of the vertex format in turn, baking diffuse shading into the vertex colour.
 */
package fr.velnoren.nocubesreloaded.client;

import fr.velnoren.nocubesreloaded.config.ClientConfig;
import fr.velnoren.nocubesreloaded.mesh.IQuad;
import fr.velnoren.nocubesreloaded.mesh.IVertex;
import fr.velnoren.nocubesreloaded.utils.NormalMode;
import fr.velnoren.nocubesreloaded.utils.RandomizationMode;
import fr.velnoren.nocubesreloaded.utils.TextureMode;
import fr.velnoren.nocubesreloaded.utils.Vec3f;

import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.model.BakedQuad;
import net.minecraft.client.renderer.model.IBakedModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.Direction;
import net.minecraft.util.math.MathHelper;
import net.minecraftforge.client.model.data.EmptyModelData;
import net.minecraftforge.client.model.pipeline.IVertexConsumer;
import net.minecraftforge.client.model.pipeline.LightUtil;
import net.minecraftforge.client.model.pipeline.UnpackedBakedQuad;

public class QuadBaker {

    /**
     * The order in which the faces of a model are searched for quad data, using the function <code>getQuads</code> of <code>IBakedModel</code>
     * (The case of <code>null</code> corresponds to the list of quads not attached to any face)
     */
    public static Direction[] MODEL_TEXTURE_FACE_ORDER = { Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN, null };

    // A simple object wrapping the data required to build a quad related to a matching
    // Minecraft block model (to have a similar render when using the same texture)
    public static class QuadData {
        public final int tintIdex;
        public final TextureAtlasSprite sprite;
        public final boolean applyDiffuseLighting;

        public QuadData(int tintIdex, TextureAtlasSprite sprite, boolean applyDiffuseLighting) {
            this.tintIdex = tintIdex;
            this.sprite = sprite;
            this.applyDiffuseLighting = applyDiffuseLighting;
        }

        /**
         * Copies the tint index, sprite and diffuse flag of an already baked quad into the fields.
         */
        public QuadData(BakedQuad quad) {
            this.tintIdex = quad.func_178211_c();
            this.sprite = quad.func_187508_a();
            this.applyDiffuseLighting = quad.shouldApplyDiffuseLighting();
        }

        /**
         * Scans the model's quad lists in MODEL_TEXTURE_FACE_ORDER, using a null block state, a
         * Random seeded with 0 so repeated calls see the same lists, and empty model data. The
         * first quad of the first non-empty list is used. Returns null when every list is empty,
         * so the caller must check before passing the result to buildQuad.
         */
        public static QuadData fromModel(IBakedModel model) {
            QuadData data = null;
            for (Direction facing : QuadBaker.MODEL_TEXTURE_FACE_ORDER) {
                List<BakedQuad> faceQuads = model.getQuads(null, facing, new Random(0), EmptyModelData.INSTANCE);
                if (!faceQuads.isEmpty()) {
                    data = new QuadData(faceQuads.get(0));
                    break;
                }
            }
            return data;
        }
    }

    /**
     * Bakes the given quad with the given texture, tint and lighting settings
     */
    public static BakedQuad buildQuad(IQuad quad, Random rand, TextureAtlasSprite sprite, int tintIdex, boolean applyDiffuseLighting)
    {
        // Corner UVs run 0,0 / 0,16 / 16,16 / 16,0 for vertices 0 to 3, so u changes between
        // vertices 0 and 3 and v between vertices 0 and 1; the private overload interpolates
        // inside these ranges.
        return buildQuad(ClientConfig.NORMAL_MODE.get(), ClientConfig.TEXTURE_MODE.get(), ClientConfig.RAND_MOD.get(), rand, DefaultVertexFormats.field_176600_a,
                quad, sprite, tintIdex, applyDiffuseLighting,
                quad.getVertex(0),  0,  0,
                quad.getVertex(1),  0, 16,
                quad.getVertex(2), 16, 16,
                quad.getVertex(3), 16,  0);
    }

    /**
     * Bakes the given quad, with a similar model data as the given data.
     */
    public static BakedQuad buildQuad(IQuad quad, Random rand, QuadData data) {
        // data must not be null, since its fields are read directly; QuadData.fromModel returns
        // null for a model with no quads.
        return buildQuad(ClientConfig.NORMAL_MODE.get(), ClientConfig.TEXTURE_MODE.get(), ClientConfig.RAND_MOD.get(), rand, DefaultVertexFormats.field_176600_a,
                quad, data.sprite, data.tintIdex, data.applyDiffuseLighting,
                quad.getVertex(0),  0,  0,
                quad.getVertex(1),  0, 16,
                quad.getVertex(2), 16, 16,
                quad.getVertex(3), 16,  0);
    }

    /**
     * Each vertex comes with its own corner UV pair, while the tint, sprite and diffuse flag apply
     * to the whole quad.
     */
    private static BakedQuad buildQuad(NormalMode normalMode, TextureMode textureMode, RandomizationMode randMod, Random rand, VertexFormat format, IQuad quad, TextureAtlasSprite sprite, int tint, boolean diffuse, IVertex vertex0, float u0, float v0, IVertex vertex1, float u1, float v1, IVertex vertex2, float u2, float v2, IVertex vertex3, float u3, float v3)
    {
        Direction face = quad.getSide();

        // Randomization
        if(randMod.shouldRandomizeMirror(face))
        {
          // nextInt(4) yields 0 to 3, so default only shares case 0's label: a quarter of the time
          // nothing changes, case 1 swaps v then u, case 2 swaps u only and case 3 swaps v only.
          switch(rand.nextInt(4))
          {
          default:
          case 0:
            break;
          case 1:
          {
            // Mirrors both directions: falls through to the u swap
            float oldv0 = v0; float oldv2 = v2;
            v0 = v1; v1 = oldv0;
            v2 = v3; v3 = oldv2;
          }
          case 2:
          {
            // With the default corners, u0, u1, u2, u3 of 0, 0, 16, 16 become 16, 16, 0, 0,
            // mirroring the texture along u.
            float oldu0 = u0; float oldu1 = u1;
            u0 = u3; u3 = oldu0;
            u1 = u2; u2 = oldu1;
          }
            break;
          case 3:
          {
            // Same v swap as case 1, but it ends with break, so u is kept.
            float ooldv0 = v0; float ooldv2 = v2;
            v0 = v1; v1 = ooldv0;
            v2 = v3; v3 = ooldv2;
          }
            break;
          }
        }

        // Each corner's UV is a lerp between two corner values by a factor from the texture mode,
        // clamped to 0..1; with default corners and a factor of 0.25, iu0 = 0 + (16 - 0) * 0.25 =
        // 4. Vertices 0 and 3 share the u range u0..u3 and vertices 1 and 2 share u1..u2, while
        // vertices 0 and 1 share v0..v1 and vertices 2 and 3 share v3..v2.
        float iu0 = u0 + (u3 - u0) * MathHelper.func_76131_a(textureMode.getU(vertex0, quad, 0), 0, 1);
        float iv0 = v0 + (v1 - v0) * MathHelper.func_76131_a(textureMode.getV(vertex0, quad, 0), 0, 1);
        float iu1 = u1 + (u2 - u1) * MathHelper.func_76131_a(textureMode.getU(vertex1, quad, 0), 0, 1);
        float iv1 = v0 + (v1 - v0) * MathHelper.func_76131_a(textureMode.getV(vertex1, quad, 1), 0, 1);
        float iu2 = u1 + (u2 - u1) * MathHelper.func_76131_a(textureMode.getU(vertex2, quad, 1), 0, 1);
        float iv2 = v3 + (v2 - v3) * MathHelper.func_76131_a(textureMode.getV(vertex2, quad, 1), 0, 1);
        float iu3 = u0 + (u3 - u0) * MathHelper.func_76131_a(textureMode.getU(vertex3, quad, 1), 0, 1);
        float iv3 = v3 + (v2 - v3) * MathHelper.func_76131_a(textureMode.getV(vertex3, quad, 0), 0, 1);

        UnpackedBakedQuad.Builder builder = new UnpackedBakedQuad.Builder(format);
        builder.setQuadTint(tint);
        builder.setQuadOrientation(face);
        builder.setTexture(sprite);
        // Diffuse shading is written into each vertex colour by putVertex instead, so the builder
        // flag stays false whatever diffuse is.
        builder.setApplyDiffuseLighting(false);

        // Choose the starting vertex so the quad is split along the more suitable diagonal
        if (edgeCenter(vertex0, vertex2, face) < edgeCenter(vertex1, vertex3, face)) {
            putVertex(builder, format, vertex1, normalMode.getNormal(quad, vertex1), diffuse, Vec3f.ONE, sprite.func_94214_a(iu1), sprite.func_94207_b(iv1));
            putVertex(builder, format, vertex2, normalMode.getNormal(quad, vertex2), diffuse, Vec3f.ONE, sprite.func_94214_a(iu2), sprite.func_94207_b(iv2));
            putVertex(builder, format, vertex3, normalMode.getNormal(quad, vertex3), diffuse, Vec3f.ONE, sprite.func_94214_a(iu3), sprite.func_94207_b(iv3));
            putVertex(builder, format, vertex0, normalMode.getNormal(quad, vertex0), diffuse, Vec3f.ONE, sprite.func_94214_a(iu0), sprite.func_94207_b(iv0));
        } else {
            putVertex(builder, format, vertex0, normalMode.getNormal(quad, vertex0), diffuse, Vec3f.ONE, sprite.func_94214_a(iu0), sprite.func_94207_b(iv0));
            putVertex(builder, format, vertex1, normalMode.getNormal(quad, vertex1), diffuse, Vec3f.ONE, sprite.func_94214_a(iu1), sprite.func_94207_b(iv1));
            putVertex(builder, format, vertex2, normalMode.getNormal(quad, vertex2), diffuse, Vec3f.ONE, sprite.func_94214_a(iu2), sprite.func_94207_b(iv2));
            putVertex(builder, format, vertex3, normalMode.getNormal(quad, vertex3), diffuse, Vec3f.ONE, sprite.func_94214_a(iu3), sprite.func_94207_b(iv3));
        }
        return builder.build();
    }
    /**
     * Adds the two vertices' coordinates on the face's axis, which is twice their midpoint, then
     * multiplies by a factor taken from the face. Both sides of the comparison in buildQuad are
     * doubled alike, so comparing sums orders them as midpoints would. Example: on an X face, x
     * values of 0.25 and 0.75 give 1.0 before scaling.
     */
    public static float edgeCenter(IVertex v0, IVertex v1, Direction dir)
    {
        switch(dir.func_176740_k())
        {
        case X:
            return (v0.getPosX() + v1.getPosX()) * dir.func_176743_c().func_179524_a();
        case Y:
            return (v0.getPosY() + v1.getPosY()) * dir.func_176743_c().func_179524_a();
        case Z:
            return (v0.getPosZ() + v1.getPosZ()) * dir.func_176743_c().func_179524_a();
        default:
            return 1;
        }
    }
    private static void putVertex(IVertexConsumer consumer, VertexFormat format, IVertex vertex, Vec3f normal, boolean diffuse, Vec3f color, float u, float v)
    {
        // Each element index of the format gets exactly one put call, with no data for elements
        // this switch does not handle.
        for(int e = 0; e < format.func_177345_h(); e++) {
            switch(format.func_177348_c(e).func_177375_c()) {
            case POSITION:
                consumer.put(e, vertex.getPosX(), vertex.getPosY(), vertex.getPosZ(), 1);
                break;
            case COLOR:
                // With diffuse on, the shade from the normal is floored at 0.5, so a shade of 0.3
                // becomes 0.5 and each channel is its colour component times 0.5; with diffuse off
                // the colour passes unchanged.
                float light = diffuse ? Math.max(0.5f, LightUtil.diffuseLight(normal.x, normal.y, normal.z)) : 1.0f;
                consumer.put(e, color.x * light, color.y * light, color.z * light, 1);
                break;
            case NORMAL:
                consumer.put(e, normal.x, normal.y, normal.z, 0);
                break;
            case UV:
                // Only the first UV set receives the texture coordinates; any other UV index falls
                // through to default.
                if(format.func_177348_c(e).func_177369_e() == 0) {
                    consumer.put(e, u, v, 0, 1);
                    break;
                }
            default:
                consumer.put(e);
                break;
            }
        }
    }

}
