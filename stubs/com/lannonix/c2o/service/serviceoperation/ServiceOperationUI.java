/*
 * Stand-in for the host platform's operation editor; the service group calls none of it.
 */
package com.lannonix.c2o.service.serviceoperation;

public interface ServiceOperationUI {
}
