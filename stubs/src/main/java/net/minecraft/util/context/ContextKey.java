// Stand-in for Minecraft 1.21.10's net.minecraft.util.context.ContextKey: only the members this mod calls.
package net.minecraft.util.context;

import net.minecraft.resources.ResourceLocation;

/** A typed key; two keys are the same only if they are the same object. */
public class ContextKey<T> {
    /**
     * The name is dropped, unlike the game's key, which keeps it.
     */
    public ContextKey(ResourceLocation name) {
    }
}
