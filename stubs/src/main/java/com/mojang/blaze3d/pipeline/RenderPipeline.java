// Stand-in for Minecraft 1.21.10's com.mojang.blaze3d.pipeline.RenderPipeline: only the members this mod and the stand-ins use.
// Nothing is compiled for a GPU; the pipeline only holds its settings.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The shaders and fixed-function settings a render type draws with.
 */
public class RenderPipeline {
    private final ResourceLocation location;

    private RenderPipeline(ResourceLocation location) {
        this.location = location;
    }

    /** A builder that starts from the settings of the snippets, later ones winning. */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.apply(snippet);
        }
        return builder;
    }

    public ResourceLocation getLocation() {
        return this.location;
    }

    /**
     * Settings shared by several pipelines; the ones left out are empty.
     */
    public record Snippet(Optional<ResourceLocation> vertexShader, Optional<ResourceLocation> fragmentShader, Optional<List<String>> samplers,
                          Optional<DepthTestFunction> depthTestFunction, Optional<Boolean> writeDepth,
                          Optional<VertexFormat> vertexFormat, Optional<VertexFormat.Mode> vertexFormatMode) {
    }

    public static class Builder {
        @Nullable
        private ResourceLocation location;
        @Nullable
        private ResourceLocation vertexShader;
        @Nullable
        private ResourceLocation fragmentShader;
        @Nullable
        private List<String> samplers;
        @Nullable
        private DepthTestFunction depthTestFunction;
        @Nullable
        private Boolean writeDepth;
        @Nullable
        private VertexFormat vertexFormat;
        @Nullable
        private VertexFormat.Mode vertexFormatMode;

        private Builder() {
        }

        private void apply(Snippet snippet) {
            snippet.vertexShader().ifPresent(value -> this.vertexShader = value);
            snippet.fragmentShader().ifPresent(value -> this.fragmentShader = value);
            snippet.samplers().ifPresent(value -> this.samplers = new ArrayList<>(value));
            snippet.depthTestFunction().ifPresent(value -> this.depthTestFunction = value);
            snippet.writeDepth().ifPresent(value -> this.writeDepth = value);
            snippet.vertexFormat().ifPresent(value -> this.vertexFormat = value);
            snippet.vertexFormatMode().ifPresent(value -> this.vertexFormatMode = value);
        }

        public Builder withLocation(ResourceLocation location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(ResourceLocation vertexShader) {
            this.vertexShader = vertexShader;
            return this;
        }

        public Builder withFragmentShader(ResourceLocation fragmentShader) {
            this.fragmentShader = fragmentShader;
            return this;
        }

        public Builder withSampler(String sampler) {
            if (this.samplers == null) {
                this.samplers = new ArrayList<>();
            }
            this.samplers.add(sampler);
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction depthTestFunction) {
            this.depthTestFunction = depthTestFunction;
            return this;
        }

        public Builder withDepthWrite(boolean writeDepth) {
            this.writeDepth = writeDepth;
            return this;
        }

        public Builder withVertexFormat(VertexFormat vertexFormat, VertexFormat.Mode vertexFormatMode) {
            this.vertexFormat = vertexFormat;
            this.vertexFormatMode = vertexFormatMode;
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(Optional.ofNullable(this.vertexShader), Optional.ofNullable(this.fragmentShader),
                    Optional.ofNullable(this.samplers).map(List::copyOf), Optional.ofNullable(this.depthTestFunction),
                    Optional.ofNullable(this.writeDepth), Optional.ofNullable(this.vertexFormat), Optional.ofNullable(this.vertexFormatMode));
        }

        /** Fails without a location, shaders or vertex format. */
        public RenderPipeline build() {
            if (this.location == null) {
                throw new IllegalStateException("Missing location");
            }
            if (this.vertexShader == null || this.fragmentShader == null) {
                throw new IllegalStateException("Missing shader in pipeline " + this.location);
            }
            if (this.vertexFormat == null || this.vertexFormatMode == null) {
                throw new IllegalStateException("Missing vertex format in pipeline " + this.location);
            }
            // Only the location reaches the built pipeline in this stub; the shaders, samplers,
            // depth settings and vertex format are checked and then dropped, whereas Minecraft's
            // RenderPipeline keeps them and exposes them through getters.
            return new RenderPipeline(this.location);
        }
    }
}
