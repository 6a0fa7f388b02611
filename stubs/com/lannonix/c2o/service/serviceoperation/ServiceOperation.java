/*
 * Stand-in for the host platform's view of an operation.
 */
package com.lannonix.c2o.service.serviceoperation;

public interface ServiceOperation {
	String getOperationName();
}
