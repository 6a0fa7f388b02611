/*
 * Stand-in for the host platform's text value.
 */
package com.lannonix.c2o.bean;

import com.lannonix.c2o.util.C2OException;

public class C2OString extends C2OValue {
	private static final long serialVersionUID = 1L;
	private String value;

	public C2OString() {
		this("");
	}

	public C2OString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public C2OConstraints getC2OStringConstraints() {
		return getConstraints();
	}

	@Override
	public void setFrom(C2OValue other) throws C2OException {
		value = textOf(other);
	}

	@Override
	public String toString() {
		return value == null ? "" : value;
	}
}
