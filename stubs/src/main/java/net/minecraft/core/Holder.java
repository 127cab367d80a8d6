// Stand-in for Minecraft 1.21.10's net.minecraft.core.Holder: only the members this mod calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    /** A registered entry: its key (bound on registration) and the tags it belongs to. */
    class Reference<T> implements Holder<T> {
        private final T value;
        private ResourceKey<T> key;
        private Set<TagKey<T>> tags = Set.of();

        Reference(T value) {
            this.value = value;
        }

        void bindKey(ResourceKey<T> key) {
            this.key = key;
        }

        ResourceKey<T> boundKey() {
            return this.key;
        }

        /** The game binds tags from data packs; here the registering code binds them. */
        public void bindTags(Collection<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        public ResourceKey<T> key() {
            if (this.key == null) {
                throw new IllegalStateException(this.value + " is not registered");
            }
            return this.key;
        }

        @Override
        public T value() {
            return this.value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return this.tags.contains(tag);
        }
    }
}
