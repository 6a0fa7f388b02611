/*
 * Stand-in for the host platform's checked exception for bad input and failed conversions.
 */
package com.lannonix.c2o.util;

public class C2OException extends Exception {
	private static final long serialVersionUID = 1L;

	public C2OException(String message) {
		super(message);
	}
}
