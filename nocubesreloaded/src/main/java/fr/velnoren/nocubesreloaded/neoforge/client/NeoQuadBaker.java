package fr.velnoren.nocubesreloaded.neoforge.client;

import fr.velnoren.nocubesreloaded.common.client.QuadBaker;
import fr.velnoren.nocubesreloaded.common.mesh.Vertex;
import fr.velnoren.nocubesreloaded.common.utils.Vec3f;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.IQuadTransformer;

/**
 * The NeoForge side of the QuadBaker: reads a template quad from a model, and packs the baked
 * vertices into BakedQuads.
 */
public class NeoQuadBaker {

    /**
     * Returns the appearance of the first quad found in QuadBaker.MODEL_TEXTURE_FACE_ORDER, or null
     * when the model has no quads on any face, so callers have to handle that case.
     */
    public static QuadBaker.QuadData quadDataFromModel(BlockState state, BlockStateModel model) {
        // A fixed seed makes the chosen quad the same on every call for models that pick parts at
        // random.
        List<BlockModelPart> parts = model.collectParts(RandomSource.create(0));

        for (Direction facing : QuadBaker.MODEL_TEXTURE_FACE_ORDER) {
            for (BlockModelPart part : parts) {
                List<BakedQuad> faceQuads = part.getQuads(facing);
                if (!faceQuads.isEmpty()) {
                    BakedQuad quad = faceQuads.getFirst();
                    // The argument order is tint, sprite, light emission, shade, ambient
                    // occlusion, render layer.
                    return new QuadBaker.QuadData(quad.tintIndex(), quad.sprite(), quad.lightEmission(),
                            quad.shade(), quad.hasAmbientOcclusion(), part.getRenderType(state));
                }
            }
        }

        return null;
    }

    /**
     * Collects the four vertices written by QuadBaker.buildQuad into the vertex data of one
     * BakedQuad. start() must be called before each quad and end() after it.
     */
    public static class QuadConsumer implements QuadBaker.QuadConsumer {

        /**
         * The array for the quad being built; it is null until the first start().
         */
        private int[] quadData;

        public void start() {
            // A new array per quad, since the finished BakedQuad keeps the one it is given.
            // Four vertices, each laid out with the NeoForge vertex stride.
            this.quadData = new int[IQuadTransformer.STRIDE * 4];
        }

        @Override
        public void accept(int vertexIndex, Vertex vertex, Vec3f normal, int diffuseLight, float u, float v, int lightmap) {
            // vertexIndex must be 0 to 3, since the array holds exactly four vertices.
            position(this.quadData, vertexIndex, vertex.getPosX(), vertex.getPosY(), vertex.getPosZ());
            // The diffuse light goes into all three colour channels as a grey, with full alpha.
            // For example, 204 becomes 0xFFCCCCCC.
            color(this.quadData, vertexIndex, diffuseLight, diffuseLight, diffuseLight, 0xFF);
            normal(this.quadData, vertexIndex, normal.x, normal.y, normal.z);
            uv(this.quadData, vertexIndex, u, v);
            uv2(this.quadData, vertexIndex, lightmap);
        }

        public BakedQuad end(Direction face, TextureAtlasSprite sprite, int tint, int lightEmission) {
            // Shade and ambient occlusion are both passed as false: the vertex colours already
            // carry the diffuse lighting, and the lightmap of each vertex is already baked.
            return new BakedQuad(this.quadData, tint, face, sprite, false, lightEmission, false);
        }
    }

    private static void position(int[] quadData, int vertexIndex, float x, float y, float z) {
        // Each vertex takes one stride of ints, and the element offset selects the field within
        // it.
        int offset = (vertexIndex * IQuadTransformer.STRIDE) + IQuadTransformer.POSITION;
        // Floats are stored as their raw bits, so reading them back with intBitsToFloat gives the
        // exact value.
        quadData[offset] = Float.floatToRawIntBits(x);
        quadData[offset + 1] = Float.floatToRawIntBits(y);
        quadData[offset + 2] = Float.floatToRawIntBits(z);
    }

    private static void normal(int[] quadData, int vertexIndex, float x, float y, float z) {
        int offset = (vertexIndex * IQuadTransformer.STRIDE) + IQuadTransformer.NORMAL;
        // Each component is packed as a signed byte scaled by 127, so 1.0 becomes 127 and -1.0
        // becomes 0x81. The fourth byte is left as 0.
        quadData[offset] = ((int) (x * 127) & 0xFF) |
                (((int) (y * 127) & 0xFF) << 8) |
                (((int) (z * 127) & 0xFF) << 16);
    }

    private static void color(int[] quadData, int vertexIndex, int r, int g, int b, int a) {
        int offset = (vertexIndex * IQuadTransformer.STRIDE) + IQuadTransformer.COLOR;
        // Red is in the lowest byte and alpha in the highest.
        quadData[offset] = (r & 0xFF) | ((g & 0xFF) << 8) | ((b & 0xFF) << 16) | ((a & 0xFF) << 24);
    }

    private static void uv(int[] quadData, int vertexIndex, float u, float v) {
        int offset = (vertexIndex * IQuadTransformer.STRIDE) + IQuadTransformer.UV0;
        quadData[offset] = Float.floatToRawIntBits(u);
        quadData[offset + 1] = Float.floatToRawIntBits(v);
    }

    private static void uv2(int[] quadData, int vertexIndex, int lightmapUV) {
        int offset = (vertexIndex * IQuadTransformer.STRIDE) + IQuadTransformer.UV2;
        // The lightmap value is already packed, so it is stored as it is.
        quadData[offset] = lightmapUV;
    }
}
