package com.lannonix.c2o.service.serviceoperation.spectrum;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * An attribute value with its IT PAM type: 0 text, 1 integer, 2 boolean, 3 date, 4 object ID and
 * 5 model handle (shown in hex), 6 octet string and 7 IP address (text), 12 a list of text.
 */
public class SpectrumValue {
	private static final List<String> ITPAM_TYPES = Arrays.asList("Text", "Integer", "Boolean", "Date", "ObjectID",
			"ModelHandle", "OctetString", "IPAddress");
	private final Object value;
	private final int itpamType;

	SpectrumValue(String typeName, boolean isList, Object value) {
		this.value = value;
		// The list flag wins over the type name. An unknown type name gives -1, e.g. "IPAddress"
		// gives 7 while any list gives 12.
		this.itpamType = isList ? 12 : ITPAM_TYPES.indexOf(typeName);
	}

	public int itpamType() {
		return itpamType;
	}

	public String strValue() {
		// A null value gives the text "null".
		return String.valueOf(value);
	}

	public int intValue() {
		// Accepts any Number and throws ClassCastException for other values.
		return ((Number) value).intValue();
	}

	public boolean boolValue() {
		return (Boolean) value;
	}

	public Date dateValue() {
		return (Date) value;
	}

	public double doubValue() {
		return ((Number) value).doubleValue();
	}

	public long longValue() {
		return ((Number) value).longValue();
	}

	public String[] strList() {
		return (String[]) value;
	}

	@Override
	public String toString() {
		// Lists print as [a, b] rather than as an array reference.
		return value instanceof String[] ? Arrays.toString((String[]) value) : String.valueOf(value);
	}
}
