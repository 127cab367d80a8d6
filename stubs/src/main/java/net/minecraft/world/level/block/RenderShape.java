// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.RenderShape: only the members this mod calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
