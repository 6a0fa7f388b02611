/*
 * Stand-in for the host platform's typed reads of an operation's input fields.
 */
package com.lannonix.c2o.util;

import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.types.C2OValueTypeList;

import java.util.Properties;

public class SvcOpDataHelper {

	/**
	 * The field from the operation's input map, else from the group's settings, converted to the
	 * kind asked; a value that does not convert comes back marked invalid. Null when the field is
	 * in neither.
	 */
	public static C2OValue getServiceOperationDataByType(String groupName, String fieldName,
			C2OValueMap inputMap, Properties settings, C2OValueTypeList type) {
		C2OValue source = null;
		C2OField field = inputMap == null ? null : inputMap.getC2Ofield(fieldName);
		if (field != null) {
			source = field.getC2OValue();
		} else if (settings != null && settings.getProperty(fieldName) != null) {
			source = new C2OString(settings.getProperty(fieldName));
		}
		if (source == null) {
			return null;
		}
		C2OValue value = type.newValue();
		try {
			value.setFrom(source);
		} catch (C2OException ex) {
			value.setInvalid(true);
		}
		return value;
	}

	/**
	 * True for null, empty text, or a value that did not convert.
	 */
	public static boolean emptyNullOrInvalidC2OValueOnType(C2OValue value) {
		return value == null || value.isInvalid()
				|| (value instanceof C2OString && ((C2OString) value).getValue().length() == 0);
	}
}
