/*
 * Stand-in for the host platform's decimal value.
 */
package com.lannonix.c2o.bean;

public class C2ODouble extends C2OValue {
	private static final long serialVersionUID = 1L;
	private final double value;

	public C2ODouble(double value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return Double.toString(value);
	}
}
