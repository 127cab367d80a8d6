// Stand-in for Minecraft 1.21.10's com.mojang.blaze3d.platform.DepthTestFunction: only the members this mod and the stand-ins use.
package com.mojang.blaze3d.platform;

/**
 * Which fragments pass the depth test, against what is already drawn.
 */
public enum DepthTestFunction {
    GREATER_DEPTH_TEST
}
