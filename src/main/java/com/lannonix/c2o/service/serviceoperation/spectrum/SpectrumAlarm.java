/*
 * Holds the fields of one alarm, taken once from the map of attribute ID to raw value that the
 * server connection reads. The public constants are those attribute IDs. The filter factory and
 * the connection's setters reuse them, so searches, reads and writes address the same attributes.
 * modelName and modelTypeName stay writable so that a full read can fill them after construction.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import java.util.Date;
import java.util.Map;

import standin.spectrum.SpectrumService;

/**
 * One alarm as read from the Spectrum server; the model name and type name are filled only when
 * the alarm was read in full.
 */
public class SpectrumAlarm {
	public static final int SEVERITY = 0x11f56;
	public static final int CREATION_DATE = 0x11f4e;
	public static final int ACKNOWLEDGED = 0x11f4d;
	public static final int CLEARABLE = SpectrumService.ALARM_CLEARABLE;
	public static final int STATUS = 0x11f4f;
	public static final int TROUBLESHOOTER = 0x11fc4;
	public static final int TICKET_ID = 0x12022;
	public static final int WEB_URL = 0x12b4c;
	public static final int CAUSE = 0x11f50;
	public static final int MODEL_HANDLE = 0x11f53;

	public final String id;
	public final int severity;
	public final Date creationDate;
	public final boolean acknowledged;
	public final boolean clearable;
	public final String status;
	public final String troubleshooter;
	public final String ticketID;
	public final String webURL;
	public final int cause;
	public final int modelHandle;
	public String modelName = "";
	public String modelTypeName = "";

	public static class SpectrumAlarmAttributes {
		public int alarmAttrID;
		public String alarmAttrName;
		public String alarmAttrType;
		public int alarmAttrGroupID;
		public boolean readable;
		public boolean writable;
		public boolean isList;
	}

	SpectrumAlarm(String id, Map<Integer, Object> values) {
		this.id = id;
		// A missing severity, cause or model handle reads as 0, and a missing text attribute reads
		// as the empty string. A missing creation date stays null.
		severity = (Integer) values.getOrDefault(SEVERITY, 0);
		creationDate = (Date) values.get(CREATION_DATE);
		// Boolean.TRUE.equals makes both an absent key and any non-Boolean value read as false.
		acknowledged = Boolean.TRUE.equals(values.get(ACKNOWLEDGED));
		clearable = Boolean.TRUE.equals(values.get(CLEARABLE));
		status = (String) values.getOrDefault(STATUS, "");
		troubleshooter = (String) values.getOrDefault(TROUBLESHOOTER, "");
		ticketID = (String) values.getOrDefault(TICKET_ID, "");
		webURL = (String) values.getOrDefault(WEB_URL, "");
		cause = (Integer) values.getOrDefault(CAUSE, 0);
		modelHandle = (Integer) values.getOrDefault(MODEL_HANDLE, 0);
	}

	@Override
	public String toString() {
		// The handle is printed in lowercase hex; for example, handle 16777232 prints as
		// 0x1000010.
		return "Alarm [" + id + "] of model [0x" + Integer.toHexString(modelHandle) + "], severity " + severity;
	}
}
