package fr.velnoren.nocubesreloaded.base.config;

import com.electronwill.nightconfig.core.conversion.Converter;
import com.google.common.base.Strings;

import net.minecraft.resources.ResourceLocation;

/**
 * Maps ids to strings; "" and null both mean "no id", so null fields survive a save and load.
 */
public class ResourceLocationConverter implements Converter<ResourceLocation, String> {

    @Override
    public ResourceLocation convertToField(String config) {
    	return Strings.isNullOrEmpty(config) ? null : new ResourceLocation(config);
    }

    @Override
    public String convertFromField(ResourceLocation value) {
    	return value == null ? "" : value.toString();
    }

    public static boolean isValid(final Object value) {
        // An empty or missing value is allowed and stands for "not set".
        if (value == null || "".equals(value)) return true;

    	if (value instanceof String str) {
    		return ResourceLocation.isValidResourceLocation(str);
    	}
    	return false;
    }

    public static class List extends ListConverter<ResourceLocation, String> {
        public List() {
            super(new ResourceLocationConverter());
        }
    }
}
