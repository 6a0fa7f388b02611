/*
 * Stand-in for the host platform's boolean value.
 */
package com.lannonix.c2o.bean;

import com.lannonix.c2o.util.C2OException;

public class C2OBoolean extends C2OValue {
	private static final long serialVersionUID = 1L;
	private boolean value;

	public C2OBoolean(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public C2OConstraints getC2OBooleanConstraints() {
		return getConstraints();
	}

	/**
	 * Takes "true" or "false" in any case; other text throws.
	 */
	@Override
	public void setFrom(C2OValue other) throws C2OException {
		String text = textOf(other).trim();
		if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
			throw new C2OException("Not a boolean - [" + text + "]");
		}
		value = Boolean.parseBoolean(text);
	}

	@Override
	public String toString() {
		return Boolean.toString(value);
	}
}
