/*
 * Converts between resource locations and their string form for night-config, with the empty
 * string standing for null in both directions. It also offers a validator for spec entries and a
 * list variant.
 */
package fr.velnoren.nocubesreloaded.neoforge.config;

import com.electronwill.nightconfig.core.conversion.Converter;
import com.google.common.base.Strings;

import net.minecraft.resources.ResourceLocation;

public class ResourceLocationConverter implements Converter<ResourceLocation, String> {

    @Override
    public ResourceLocation convertToField(String config) {
    	// Null or "" both read as no location; any other string goes through parse.
    	return Strings.isNullOrEmpty(config) ? null : ResourceLocation.parse(config);
    }

    @Override
    public String convertFromField(ResourceLocation value) {
    	return value == null ? "" : value.toString();
    }

    public static boolean isValid(final Object value) {
        // Null and "" are valid because they mean "unset", which matches the adapter default.
        if (value == null || "".equals(value)) return true;

    	if (value instanceof String str) {
    		// tryParse gives null instead of throwing, so a string with a space returns false.
    		return ResourceLocation.tryParse(str) != null;
    	}
    	return false;
    }

    public static class List extends ListConverter<ResourceLocation, String> {
        public List() {
            super(new ResourceLocationConverter());
        }
    }
}
