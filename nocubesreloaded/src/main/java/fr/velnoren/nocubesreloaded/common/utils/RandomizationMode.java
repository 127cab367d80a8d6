/*
 * Chooses which block faces get random texture mirroring: none, only up and down faces, or every
 * face.
 */
package fr.velnoren.nocubesreloaded.common.utils;

import net.minecraft.core.Direction;

public enum RandomizationMode
{
	NONE,
	TEXTURE_MIRROR_TOP_BOT,
	TEXTURE_MIRROR_ALL;
	
	public boolean shouldRandomizeMirror(Direction dir)
	{
		return switch(this)
		{
		    case NONE -> false;
		    case TEXTURE_MIRROR_ALL -> true;
		    case TEXTURE_MIRROR_TOP_BOT -> dir.getAxis() == Direction.Axis.Y;
		    };
	}
}
