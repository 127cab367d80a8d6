/*
 * Defines three modes for choosing a normal, plus static helpers: a fixed unit-normal table per
 * direction, a quad's face normal that falls back to its side's unit normal when NaN, and a
 * correction that makes the side's axis component dominate.
 */
package fr.velnoren.nocubesreloaded.common.utils;

import fr.velnoren.nocubesreloaded.common.mesh.Quad;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

public enum NormalMode
{
	FROM_DIRECTION,
	FROM_QUAD,
	FROM_VERTEX;
	
	/**
	 * Indexed by Direction.get3DDataValue, so the order must stay down, up, north, south, west,
	 * east.
	 */
	private static final Vec3f[] NORMAL_MAP = new Vec3f[] {
			new Vec3f(Direction.DOWN.getUnitVec3i()),
			new Vec3f(Direction.UP.getUnitVec3i()),
			new Vec3f(Direction.NORTH.getUnitVec3i()),
			new Vec3f(Direction.SOUTH.getUnitVec3i()),
			new Vec3f(Direction.WEST.getUnitVec3i()),
			new Vec3f(Direction.EAST.getUnitVec3i()) };
	
	// Makes the component along the given side dominate the other components of the normal
	public static Vec3f correctNormal(Vec3f normal, Direction dir)
	{
		if(normal.isNan()) return normal;
		float sideContrib = Mth.abs(normal.x * dir.getStepX()+ normal.y * dir.getStepY() + normal.z * dir.getStepZ());
		float otherContrib = switch(dir.getAxis())
		{
		    case X -> Math.max(Mth.abs(normal.y), Mth.abs(normal.z));
		    case Y -> Math.max(Mth.abs(normal.x), Mth.abs(normal.z)); 
		    case Z -> Math.max(Mth.abs(normal.x), Mth.abs(normal.y));
		    };
		// Example: normal (0.2, 0.5, 0.8) on EAST gives side 0.2 and other 0.8, so the threshold
		// is 0.81 and x becomes 0.81 before normalizing.
		float normalThreshold = otherContrib + 0.01f;
		if(sideContrib >= normalThreshold) return normal;
		float newX = normal.x, newY = normal.y, newZ = normal.z;
		// The sign follows the side, so a component pointing away from it is flipped.
		float newVal = normalThreshold * dir.getAxisDirection().getStep();
		switch(dir.getAxis())
		{
		    case X -> newX = newVal;
		    case Y -> newY = newVal;
		    case Z -> newZ = newVal;
		}
		return Vec3f.getNormalized(newX, newY, newZ);
	}
	
	public static Vec3f getQuadNormal(Quad quad)
	{
		Vec3f faceNormal = quad.getFaceNormal();
		if(!faceNormal.isNan()) return faceNormal;
		return getDirectionNormal(quad.getSide());
		
	}
	
	public static Vec3f getDirectionNormal(Direction dir)
	{
		return NORMAL_MAP[dir.get3DDataValue()];
	}
}
