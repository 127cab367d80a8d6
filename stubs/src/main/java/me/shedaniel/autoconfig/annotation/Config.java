// Stand-in for cloth-config's me.shedaniel.autoconfig.annotation.Config: only the members this mod uses.
package me.shedaniel.autoconfig.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Config {
    /** The config's name, which is also its file name without the extension. */
    String name();
}
