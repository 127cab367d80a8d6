// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.RenderType: only the members this mod and the
// stand-ins use. A render type only names what would be drawn; buffer sources record per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class RenderType extends RenderStateShard {
    private final RenderPipeline pipeline;
    private final CompositeState state;

    private RenderType(String name, RenderPipeline pipeline, CompositeState state) {
        super(name);
        this.pipeline = pipeline;
        this.state = state;
    }

    /**
     * The buffer size, the crumbling flag and the sort flag are ignored here, whereas vanilla's
     * render type keeps them and uses them when it buffers and draws.
     */
    public static RenderType create(String name, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, RenderPipeline pipeline, CompositeState state) {
        return new RenderType(name, pipeline, state);
    }

    /** The cracks of a block being broken, drawn with the given destroy stage texture. */
    public static RenderType crumbling(ResourceLocation texture) {
        return create("crumbling", 1536, false, true, RenderPipelines.CRUMBLING,
                CompositeState.builder().setTextureState(new TextureStateShard(texture, false)).createCompositeState(false));
    }

    @Override
    public String toString() {
        return "RenderType[" + this.name + ":" + this.state + ", " + this.pipeline.getLocation() + "]";
    }

    /**
     * The drawing state of a render type.
     */
    public static final class CompositeState {
        private final List<RenderStateShard> states;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = List.copyOf(states);
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState" + this.states + (this.outline ? "[outline]" : "");
        }

        public static class CompositeStateBuilder {
            @Nullable
            private TextureStateShard textureState;
            @Nullable
            private LightmapStateShard lightmapState;
            @Nullable
            private LayeringStateShard layeringState;
            @Nullable
            private OutputStateShard outputState;
            @Nullable
            private LineStateShard lineState;

            private CompositeStateBuilder() {
            }

            public CompositeStateBuilder setTextureState(TextureStateShard textureState) {
                this.textureState = textureState;
                return this;
            }

            public CompositeStateBuilder setLightmapState(LightmapStateShard lightmapState) {
                this.lightmapState = lightmapState;
                return this;
            }

            public CompositeStateBuilder setLayeringState(LayeringStateShard layeringState) {
                this.layeringState = layeringState;
                return this;
            }

            public CompositeStateBuilder setOutputState(OutputStateShard outputState) {
                this.outputState = outputState;
                return this;
            }

            public CompositeStateBuilder setLineState(LineStateShard lineState) {
                this.lineState = lineState;
                return this;
            }

            /** Only the shards that were set, in a fixed order. */
            public CompositeState createCompositeState(boolean outline) {
                // Vanilla's builder never leaves a shard out; it fills each unset slot with that
                // shard's default. A state printed here can therefore list fewer shards than
                // vanilla's would.
                List<RenderStateShard> states = new ArrayList<>();
                for (RenderStateShard shard : new RenderStateShard[]{this.textureState, this.lightmapState, this.layeringState, this.outputState, this.lineState}) {
                    if (shard != null) {
                        states.add(shard);
                    }
                }
                return new CompositeState(states, outline);
            }
        }
    }
}
