/*
 * Stand-in for the host platform's integer value.
 */
package com.lannonix.c2o.bean;

import com.lannonix.c2o.util.C2OException;

public class C2OInteger extends C2OValue {
	private static final long serialVersionUID = 1L;
	private int value;

	public C2OInteger() {
	}

	public C2OInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public C2OConstraints getC2OIntegerConstraint() {
		return getConstraints();
	}

	/**
	 * Reads decimal and 0x hex text as Integer.decode does.
	 */
	@Override
	public void setFrom(C2OValue other) throws C2OException {
		try {
			value = Integer.decode(textOf(other).trim());
		} catch (NumberFormatException ex) {
			throw new C2OException("Not an integer - [" + other + "]");
		}
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
