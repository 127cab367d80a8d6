/*
 * Three texture modes as plain constants, with no fields or behaviour.
 */
package fr.velnoren.nocubesreloaded.common.utils;

public enum TextureMode {
    FULL_TEXTURE, 
    INTERPOLATE, 
    CLOSEST_RECTANGLE
}
