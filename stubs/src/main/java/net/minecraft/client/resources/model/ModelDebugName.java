// Stand-in for Minecraft 1.21.10's net.minecraft.client.resources.model.ModelDebugName: only the members this mod calls.
package net.minecraft.client.resources.model;

/**
 * Names the model that asks for something, for error messages.
 */
@FunctionalInterface
public interface ModelDebugName {
    String debugName();
}
