// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.MultiBufferSource: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out the vertex consumer to draw a render type with.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * Nothing reaches a GPU: each render type gets one {@link BufferBuilder} that records its
     * vertices, kept until the start reads them through {@link #buffers()}.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // No endBatch: vertices pile up, never drawn or cleared as in Minecraft.
            return this.buffers.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        /** Stand-in only: the recorded vertices per render type, in the order the types were first asked for. */
        public Map<RenderType, BufferBuilder> buffers() {
            return Collections.unmodifiableMap(this.buffers);
        }
    }
}
