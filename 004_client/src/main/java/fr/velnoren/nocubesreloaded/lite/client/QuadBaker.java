/*
 * Turns mesher Quad objects into BakedQuads for the block renderer. The static buildQuad overloads
 * fix the corner texture coordinates and read the normal, texture and randomisation modes from
 * LiteConfig. They all feed one private builder, which may mirror the texture, blends the corner
 * coordinates per vertex, and passes four vertices through Forge's QuadBakingVertexConsumer into a
 * QuadOutput that holds the single result. An instance works as a reusable Consumer<Quad>: init
 * stores the output and the texture settings, then each accepted Quad is baked with lightmap 0 and
 * passed on.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import com.google.common.base.Preconditions;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.velnoren.nocubesreloaded.base.mesh.Quad;
import fr.velnoren.nocubesreloaded.base.mesh.Vertex;
import fr.velnoren.nocubesreloaded.base.utils.Vec3f;
import fr.velnoren.nocubesreloaded.lite.LiteConfig;
import fr.velnoren.nocubesreloaded.lite.utils.NormalMode;
import fr.velnoren.nocubesreloaded.lite.utils.RandomizationMode;
import fr.velnoren.nocubesreloaded.lite.utils.TextureMode;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.lighting.QuadLighter;
import net.minecraftforge.client.model.pipeline.QuadBakingVertexConsumer;

public class QuadBaker implements Consumer<Quad>
{
    /**
     * Probe order used to find a representative quad of a model: UP first, and last the null side,
     * which selects quads without a cull face.
     */
    public static Direction MODEL_TEXTURE_FACE_ORDER[] = new Direction[] { Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN, null };
    
    /**
     * Set by init; accept reads these fields, so init must run first, and calling it again sends
     * later quads to the new settings.
     */
    private Consumer<BakedQuad> output;
    private RandomSource rand;
    private TextureAtlasSprite sprite;
    private int tintIndex;
    private boolean applyDiffuseLighting;
    
    public void init(Consumer<BakedQuad> output, RandomSource rand, TextureAtlasSprite sprite, int tintIndex, boolean applyDiffuseLighting)
    {
        this.output = output;
        this.rand = rand;
        this.sprite = sprite;
        this.tintIndex = tintIndex;
        this.applyDiffuseLighting = applyDiffuseLighting;
    }
    
    public void init(Consumer<BakedQuad> output, RandomSource rand, QuadData data)
    {
        this.init(output, rand, data.sprite, data.tintIndex, data.applyDiffuseLighting);
    }
    
    @Override
    public void accept(Quad quad)
    {
        // Uses one lightmap value, 0, for all four vertices.
        this.output.accept(buildQuad(quad, this.rand, this.sprite, this.tintIndex, this.applyDiffuseLighting, 0));
    }
    
    public static class QuadData
    {
        public final int tintIndex;
        public final TextureAtlasSprite sprite;
        public final boolean applyDiffuseLighting;
        
        public QuadData(int tintIndex, TextureAtlasSprite sprite, boolean applyDiffuseLighting)
        {
            this.tintIndex = tintIndex;
            this.sprite = sprite;
            this.applyDiffuseLighting = applyDiffuseLighting;
        }
        
        /**
         * Copies the tint index, sprite and diffuse flag of an existing baked quad.
         */
        public QuadData(BakedQuad quad)
        {
            this.tintIndex = quad.m_111305_();
            this.sprite = quad.m_173410_();
            this.applyDiffuseLighting = quad.m_111307_(); 
        }
        
        /**
         * Returns the data of the first quad found in MODEL_TEXTURE_FACE_ORDER, or null when every
         * face is empty. The query uses a null state, empty model data, a null render type and a
         * random source seeded with 0, so the result repeats for the same model.
         */
        public static QuadData fromModel(BakedModel model)
        {
            QuadData data = null;
            for (Direction facing : QuadBaker.MODEL_TEXTURE_FACE_ORDER)
            {
                List<BakedQuad> faceQuads = model.getQuads(null, facing, RandomSource.m_216335_(0L), ModelData.EMPTY, null);
                if (!faceQuads.isEmpty())
                {
                    data = new QuadData(faceQuads.get(0));
                    break;
                }
            }
            return data;
        }
    }
    
    public static BakedQuad buildQuad(Quad quad, RandomSource rand, TextureAtlasSprite sprite, int tintIndex, boolean applyDiffuseLighting, int lightmapUV)
    {
        // Same light value for all four corners.
        return buildQuad(quad, rand, sprite, tintIndex, applyDiffuseLighting, lightmapUV, lightmapUV, lightmapUV, lightmapUV);
    }
    
    public static BakedQuad buildQuad(Quad quad, RandomSource rand, TextureAtlasSprite sprite, int tintIndex, boolean applyDiffuseLighting, int lightmapUV0, int lightmapUV1, int lightmapUV2, int lightmapUV3)
    {
        // Vertices 0 to 3 get the corner coordinates (0,0), (0,16), (16,16) and (16,0), which the
        // private builder may mirror and then blends.
        return buildQuad(
                LiteConfig.NORMAL_MODE.get(),
                LiteConfig.TEXTURE_MODE.get(),
                LiteConfig.RAND_MOD.get(),
                rand,
                quad,
                sprite,
                tintIndex,
                applyDiffuseLighting,
                quad.getVertex(0), 0, 0, lightmapUV0,
                quad.getVertex(1), 0, 16, lightmapUV1,
                quad.getVertex(2), 16, 16, lightmapUV2,
                quad.getVertex(3), 16, 0, lightmapUV3);
        
    }
    
    public static BakedQuad buildQuad(Quad quad, RandomSource rand, QuadData data, int lightmapUV)
    {
        // Same as above, but the texture settings come from QuadData and one lightmap value serves
        // every vertex.
        return buildQuad(
                LiteConfig.NORMAL_MODE.get(),
                LiteConfig.TEXTURE_MODE.get(),
                LiteConfig.RAND_MOD.get(),
                rand,
                quad,
                data.sprite,
                data.tintIndex,
                data.applyDiffuseLighting,
                quad.getVertex(0), 0, 0, lightmapUV,
                quad.getVertex(1), 0, 16, lightmapUV,
                quad.getVertex(2), 16, 16, lightmapUV,
                quad.getVertex(3), 16, 0, lightmapUV);
        
    }
    
    private static BakedQuad buildQuad(
            NormalMode normalMode,
            TextureMode textureMode,
            RandomizationMode randMode,
            RandomSource rand,
            Quad quad,
            TextureAtlasSprite sprite,
            int tint,
            boolean diffuse,
            Vertex vertex0, float u0, float v0, int lightmapUV0,
            Vertex vertex1, float u1, float v1, int lightmapUV1,
            Vertex vertex2, float u2, float v2, int lightmapUV2,
            Vertex vertex3, float u3, float v3, int lightmapUV3)
    {
        Direction face = quad.getSide();
        
        // Mirroring picks one of four cases from rand. Case 0 leaves the corners alone. Case 1
        // swaps v between vertices 0 and 1 and between 2 and 3, then falls through into the u swap
        // of case 2. Case 2 swaps u between vertices 0 and 3 and between 1 and 2. Case 3 swaps v
        // only. Case 1 traced: v0..v3 = 0,16,16,0 become 16,0,0,16, and u0..u3 = 0,0,16,16 become
        // 16,16,0,0.
        if (randMode.shouldRandomizeMirror(face))
        {
            switch (rand.m_188503_(4))
            {
                case 1:
                    {
                        float oldv0 = v0;
                        float oldv2 = v2;
                        v0 = v1;
                        v1 = oldv0;
                        v2 = v3;
                        v3 = oldv2;
                    }
                case 2:
                    {
                        float oldu0 = u0;
                        float oldu1 = u1;
                        u0 = u3;
                        u3 = oldu0;
                        u1 = u2;
                        u2 = oldu1;
                    }
                    break;
                case 3:
                    {
                        float ooldv0 = v0;
                        float ooldv2 = v2;
                        v0 = v1;
                        v1 = ooldv0;
                        v2 = v3;
                        v3 = ooldv2;
                    }
            }
        }
        
        // Each vertex blends between two corner values by a factor from textureMode, passed
        // through Mth.m_14036_ with bounds 0 and 1. With the default corners, a U factor of 0.25
        // for vertex 0 gives iu0 = 0 + (16 - 0) * 0.25 = 4. The V of vertices 2 and 3 blends from
        // v3 toward v2.
        float iu0 = u0 + (u3 - u0) * Mth.m_14036_(textureMode.getU(vertex0, quad, 0), 0, 1);
        float iv0 = v0 + (v1 - v0) * Mth.m_14036_(textureMode.getV(vertex0, quad, 0), 0, 1);
        float iu1 = u1 + (u2 - u1) * Mth.m_14036_(textureMode.getU(vertex1, quad, 0), 0, 1);
        float iv1 = v0 + (v1 - v0) * Mth.m_14036_(textureMode.getV(vertex1, quad, 1), 0, 1);
        float iu2 = u1 + (u2 - u1) * Mth.m_14036_(textureMode.getU(vertex2, quad, 1), 0, 1);
        float iv2 = v3 + (v2 - v3) * Mth.m_14036_(textureMode.getV(vertex2, quad, 1), 0, 1);
        float iu3 = u0 + (u3 - u0) * Mth.m_14036_(textureMode.getU(vertex3, quad, 1), 0, 1);
        float iv3 = v3 + (v2 - v3) * Mth.m_14036_(textureMode.getV(vertex3, quad, 0), 0, 1);
        
        // QuadBakingVertexConsumer hands a finished BakedQuad to output once four vertices are
        // written; QuadOutput keeps it and rejects a second one.
        QuadOutput output = new QuadOutput();
        QuadBakingVertexConsumer builder = new QuadBakingVertexConsumer(output);
        builder.setTintIndex(tint);
        builder.setDirection(face);
        builder.setSprite(sprite);
        // Built-in shading is turned off; putVertex darkens the vertex colour itself when diffuse
        // is set.
        builder.setShade(false);
        
        // Compares the two diagonals along the face's axis. When 0–2 is longer, emission starts at
        // vertex1, so the emitted order is 1, 2, 3, 0 and vertices 1 and 3 become the first and
        // third. Each vertex keeps its own coordinates and light either way.
        if (edgeDist(vertex0, vertex2, face) > edgeDist(vertex1, vertex3, face))
        {
            putVertex(builder, vertex1, normalMode.getNormal(quad, vertex1), diffuse, Vec3f.ONE, sprite.m_118367_(iu1), sprite.m_118393_(iv1), lightmapUV1);
            putVertex(builder, vertex2, normalMode.getNormal(quad, vertex2), diffuse, Vec3f.ONE, sprite.m_118367_(iu2), sprite.m_118393_(iv2), lightmapUV2);
            putVertex(builder, vertex3, normalMode.getNormal(quad, vertex3), diffuse, Vec3f.ONE, sprite.m_118367_(iu3), sprite.m_118393_(iv3), lightmapUV3);
            putVertex(builder, vertex0, normalMode.getNormal(quad, vertex0), diffuse, Vec3f.ONE, sprite.m_118367_(iu0), sprite.m_118393_(iv0), lightmapUV0);

        }
        else
        {
            putVertex(builder, vertex0, normalMode.getNormal(quad, vertex0), diffuse, Vec3f.ONE, sprite.m_118367_(iu0), sprite.m_118393_(iv0), lightmapUV0);
            putVertex(builder, vertex1, normalMode.getNormal(quad, vertex1), diffuse, Vec3f.ONE, sprite.m_118367_(iu1), sprite.m_118393_(iv1), lightmapUV1);
            putVertex(builder, vertex2, normalMode.getNormal(quad, vertex2), diffuse, Vec3f.ONE, sprite.m_118367_(iu2), sprite.m_118393_(iv2), lightmapUV2);
            putVertex(builder, vertex3, normalMode.getNormal(quad, vertex3), diffuse, Vec3f.ONE, sprite.m_118367_(iu3), sprite.m_118393_(iv3), lightmapUV3);
        }
        
        // Fails if the builder produced no quad from the four vertices.
        Preconditions.checkState(output.quad != null);
        return output.quad;
    }
    
    
    /**
     * Distance between two vertices along the axis of dir only; for x = 0.2 and x = 0.5 it is 0.3
     * when dir is EAST or WEST.
     */
    public static float edgeDist(Vertex v0, Vertex v1, Direction dir)
    {
        switch(dir.m_122434_())
        {
        case X: return Math.abs(v0.getPosX() - v1.getPosX());
        case Y: return Math.abs(v0.getPosY() - v1.getPosY());
        case Z: return Math.abs(v0.getPosZ() - v1.getPosZ());
        default: return 0;
        }
    }
    
    /**
     * Writes one vertex: its position, a colour with alpha 1, the normal, texture coordinates
     * already mapped into the sprite, and the lightmap, then the closing m_5752_ call.
     */
    private static void putVertex(VertexConsumer builder, Vertex vertex, Vec3f normal, boolean diffuse, Vec3f color, float u, float v, int lightmapUV)
    {
        builder.m_5483_(vertex.getPosX(), vertex.getPosY(), vertex.getPosZ());
        // With diffuse on, the shade that QuadLighter.calculateShade gives for the normal is
        // raised to at least 0.5 and scales the colour; with diffuse off, the colour stays at full
        // strength.
        float light = diffuse ? Math.max(0.5f, QuadLighter.calculateShade(normal.x,  normal.y, normal.z, false)) : 1f;
        builder.m_85950_(color.x * light, color.y * light, color.z * light, 1.0f);
        builder.m_5601_(normal.x, normal.y, normal.z);
        builder.m_7421_(u, v);
        builder.m_85969_(lightmapUV);
        builder.m_5752_();
    }
    
    /**
     * Single-slot sink: each buildQuad call creates a fresh instance, and it holds exactly one
     * result.
     */
    private static class QuadOutput implements Consumer<BakedQuad>
    {
        private BakedQuad quad = null;

        @Override
        public void accept(BakedQuad t)
        {
            Preconditions.checkState(this.quad == null);
            this.quad = t;
        }
    }
}
