/*
 * Converts whole lists by sending each element, in both directions, through one element converter.
 * Both results come from Stream.toList, so they are unmodifiable.
 */
package fr.velnoren.nocubesreloaded.base.config;

import com.electronwill.nightconfig.core.conversion.Converter;

import java.util.List;

public class ListConverter<FieldType, ConfigValueType> implements Converter<List<FieldType>, List<ConfigValueType>> {

    private final Converter<FieldType, ConfigValueType> elementConverter;

    public ListConverter(Converter<FieldType, ConfigValueType> elementConverter) {
        this.elementConverter = elementConverter;
    }

    @Override
    public List<FieldType> convertToField(List<ConfigValueType> config) {
    	// Keeps order and length; with ResourceLocationConverter, ["a:b", ""] becomes [a:b, null].
    	return config.stream().map(elementConverter::convertToField).toList();
    }

    @Override
    public List<ConfigValueType> convertFromField(List<FieldType> value) {
        return value.stream().map(elementConverter::convertFromField).toList();
    }
}
