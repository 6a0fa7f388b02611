/*
 * Stand-in for the host platform's reporting data of a finished operation.
 */
package com.lannonix.c2o.reporting;

import com.lannonix.c2o.service.serviceoperation.RunnableServiceOperation;

import java.util.Arrays;
import java.util.List;

public class C2OReportingSvcOpFields {
	private final List<Object> values;

	public C2OReportingSvcOpFields(RunnableServiceOperation op) {
		values = Arrays.<Object>asList(op.getGroupName(), op.getOperationName(), op.getResponseCode(),
				op.getResult(), op.getReason());
	}

	/**
	 * The values of the reporting row, in the order of its columns.
	 */
	public List<Object> getValues() {
		return values;
	}

}
