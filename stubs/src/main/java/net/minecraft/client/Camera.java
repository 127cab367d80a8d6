// Stand-in for Minecraft 1.21.10's net.minecraft.client.Camera: the mod only names it in hook
// signatures, so it has no members.
package net.minecraft.client;

public class Camera {
}
