// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.texture.OverlayTexture: only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates u = 0, v = 10 (u | v << 16): no hurt tint, no white flash. */
    public static final int NO_OVERLAY = 10 << 16;
}
