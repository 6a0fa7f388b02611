/*
 * Stand-in for the host platform's read-only constraint.
 */
package com.lannonix.c2o.bean;

import java.io.Serializable;

public class C2OReadOnly implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean readOnly;

	public boolean getIsReadOnly() {
		return readOnly;
	}

	public void setIsReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
