/*
 * Maps the value inside a Forge LazyOptional into another LazyOptional, into a java.util.Optional,
 * or into a plain value. An absent source yields an empty result or null, and the mapper is not
 * called.
 */
package fr.velnoren.nocubesreloaded.utils;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.util.NonNullFunction;

@SuppressWarnings("deprecation")
public class OptionalHelper
{
	public static <T, U> LazyOptional<U> lazyFlatmap(LazyOptional<T> optional, NonNullFunction<? super T, LazyOptional<U>> mapper)
	{
		// Checked first, so a null mapper fails even when optional is empty.
		Objects.requireNonNull(mapper);
		// map wraps the mapper's LazyOptional in another one; orElse unwraps it, or gives empty
		// when absent.
		return optional.map(mapper).orElse(LazyOptional.empty());
	}

	public static <T, U> Optional<U> flatmap(LazyOptional<T> optional, NonNullFunction<? super T, Optional<U>> mapper)
	{
		Objects.requireNonNull(mapper);
		return optional.map(mapper).orElse(Optional.empty());
	}

	@Nullable
	public static <T, U> U nullableMap(LazyOptional<T> optional, Function<? super T, U> mapper)
	{
		Objects.requireNonNull(mapper);
		// Checking isPresent first means mapper only ever sees the held value, never the null
		// fallback.
		if (optional.isPresent())
			return mapper.apply(optional.orElse(null));
		else
			return null;
	}
}
