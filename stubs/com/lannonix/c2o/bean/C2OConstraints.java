/*
 * Stand-in for the host platform's value constraints (one class serves every value kind).
 */
package com.lannonix.c2o.bean;

import java.io.Serializable;

public class C2OConstraints implements Serializable {
	private static final long serialVersionUID = 1L;
	private C2OReadOnly readOnly = new C2OReadOnly();

	public C2OReadOnly getC2OReadOnly() {
		return readOnly;
	}

	public void setC2OReadOnly(C2OReadOnly readOnly) {
		this.readOnly = readOnly;
	}
}
