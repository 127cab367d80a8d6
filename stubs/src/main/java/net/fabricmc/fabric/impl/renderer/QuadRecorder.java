// Stand-in only (Fabric API's renderer implementation emits to the chunk mesh instead): a QuadEmitter
// that packs each emitted quad into a BakedQuad and hands it to a consumer.
package net.fabricmc.fabric.impl.renderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadTransform;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Records emitted quads as {@link BakedQuad}s (DefaultVertexFormat.BLOCK layout, 8 ints per
 * vertex). The direction of the baked quad is the nominal face; its sprite is null and its light
 * emission 0 (the uv already are atlas coordinates). While the consumer runs, {@link #cullFace()}
 * still answers for the quad being handed over.
 */
public class QuadRecorder implements QuadEmitter {
    /**
     * The tag given here is dropped and nothing can read it back, whereas Fabric's renderer keeps
     * the tag on the quad so that a transform can read it through tag().
     */
    private static final int VERTEX_STRIDE = 8;

    private final Consumer<BakedQuad> output;
    private final List<QuadTransform> transforms = new ArrayList<>();

    private final float[] positions = new float[12];
    private final int[] colors = new int[4];
    private final float[] uvs = new float[8];
    private final int[] lightmaps = new int[4];
    private final int[] normals = new int[4];
    @Nullable
    private Direction cullFace;
    @Nullable
    private Direction nominalFace;
    private int tintIndex;
    private boolean diffuseShade;
    private TriState ambientOcclusion;

    public QuadRecorder(Consumer<BakedQuad> output) {
        this.output = output;
        this.clear();
    }

    private void clear() {
        Arrays.fill(this.positions, 0.0F);
        Arrays.fill(this.colors, -1);
        Arrays.fill(this.uvs, 0.0F);
        Arrays.fill(this.lightmaps, 0);
        Arrays.fill(this.normals, 0);
        this.cullFace = null;
        this.nominalFace = null;
        this.tintIndex = -1;
        this.diffuseShade = true;
        this.ambientOcclusion = TriState.DEFAULT;
    }

    @Override
    public QuadRecorder pos(int vertexIndex, float x, float y, float z) {
        this.positions[vertexIndex * 3] = x;
        this.positions[vertexIndex * 3 + 1] = y;
        this.positions[vertexIndex * 3 + 2] = z;
        return this;
    }

    @Override
    public Vector3f copyPos(int vertexIndex, @Nullable Vector3f target) {
        if (target == null) {
            target = new Vector3f();
        }
        return target.set(this.positions[vertexIndex * 3], this.positions[vertexIndex * 3 + 1], this.positions[vertexIndex * 3 + 2]);
    }

    @Override
    public QuadRecorder color(int vertexIndex, int color) {
        this.colors[vertexIndex] = color;
        return this;
    }

    @Override
    public QuadRecorder normal(int vertexIndex, float x, float y, float z) {
        this.normals[vertexIndex] = packNormal(x) | packNormal(y) << 8 | packNormal(z) << 16;
        return this;
    }

    @Override
    public QuadRecorder uv(int vertexIndex, float u, float v) {
        this.uvs[vertexIndex * 2] = u;
        this.uvs[vertexIndex * 2 + 1] = v;
        return this;
    }

    @Override
    public QuadRecorder lightmap(int vertexIndex, int lightmap) {
        this.lightmaps[vertexIndex] = lightmap;
        return this;
    }

    /**
     * Only the cull face is set here, whereas Fabric's renderer also makes the same face the
     * nominal face. A quad that is given only a cull face therefore bakes here with a null
     * direction.
     */
    @Override
    public QuadRecorder cullFace(@Nullable Direction face) {
        this.cullFace = face;
        return this;
    }

    @Override
    @Nullable
    public Direction cullFace() {
        return this.cullFace;
    }

    @Override
    public QuadRecorder nominalFace(@Nullable Direction face) {
        this.nominalFace = face;
        return this;
    }

    @Override
    public QuadRecorder tintIndex(int tintIndex) {
        this.tintIndex = tintIndex;
        return this;
    }

    @Override
    public QuadRecorder diffuseShade(boolean shade) {
        this.diffuseShade = shade;
        return this;
    }

    @Override
    public QuadRecorder ambientOcclusion(TriState ao) {
        this.ambientOcclusion = ao;
        return this;
    }

    @Override
    public QuadRecorder tag(int tag) {
        return this;
    }

    @Override
    public void pushTransform(QuadTransform transform) {
        this.transforms.add(transform);
    }

    @Override
    public void popTransform() {
        this.transforms.removeLast();
    }

    @Override
    public QuadRecorder emit() {
        for (int i = this.transforms.size() - 1; i >= 0; i--) {
            if (!this.transforms.get(i).transform(this)) {
                this.clear();
                return this;
            }
        }
        this.output.accept(this.toBakedQuad());
        this.clear();
        return this;
    }

    private BakedQuad toBakedQuad() {
        int[] vertices = new int[4 * VERTEX_STRIDE];
        for (int i = 0; i < 4; i++) {
            int offset = i * VERTEX_STRIDE;
            vertices[offset] = Float.floatToRawIntBits(this.positions[i * 3]);
            vertices[offset + 1] = Float.floatToRawIntBits(this.positions[i * 3 + 1]);
            vertices[offset + 2] = Float.floatToRawIntBits(this.positions[i * 3 + 2]);
            vertices[offset + 3] = this.colors[i];
            vertices[offset + 4] = Float.floatToRawIntBits(this.uvs[i * 2]);
            vertices[offset + 5] = Float.floatToRawIntBits(this.uvs[i * 2 + 1]);
            vertices[offset + 6] = this.lightmaps[i];
            vertices[offset + 7] = this.normals[i];
        }
        return new BakedQuad(vertices, this.tintIndex, this.nominalFace, null, this.diffuseShade, 0,
                this.ambientOcclusion != TriState.FALSE);
    }

    private static int packNormal(float value) {
        return (int) (Math.clamp(value, -1.0F, 1.0F) * 127.0F) & 0xFF;
    }
}
