// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.RenderStateShard: only the members this mod
// and the stand-ins use. No GL state is set; a shard is only its name.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

import net.minecraft.resources.ResourceLocation;

/**
 * One piece of the drawing state of a render type.
 */
public abstract class RenderStateShard {
    public static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering");
    public static final OutputStateShard ITEM_ENTITY_TARGET = new OutputStateShard("item_entity_target");
    public static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);

    protected final String name;

    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static class LineStateShard extends RenderStateShard {
        /** Empty: the window's default line width. */
        public LineStateShard(OptionalDouble width) {
            super("line_width[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]");
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name) {
            super(name);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name) {
            super(name);
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap[" + (lightmap ? "enabled" : "disabled") + "]");
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean mipmap) {
            super("texture[" + texture + (mipmap ? ", mipmap" : "") + "]");
        }
    }
}
