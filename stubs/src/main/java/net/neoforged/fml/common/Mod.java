// Stand-in for FML's net.neoforged.fml.common.Mod: only the members this mod uses.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * Marks a mod entry class; the loader builds it with the mod's {@link net.neoforged.fml.ModContainer}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    /** The sides this entry class is built on. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
