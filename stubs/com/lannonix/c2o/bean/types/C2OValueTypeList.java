/*
 * Stand-in for the host platform's list of value kinds that a field can be read as.
 */
package com.lannonix.c2o.bean.types;

import com.lannonix.c2o.bean.C2OBoolean;
import com.lannonix.c2o.bean.C2ODate;
import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueArray;

public enum C2OValueTypeList {
	STRING, INTEGER, BOOLEAN, DATE, ARRAY;

	/**
	 * An empty value of this kind, to be filled by setFrom.
	 */
	public C2OValue newValue() {
		switch (this) {
		case INTEGER:
			return new C2OInteger();
		case BOOLEAN:
			return new C2OBoolean(false);
		case DATE:
			return new C2ODate(null);
		case ARRAY:
			return new C2OValueArray();
		default:
			return new C2OString();
		}
	}
}
