/*
 * Pairs an attribute's catalogue entry with its typed value, as the connection's alarm attribute
 * read builds them. toString shows the ID in hex, then the type name and the value.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

/**
 * One attribute's value with its catalogue data.
 */
public class SpectrumAttributeValue {
	private final SpectrumAttributeProperty property;
	private final SpectrumValue value;

	SpectrumAttributeValue(SpectrumAttributeProperty property, SpectrumValue value) {
		this.property = property;
		this.value = value;
	}

	public SpectrumAttributeProperty property() {
		return property;
	}

	public SpectrumValue value() {
		return value;
	}

	@Override
	public String toString() {
		return "Attribute [0x" + Integer.toHexString(property.id) + "] " + property.typeName + " = " + value;
	}
}
