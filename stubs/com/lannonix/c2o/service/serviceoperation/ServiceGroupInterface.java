/*
 * Stand-in for the host platform's interface of a service group.
 */
package com.lannonix.c2o.service.serviceoperation;

import com.lannonix.c2o.reporting.C2OReportingSvcOpFields;

import java.util.HashMap;

public interface ServiceGroupInterface {
	ServiceOperationDescriptor getServiceOperation(String serviceOpName);

	HashMap<Integer, String> getListOfSQLStatements(ServiceOperation svcOp, C2OReportingSvcOpFields reportingFields);
}
