// Stand-in for Minecraft 1.21.10's net.minecraft.world.phys.HitResult: only the members this mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK
    }
}
