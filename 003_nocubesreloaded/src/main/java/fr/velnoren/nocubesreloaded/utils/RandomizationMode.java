package fr.velnoren.nocubesreloaded.utils;

import net.minecraft.util.Direction;

public enum RandomizationMode
{
	/**
	 * Textures are never randomized
	 */
	NONE,
	/**
	 * Top and bottom faces of the smooth mesh will be mirrored randomly
	 */
	TEXTURE_MIRROR_TOP_BOT,
	/**
	 * All faces of the smooth mesh will be mirrored randomly
	 */
	TEXTURE_MIRROR_ALL;

	public boolean shouldRandomizeMirror(Direction dir)
	{
		// NONE lands in default and never mirrors. TOP_BOT accepts only directions whose
		// func_176740_k() is Axis.Y.
		switch (this)
		{
			case TEXTURE_MIRROR_ALL : return true;
			case TEXTURE_MIRROR_TOP_BOT : return dir.func_176740_k() == Direction.Axis.Y;
			default : return false;
		}
	}
}
