/*
 * Stand-in for the host platform's long value.
 */
package com.lannonix.c2o.bean;

public class C2OLong extends C2OValue {
	private static final long serialVersionUID = 1L;
	private final long value;

	public C2OLong(long value) {
		this.value = value;
	}

	public C2OConstraints getC2OLongConstraint() {
		return getConstraints();
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
