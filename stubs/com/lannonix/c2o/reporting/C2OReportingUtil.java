/*
 * Stand-in for the host platform's reporting SQL: the statements take their values as parameters.
 */
package com.lannonix.c2o.reporting;

import java.util.HashMap;

public class C2OReportingUtil {

	/**
	 * Adds the insert of the operation's common reporting row under the next free key; its values
	 * stay in fields.
	 */
	public static void getInsertSvcOpStatement(C2OReportingSvcOpFields fields, HashMap<Integer, String> statements) {
		statements.put(statements.size(),
				"INSERT INTO C2O_SVCOP_REPORT (GROUP_NAME, OPERATION_NAME, RESPONSE_CODE, RESULT, REASON) VALUES (?, ?, ?, ?, ?)");
	}
}
