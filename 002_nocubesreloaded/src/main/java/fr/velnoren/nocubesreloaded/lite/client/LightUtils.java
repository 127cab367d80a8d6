/*
 * Computes packed lightmap values for mesh faces from a BlockContextCache, where offset (0, 0, 0)
 * addresses the block itself. Light values combine by taking the brighter block channel and the
 * brighter sky channel separately through lightMax. getSideLightValue uses the block and its
 * neighbour on one side. getVertexLightValue also samples the in-plane neighbours and the corner
 * nearest the vertex, but skips any cell whose opacity is 15.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import static net.minecraft.core.Direction.Axis.X;
import static net.minecraft.core.Direction.Axis.Y;
import static net.minecraft.core.Direction.Axis.Z;

import fr.velnoren.nocubesreloaded.base.mesh.Vertex;
import fr.velnoren.nocubesreloaded.base.utils.BlockContextCache;

import net.minecraft.core.Direction;

/**
 * Helpers to compute packed lightmap values
 */
public class LightUtils
{
    /**
     * Packed light keeps block light in bits 4-7 and sky light in bits 20-23; these masks pick out
     * each channel.
     */
    public static final int BLOCK_LIGHT_MASK = 0xF0;
    public static final int SKY_LIGHT_MASK   = 0xF00000;
    
    /**
     * Example: lightMax(0xA00050, 0x3000F0) takes block max(0x50, 0xF0) = 0xF0 and sky
     * max(0xA00000, 0x300000) = 0xA00000, giving 0xA000F0. Bits outside both masks are dropped.
     */
    public static int lightMax(final int lightmap1, final int lightmap2)
    {
        final int block = Math.max(lightmap1 & BLOCK_LIGHT_MASK, lightmap2 & BLOCK_LIGHT_MASK);
        final int sky   = Math.max(lightmap1 & SKY_LIGHT_MASK,   lightmap2 & SKY_LIGHT_MASK);
        return block | sky;
    }
    
    /**
     * Indexed by Axis.ordinal() in the order X, Y, Z; each row holds the two axes lying in the
     * plane of a face whose normal is on that axis.
     */
    private static final Direction.Axis[][] PERPENDICULAR_AXIS = new Direction.Axis[][] {
        { Y, Z },
        { X, Z },
        { X, Y },
    };

    /**
     * @return The calculated lightmap value for the vertex
     */
    public static int getVertexLightValue(final boolean useAmbientOcclusion, final BlockContextCache context, final Vertex v, final Direction side)
    {
        if (!useAmbientOcclusion) return 0;

        final int x = side.getStepX();
        final int y = side.getStepY();
        final int z = side.getStepZ();
        int lightmap = context.getPackedLight(0, 0, 0);
        
        // If block is covering the whole surface, we stop here
        if (context.getOpacity(x, y, z) == 15) {
            return lightmap;
        }
        
        lightmap = lightMax(lightmap, context.getPackedLight(x, y, z));
        boolean checkCorner = false;
        boolean checkCorner2 = false;
        int cdx = 0, cdy = 0, cdz = 0;
        // For each in-plane axis, the step is -1 or +1 toward the half of the block the vertex
        // sits in. Example: side UP with vertex (0.2, 1, 0.7) steps X by -1 and Z by +1. It
        // samples (-1, 1, 0) and (0, 1, 1) beside the face neighbour, then (-1, 0, 0) and (0, 0,
        // 1) beside the block, and later the corner (-1, 1, 1).
        for (final Direction.Axis axis : PERPENDICULAR_AXIS[side.getAxis().ordinal()]) {
            final int dx = axis == X ? v.getPosX() < 0.5f ? -1 : 1 : 0;
            final int dy = axis == Y ? v.getPosY() < 0.5f ? -1 : 1 : 0;
            final int dz = axis == Z ? v.getPosZ() < 0.5f ? -1 : 1 : 0;
            cdx += dx;
            cdy += dy;
            cdz += dz;
            if (context.getOpacity(x + dx, y + dy, z + dz) < 15) {
                lightmap = lightMax(lightmap, context.getPackedLight(x + dx, y + dy, z + dz));
                checkCorner = true;
                // The cell beside the block itself is sampled only when the cell beside the face
                // neighbour on that axis was not opaque.
                if (context.getOpacity(dx, dy, dz) < 15) {
                    lightmap = lightMax(lightmap, context.getPackedLight(dx, dy, dz));
                    checkCorner2 = true;
                }
            }
        }
        
        // The corner is reached only through at least one open side cell; cdx, cdy and cdz sum the
        // two in-plane steps into a diagonal offset.
        if (checkCorner) {
            if (context.getOpacity(x + cdx, y + cdy, z + cdz) < 15) {
                lightmap = lightMax(lightmap, context.getPackedLight(x + cdx, y + cdy, z + cdz));
                checkCorner2 = true;
            }
            
            // When the diagonal cell next to the block is open, that cell and both in-plane cells
            // beside the block are sampled, each only if it is not opaque.
            if (checkCorner2 && context.getOpacity(cdx, cdy, cdz) < 15) {
                lightmap = lightMax(lightmap, context.getPackedLight(cdx, cdy, cdz));
                for (final Direction.Axis axis : PERPENDICULAR_AXIS[side.getAxis().ordinal()]) {
                    final int dx = axis == X ? v.getPosX() < 0.5f ? -1 : 1 : 0;
                    final int dy = axis == Y ? v.getPosY() < 0.5f ? -1 : 1 : 0;
                    final int dz = axis == Z ? v.getPosZ() < 0.5f ? -1 : 1 : 0;
                    if (context.getOpacity(dx, dy, dz) < 15) {
                        lightmap = lightMax(lightmap, context.getPackedLight(dx, dy, dz));
                    }
                }
            }
        }
        
        return lightmap;
    }
    
    /**
     * @return The calculated lightmap value for the specified side 
     */
    public static int getSideLightValue(final boolean useAmbientOcclusion, final BlockContextCache context, final Direction side)
    {
        if (!useAmbientOcclusion) return 0;

        final int x = side.getStepX();
        final int y = side.getStepY();
        final int z = side.getStepZ();
        int lightmap = context.getPackedLight(0, 0, 0);
        
        // If the neighbour on that side is opaque, only use the block's own light
        if (context.getOpacity(x, y, z) == 15) {
            return lightmap;
        }
        
        lightmap = lightMax(lightmap, context.getPackedLight(x, y, z));
        
        return lightmap;
    }
    
}
