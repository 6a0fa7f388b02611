/*
 * Stand-in for the host platform's handler that it hands to a form; the service group calls none of it.
 */
package com.lannonix.c2o.util;

public interface CustomOperationHandlerInterface {
}
