// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.LightLayer.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
