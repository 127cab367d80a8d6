// Stand-in for Minecraft 1.21.10's net.minecraft.client.resources.model.ModelBaker: only the members this mod calls.
package net.minecraft.client.resources.model;

/**
 * What a model bake offers the models being baked.
 */
public interface ModelBaker {
    SpriteGetter sprites();
}
