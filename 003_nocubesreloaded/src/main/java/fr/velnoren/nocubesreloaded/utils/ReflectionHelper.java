/*
 * Looks up a class field by name through Forge's reflection helper, makes it accessible and clears
 * its FINAL modifier bit. The Field for "modifiers" is fetched once and cached in a static. Lookup
 * failure returns null.
 */
package fr.velnoren.nocubesreloaded.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.annotation.Nullable;

import net.minecraftforge.fml.common.ObfuscationReflectionHelper;

public class ReflectionHelper
{
	private static Field modifiersField;

	public static void unlockField(Field field)
	{
		field.setAccessible(true);
		try
		{
			if (modifiersField == null)
			{
				modifiersField = Field.class.getDeclaredField("modifiers");
				modifiersField.setAccessible(true);
			}

			// Clearing FINAL on the Field object lets later reflective writes treat the field as
			// non-final.
			modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
		}
		catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e)
		{
			// Errors are printed and swallowed, so callers cannot tell whether FINAL was cleared.
			e.printStackTrace();
		}
	}

	@Nullable
	public static <T> Field tryGetField(Class<? super T> classToAccess, String obfuscatedName)
	{
		try
		{
			Field field = ObfuscationReflectionHelper.findField(classToAccess, obfuscatedName);
			unlockField(field);
			return field;
		}
		catch (ObfuscationReflectionHelper.UnableToFindFieldException e)
		{
			return null;
		}
	}
}
