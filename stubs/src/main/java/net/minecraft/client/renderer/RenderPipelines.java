// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.RenderPipelines (with Fabric's access
// widening of register): only the members this mod and the stand-ins use.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class RenderPipelines {
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();

    /** Vanilla's line shaders and format, for pipelines that draw lines. */
    public static final RenderPipeline.Snippet LINES_SNIPPET = RenderPipeline.builder()
            .withVertexShader(ResourceLocation.withDefaultNamespace("core/rendertype_lines"))
            .withFragmentShader(ResourceLocation.withDefaultNamespace("core/rendertype_lines"))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES)
            .buildSnippet();

    /** The block cracks. */
    public static final RenderPipeline CRUMBLING = register(RenderPipeline.builder()
            .withLocation(ResourceLocation.withDefaultNamespace("pipeline/crumbling"))
            .withVertexShader(ResourceLocation.withDefaultNamespace("core/rendertype_crumbling"))
            .withFragmentShader(ResourceLocation.withDefaultNamespace("core/rendertype_crumbling"))
            .withSampler("Sampler0")
            .withVertexFormat(DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS)
            .build());

    /** Adds a pipeline to those the game prepares (public through Fabric's access widener). */
    public static RenderPipeline register(RenderPipeline pipeline) {
        // A list, so a location registered twice appears twice; Minecraft keys pipelines by
        // location.
        PIPELINES.add(pipeline);
        return pipeline;
    }

    /** Every pipeline registered so far, in order. */
    public static List<RenderPipeline> getStaticPipelines() {
        return Collections.unmodifiableList(PIPELINES);
    }
}
