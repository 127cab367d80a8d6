/*
 * Adapts a per-element NightConfig converter to whole lists, mapping each element in order between
 * field and config forms.
 */
package fr.velnoren.nocubesreloaded.neoforge.config;

import com.electronwill.nightconfig.core.conversion.Converter;

import java.util.List;

public class ListConverter<FieldType, ConfigValueType> implements Converter<List<FieldType>, List<ConfigValueType>>
{
	private final Converter<FieldType, ConfigValueType> elementConverter;
	
	public ListConverter(Converter<FieldType, ConfigValueType> elementConverter) {
		this.elementConverter = elementConverter;
	}
	
	@Override
	public List<FieldType> convertToField(List<ConfigValueType> value) {
		// Returns an unmodifiable list, and a null input list throws NullPointerException.
		return value.stream().map(this.elementConverter::convertToField).toList();
	}

	@Override
	public List<ConfigValueType> convertFromField(List<FieldType> value) {
		// Same mapping in the config direction, keeping element order.
		return value.stream().map(this.elementConverter::convertFromField).toList();
	}
	
}
