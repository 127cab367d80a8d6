// Stand-in for Minecraft 1.21.10's com.mojang.blaze3d.vertex.VertexFormat: only the members this mod and the stand-ins use.
package com.mojang.blaze3d.vertex;

/**
 * The named attributes of a vertex, in order.
 */
public class VertexFormat {
    private VertexFormat() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public enum Mode {
        LINES,
        QUADS
    }

    public static class Builder {
        /**
         * Ignored; the real builder keeps each element.
         */
        public Builder add(String name, VertexFormatElement element) {
            return this;
        }

        /** Unused bytes after the elements added so far. */
        public Builder padding(int bytes) {
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat();
        }
    }
}
