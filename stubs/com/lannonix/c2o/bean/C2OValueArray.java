/*
 * Stand-in for the host platform's array value.
 */
package com.lannonix.c2o.bean;

import com.lannonix.c2o.util.C2OException;

import java.util.Arrays;

public class C2OValueArray extends C2OValue {
	private static final long serialVersionUID = 1L;
	private C2OValue[] values;

	public C2OValueArray(C2OValue... values) {
		this.values = values;
	}

	public C2OValueArray(String[] texts) {
		values = new C2OValue[texts.length];
		for (int i = 0; i < texts.length; i++) {
			values[i] = new C2OString(texts[i]);
		}
	}

	public C2OValue[] getC2OValue() {
		return values;
	}

	public C2OConstraints getC2OValueArrayConstraints() {
		return getConstraints();
	}

	@Override
	public void setFrom(C2OValue other) throws C2OException {
		if (!(other instanceof C2OValueArray)) {
			throw new C2OException("Not an array - [" + other + "]");
		}
		values = ((C2OValueArray) other).values;
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
