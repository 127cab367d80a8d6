// Stand-in for Minecraft 1.21.10's com.mojang.blaze3d.vertex.VertexFormat: only the members this mod and the stand-ins use.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The named attributes of a vertex, in order.
 */
public class VertexFormat {
    private final List<String> names;
    private final List<VertexFormatElement> elements;
    private final int vertexSize;

    private VertexFormat(List<String> names, List<VertexFormatElement> elements, int vertexSize) {
        this.names = List.copyOf(names);
        this.elements = List.copyOf(elements);
        this.vertexSize = vertexSize;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "VertexFormat" + this.names + " (" + this.vertexSize + " bytes)";
    }

    public enum Mode {
        LINES,
        QUADS
    }

    public static class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<VertexFormatElement> elements = new ArrayList<>();
        private int size;

        public Builder add(String name, VertexFormatElement element) {
            this.names.add(name);
            this.elements.add(element);
            this.size += element.byteSize();
            return this;
        }

        /** Unused bytes after the elements added so far. */
        public Builder padding(int bytes) {
            this.size += bytes;
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(this.names, this.elements, this.size);
        }
    }
}
