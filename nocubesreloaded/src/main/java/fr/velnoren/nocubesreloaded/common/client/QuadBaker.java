/*
 * Turns a mesh Quad into four vertices passed to a QuadConsumer, each with a normal, a diffuse
 * light value, atlas texture coordinates and a lightmap value. The public buildQuad overloads
 * supply per-corner lightmaps, unit-square corner coordinates and the normal, texture and
 * randomization modes from the client config, then delegate to the private buildQuad. That method
 * picks normals and possibly a better-matching face, shades them, can mirror the corners at
 * random, maps them onto part of the sprite according to the texture mode, and emits the vertices
 * in an order chosen by comparing the two diagonals. The returned Direction is the face the quad
 * was treated as.
 */
package fr.velnoren.nocubesreloaded.common.client;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.config.ClientConfig;
import fr.velnoren.nocubesreloaded.common.mesh.Quad;
import fr.velnoren.nocubesreloaded.common.mesh.Vertex;
import fr.velnoren.nocubesreloaded.common.utils.Vec3f;
import fr.velnoren.nocubesreloaded.common.utils.NormalMode;
import fr.velnoren.nocubesreloaded.common.utils.RandomizationMode;
import fr.velnoren.nocubesreloaded.common.utils.TextureMode;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class QuadBaker
{    
    public static Direction[] MODEL_TEXTURE_FACE_ORDER = { Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN, null };
    
    /**
     * Receives the four vertices of a built quad, one call each, with its normal, its diffuse
     * light (0..255), its atlas u/v and its lightmap.
     */
    @FunctionalInterface
    public static interface QuadConsumer
    {
        /**
         * vertexIndex is the output slot 0..3, which can differ from the quad's own vertex index
         * because buildQuad may start emitting at vertex 1.
         */
        public void accept(int vertexIndex, Vertex vertex, Vec3f normal, int diffuseLight, float u, float v, int lightmapUV);
    }
    
    /**
     * Bundles per-quad render settings in final fields; the constructor stores each argument as
     * given.
     */
    public static class QuadData
    {
        public final int tintIndex;
        public final TextureAtlasSprite sprite;
        public final int lightEmission;
        public final boolean applyDiffuseLighting;
        public final boolean ambientOcclusion;
        public final ChunkSectionLayer renderType;
        
        public QuadData(int tintIndex, TextureAtlasSprite sprite, int lightEmission, boolean applyDiffuseLighting, boolean ambientOcclusion, ChunkSectionLayer renderType)
        {
            this.tintIndex = tintIndex;
            this.sprite = sprite;
            this.lightEmission = lightEmission;
            this.applyDiffuseLighting = applyDiffuseLighting;
            this.ambientOcclusion = ambientOcclusion;
            this.renderType = renderType;
        }
    }
    
    /**
     * Gives all four corners the same lightmap value and returns the face chosen by the full
     * buildQuad.
     */
    public static Direction buildQuad(QuadConsumer consumer, Quad quad, RandomSource rand, TextureAtlasSprite sprite, boolean diffuse, int lightmapUV)
    {
        // TODO: Make this more customizable
        return buildQuad(
                consumer,
                quad,
                rand,
                sprite,
                diffuse,
                lightmapUV, lightmapUV, lightmapUV, lightmapUV);
    }
    
    /**
     * Vertices 0..3 get the unit-square corners (0,0), (0,1), (1,1), (1,0), so vertices 0 and 1
     * share u and vertices 0 and 3 share v before any mirroring; the modes are read from the
     * config on every call.
     */
    public static Direction buildQuad(QuadConsumer consumer, Quad quad, RandomSource rand, TextureAtlasSprite sprite, boolean diffuse, int lightmapUV0, int lightmapUV1, int lightmapUV2, int lightmapUV3)
    {
        ClientConfig config = NCR.platform().clientConfig();
        // TODO: Make this more customizable
        return buildQuad(
                config.normalMode(),
                config.textureMode(),
                config.randomMode(),
                consumer,
                rand,
                quad,
                sprite,
                diffuse,
                quad.getVertex(0), 0.0f, 0.0f, lightmapUV0,
                quad.getVertex(1), 0.0f, 1.0f, lightmapUV1,
                quad.getVertex(2), 1.0f, 1.0f, lightmapUV2,
                quad.getVertex(3), 1.0f, 0.0f, lightmapUV3);
    }
    
    private static Direction buildQuad(
            NormalMode normalMode,
            TextureMode textureMode,
            RandomizationMode randMode,
            QuadConsumer consumer,
            RandomSource rand,
            Quad quad,
            TextureAtlasSprite sprite,
            boolean diffuse,
            Vertex vertex0, float u0, float v0, int lightmapUV0,
            Vertex vertex1, float u1, float v1, int lightmapUV1,
            Vertex vertex2, float u2, float v2, int lightmapUV2,
            Vertex vertex3, float u3, float v3, int lightmapUV3)
    {
        Vec3f n0, n1, n2, n3;
        // Only the FROM_VERTEX branch can replace this, so in every other mode the returned face
        // is the quad's side.
        Direction face = quad.getSide();
        
        switch (normalMode)
        {
        case FROM_VERTEX:
        {
            n0 = vertex0.getNormal();
            n1 = vertex1.getNormal();
            n2 = vertex2.getNormal();
            n3 = vertex3.getNormal();
            
            // Only the NaN normals fall back to the whole-quad normal, and the face is not
            // re-chosen in this case.
            if (n0.isNan() || n1.isNan() || n2.isNan() || n3.isNan())
            {
                Vec3f quadNormal = NormalMode.getQuadNormal(quad);

                if (n0.isNan())
                {
                    n0 = quadNormal;
                }
                if (n1.isNan())
                {
                    n1 = quadNormal;
                }
                if (n2.isNan())
                {
                    n2 = quadNormal;
                }
                if (n3.isNan())
                {
                    n3 = quadNormal;
                }
            }
            
            else
            {
                // The AND keeps only directions that dominate all four normals; for example four
                // normals leaning mostly up each set 0b000010, so the result is UP.
                int dirFlags = getDirectionFlags(n0) & getDirectionFlags(n1) & getDirectionFlags(n2) & getDirectionFlags(n3);
                face = getBestDirectionFromFlags(dirFlags, face);
            }
            break;
        }
        case FROM_QUAD:
        {
            n0 = n1 = n2 = n3 = NormalMode.getQuadNormal(quad);
            break;
        }
        default:
        {
            // Any other normal mode uses the face's axis normal for all four vertices, and these
            // normals skip correctNormal below.
            n0 = n1 = n2 = n3 = NormalMode.getDirectionNormal(face);
            break;
        }
        }
        
        int dl0 = 0xFF;
        int dl1 = 0xFF;
        int dl2 = 0xFF;
        int dl3 = 0xFF;
        
        // Shading is computed from the normals before correctNormal is applied, so moving this
        // after the correction would change the light values; without diffuse every vertex stays
        // at full 255.
        if (diffuse)
        {
            dl0 = computeDiffuseLight(n0);
            dl1 = computeDiffuseLight(n1);
            dl2 = computeDiffuseLight(n2);
            dl3 = computeDiffuseLight(n3);
        }
        
        switch (normalMode)
        {
        case FROM_VERTEX:
        case FROM_QUAD:
        {
            n0 = NormalMode.correctNormal(n0, face);
            n1 = NormalMode.correctNormal(n1, face);
            n2 = NormalMode.correctNormal(n2, face);
            n3 = NormalMode.correctNormal(n3, face);
            break;
        }
        default:
        }
        
        if (randMode.shouldRandomizeMirror(face))
        {
            // Two random bits: bit 0 swaps u between the 0/1 and 3/2 sides, bit 1 swaps v between
            // the 0/3 and 1/2 sides. With the default corners bit 0 turns u0=0,u3=1 into
            // u0=1,u3=0, a horizontal flip; rand is drawn only when the mode asks for mirroring.
            int mirrorBits = rand.nextInt(4);
            if ((mirrorBits & 0b01) > 0)
            {
                float oldu0 = u0, oldu1 = u1;
                u0 = u3;
                u3 = oldu0;
                u1 = u2;
                u2 = oldu1;
            }
            
            if ((mirrorBits & 0b10) > 0)
            {
                float oldv0 = v0, oldv2 = v2;
                v0 = v1;
                v1 = oldv0;
                v2 = v3;
                v3 = oldv2;
            }
        }
        
        
        // These are fractions along the corner coordinates, used as lerp factors below; the
        // defaults reproduce the four corners, which is what FULL_TEXTURE keeps.
        float tu0 = 0.0f, tv0 = 0.0f; // Normal order
        float tu1 = 0.0f, tv1 = 1.0f;
        float tu2 = 1.0f, tv2 = 1.0f;
        float tu3 = 1.0f, tv3 = 0.0f;
        
        if (textureMode != TextureMode.FULL_TEXTURE)
        {
            // The bounds start outside 0..1 so any face coordinate inside that range replaces
            // them; their centre drives both modes below.
            float minU = 2.0f, maxU = -1.0f, minV = 2.0f, maxV = -1.0f;
            for (Vertex vertex : quad)
            {
                float u = vertex.getFaceCoordinateU(face);
                float v = vertex.getFaceCoordinateV(face);
                if (u < minU) minU = u;
                if (u > maxU) maxU = u;
                if (v < minV) minV = v;
                if (v > maxV) maxV = v;
            }
            
            float centerU = (minU + maxU) / 2.0f;
            float centerV = (minV + maxV) / 2.0f;
            
            switch (textureMode)
            {
            default:
            case FULL_TEXTURE:
                break;
            case INTERPOLATE:
            {
                // Shifts the face coordinates so the bounding-box centre lands at 0.5 while
                // keeping the shape; u from 0.2 to 0.6 has centre 0.4, dU is 0.1, and u maps to
                // 0.3..0.7.
                float dU = 0.5f - centerU;
                float dV = 0.5f - centerV;
                
                tu0 =  dU + vertex0.getFaceCoordinateU(face);
                tv0 =  dV + vertex0.getFaceCoordinateV(face);
                tu1 =  dU + vertex1.getFaceCoordinateU(face);
                tv1 =  dV + vertex1.getFaceCoordinateV(face);
                tu2 =  dU + vertex2.getFaceCoordinateU(face);
                tv2 =  dV + vertex2.getFaceCoordinateV(face);
                tu3 =  dU + vertex3.getFaceCoordinateU(face);
                tv3 =  dV + vertex3.getFaceCoordinateV(face);
                
                break;
            }
            case CLOSEST_RECTANGLE:
            {
                // TODO: Make this customisable
                int textureSize = 16;
                
                // Left and right average the u of the 0/1 and 2/3 sides, bottom and top average
                // the v of the 1/2 and 0/3 sides, giving an axis-aligned size for the snapped
                // rectangle.
                float left = (vertex0.getFaceCoordinateU(face) + vertex1.getFaceCoordinateU(face)) / 2;
                float right = (vertex2.getFaceCoordinateU(face) + vertex3.getFaceCoordinateU(face)) / 2;
                
                float bottom = (vertex1.getFaceCoordinateV(face) + vertex2.getFaceCoordinateV(face)) / 2;
                float top = (vertex0.getFaceCoordinateV(face) + vertex3.getFaceCoordinateV(face)) / 2;
                
                // Sizes are rounded to whole texels of a 16-texel grid and kept between 1 and 16;
                // left 0.1 and right 0.7 give 9.6, so width 10.
                int width = Mth.clamp(Math.round(Mth.abs(left - right) * textureSize), 1, textureSize);
                int height = Mth.clamp(Math.round(Mth.abs(bottom - top) * textureSize), 1, textureSize);
                
                // The start centres the rectangle on the bounding box; centreU 0.4 and width 10
                // give round(6.4 - 5) = 1, so u spans 1/16 to 11/16.
                int startU = Math.round(centerU * textureSize - width * 0.5f);
                int startV = Math.round(centerV * textureSize - height * 0.5f);
                
                tu0 = (float) startU / textureSize;
                tv0 = (float) startV / textureSize;
                tu1 = (float) startU / textureSize;
                tv1 = (float) (startV + height) / textureSize;
                tu2 = (float) (startU + width) / textureSize;
                tv2 = (float) (startV + height) / textureSize;
                tu3 = (float) (startU + width) / textureSize;
                tv3 = (float) startV / textureSize;
                break;
            }
            }
        }
        
        // clampedLerp clamps the factor to 0..1, so INTERPOLATE offsets outside the square stick
        // to the edge; u is lerped across the 0/3 or 1/2 pair and v across the 0/1 or 3/2 pair, so
        // a mirror swap reverses the mapping.
        float iu0 = Mth.clampedLerp(u0, u3, tu0);
        float iv0 = Mth.clampedLerp(v0, v1, tv0);
        float iu1 = Mth.clampedLerp(u1, u2, tu1);
        float iv1 = Mth.clampedLerp(v0, v1, tv1);
        float iu2 = Mth.clampedLerp(u1, u2, tu2);
        float iv2 = Mth.clampedLerp(v3, v2, tv2);
        float iu3 = Mth.clampedLerp(u0, u3, tu3);
        float iv3 = Mth.clampedLerp(v3, v2, tv3);

        
        // When the 0–2 diagonal spans less along the face axis than 1–3, emission starts at vertex
        // 1, so the original 1 and 3 land in output slots 0 and 2; each vertex keeps its own
        // normal, light and coordinates.
        if (edgeDist(vertex0, vertex2, face) < edgeDist(vertex1, vertex3, face)) {
            consumer.accept(0, vertex1, n1, dl1, sprite.getU(iu1), sprite.getV(iv1), lightmapUV1);
            consumer.accept(1, vertex2, n2, dl2, sprite.getU(iu2), sprite.getV(iv2), lightmapUV2);
            consumer.accept(2, vertex3, n3, dl3, sprite.getU(iu3), sprite.getV(iv3), lightmapUV3);
            consumer.accept(3, vertex0, n0, dl0, sprite.getU(iu0), sprite.getV(iv0), lightmapUV0);
        }
        else
        {
            consumer.accept(0, vertex0, n0, dl0, sprite.getU(iu0), sprite.getV(iv0), lightmapUV0);
            consumer.accept(1, vertex1, n1, dl1, sprite.getU(iu1), sprite.getV(iv1), lightmapUV1);
            consumer.accept(2, vertex2, n2, dl2, sprite.getU(iu2), sprite.getV(iv2), lightmapUV2);
            consumer.accept(3, vertex3, n3, dl3, sprite.getU(iu3), sprite.getV(iv3), lightmapUV3);
        }
        return face;
    }
    
    /**
     * Flags every axis whose absolute component is within 0.01 of the largest, with a sign bit
     * laid out as 1 << Direction.get3DDataValue(); (0.7, 0.7, 0.1) sets both EAST and UP,
     * 0b100010, and a zero vector sets all three positive bits.
     */
    private static int getDirectionFlags(Vec3f normal){
        float maxAxis = Math.max(Math.max(Mth.abs(normal.x), Mth.abs(normal.y)), Mth.abs(normal.z));
        float threshold = maxAxis - 0.01f;
        int flags = 0;

        if (Math.abs(normal.x) > threshold) {
            flags |= normal.x < 0 ? 0b010000 : 0b100000;
        }

        if (Math.abs(normal.y) > threshold) {
            flags |= normal.y < 0 ? 0b000001 : 0b000010;
        }

        if (Math.abs(normal.z) > threshold) {
            flags |= normal.z < 0 ? 0b000100 : 0b001000;
        }

        return flags;
    }
    
    /**
     * Without the default's bit set, the lowest set bit wins, so DOWN is preferred over UP, NORTH,
     * SOUTH, WEST and EAST in that order.
     */
    private static Direction getBestDirectionFromFlags(int directionFlags, Direction defaultDirection) {
        if (directionFlags == 0) return defaultDirection; // Vertex normals oppose each other

        if ((directionFlags & (1 << defaultDirection.get3DDataValue())) > 0) return defaultDirection; // Quad normal is valid

        return Direction.from3DDataValue(Integer.numberOfTrailingZeros(directionFlags)); // Return the first direction bit in the flags
    }
    
    /**
     * The shade is floored at 0.5 and scaled to 0..255 with truncation: straight up gives 255,
     * straight down 0.5 gives 127, and an x-axis normal gives 153.
     */
    public static int computeDiffuseLight(Vec3f normal)
    {
        return (int) (Math.max(0.5f, calculateShade(normal.x, normal.y, normal.z)) * 255);
    }
    
    /**
     * The directional shade of a normal, as NeoForge's QuadLighter.calculateShade computes it
     * without constant ambient light.
     */
    private static float calculateShade(float normalX, float normalY, float normalZ)
    {
        // yFactor runs from 0.5 for a downward normal to 1 for an upward one, so the y weight
        // grows with upward tilt.
        float yFactor = (3.0F + normalY) / 4.0F;
        return Math.min(normalX * normalX * 0.6F + normalY * normalY * yFactor + normalZ * normalZ * 0.8F, 1.0F);
    }
    
    /**
     * Measures only the separation along the axis of dir, ignoring the other two coordinates.
     */
    public static float edgeDist(Vertex v0, Vertex v1, Direction dir)
    {
        return switch (dir.getAxis())
        {
        case X:
            yield Math.abs(v0.getPosX() - v1.getPosX());
        case Y:
            yield Math.abs(v0.getPosY() - v1.getPosY());
        case Z:
            yield Math.abs(v0.getPosZ() - v1.getPosZ());
        default:
            yield 0f;
        };
    }
}
