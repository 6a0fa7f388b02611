/*
 * Stand-in for the host automation platform's value framework: not the platform itself, only the
 * members that the service group calls.
 */
package com.lannonix.c2o.bean;

import com.lannonix.c2o.util.C2OException;

import java.io.Serializable;

/**
 * Base of every value kind. A value that a conversion could not fill is marked invalid.
 */
public abstract class C2OValue implements Serializable {
	private static final long serialVersionUID = 1L;
	private final C2OConstraints constraints = new C2OConstraints();
	private boolean invalid;

	public boolean isInvalid() {
		return invalid;
	}

	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}

	public C2OConstraints getConstraints() {
		return constraints;
	}

	/**
	 * Takes the value of another kind, converted; throws when it can't be converted.
	 */
	public void setFrom(C2OValue other) throws C2OException {
		throw new C2OException("Cannot convert " + other + " to " + getClass().getSimpleName());
	}

	protected static String textOf(C2OValue other) throws C2OException {
		if (other == null || other instanceof C2OValueArray || other instanceof C2OValueMap) {
			throw new C2OException("Cannot convert " + other + " to text");
		}
		return other.toString();
	}
}
