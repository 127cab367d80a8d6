// Stand-in for Minecraft 1.21.10's net.minecraft.client.resources.model.QuadCollection: only the members this mod calls.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * The quads of a model part, filed by the side they are culled with (null: never culled).
 */
public class QuadCollection {
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;

    private QuadCollection(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled) {
        this.unculled = List.copyOf(unculled);
        this.culled = new EnumMap<>(Direction.class);
        culled.forEach((side, quads) -> this.culled.put(side, List.copyOf(quads)));
    }

    public List<BakedQuad> getQuads(@Nullable Direction side) {
        if (side == null) {
            return this.unculled;
        }
        return this.culled.getOrDefault(side, List.of());
    }

    public static class Builder {
        private final List<BakedQuad> unculled = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

        public Builder addCulledFace(Direction side, BakedQuad quad) {
            this.culled.computeIfAbsent(side, s -> new ArrayList<>()).add(quad);
            return this;
        }

        public Builder addUnculledFace(BakedQuad quad) {
            this.unculled.add(quad);
            return this;
        }

        public QuadCollection build() {
            return new QuadCollection(this.unculled, this.culled);
        }
    }
}
