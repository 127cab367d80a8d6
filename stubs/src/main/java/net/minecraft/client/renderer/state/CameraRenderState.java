// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.state.CameraRenderState: only the members this mod calls.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    /** The camera's position in the level. */
    public Vec3 pos = new Vec3(0.0, 0.0, 0.0);
}
