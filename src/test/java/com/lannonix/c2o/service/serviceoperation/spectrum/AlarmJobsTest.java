/*
 * Runs each alarm operation by name with key=value parameters through the base class helpers, then
 * checks the resulting value maps. Each write is verified by reading the alarm back with a fresh
 * operation.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import static org.junit.Assert.assertEquals;

import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.service.serviceoperation.RunnableServiceOperation;

import java.util.Arrays;

import org.junit.Test;

/**
 * The alarm jobs, each through the start against the Spectrum stand-in; writes are read back.
 */
public class AlarmJobsTest extends StandInTestBase {

	@Test
	public void listAlarms() throws Exception {
		RunnableServiceOperation op = ok("ListSpectrumAlarms");
		// The three alarms come back in this order, with severities as text and model handles in
		// the 0x hex form that toC2OAlarmValueMap produces.
		assertEquals(Arrays.asList("5f0c0001", "5f0c0002", "5f0c0003"), column(op, "Alarms", "ID"));
		assertEquals(Arrays.asList("3", "6", "1"), column(op, "Alarms", "Severity"));
		assertEquals(Arrays.asList("0x1000010", "0x1000011", "0x1000012"), column(op, "Alarms", "ModelHandle"));
	}

	@Test
	public void getAlarmData() throws Exception {
		// ModelName and ModelTypeName are filled, which the connection does only for a full read.
		C2OValue alarm = alarm("5f0c0002");
		assertEquals("edge-rtr-02", text(alarm, "ModelName"));
		assertEquals("Rtr_Cisco", text(alarm, "ModelTypeName"));
		assertEquals("jsmith", text(alarm, "Troubleshooter"));
		assertEquals("INC0001", text(alarm, "TicketID"));
		assertEquals("true", text(alarm, "Acknowledged"));
		assertEquals("2026-12-01 09:00:00", text(alarm, "DateCreated"));
		// The cause comes back as 0x-prefixed hex text.
		assertEquals("0x10302", text(alarm, "Cause"));
	}

	@Test
	public void getAlarmAttributes() throws Exception {
		// The list mixes hex and decimal IDs. Results are keyed Attr_ plus the hex ID, so 73551
		// appears as Attr_11f4f, which is SpectrumAlarm.STATUS.
		RunnableServiceOperation op = ok("GetSpectrumAlarmAttrs", "AlarmID=5f0c0002",
				"AttributeIDList=0x11f56,73551,0x7777");
		assertEquals("6", text(response(op, "Attr_11f56"), "Value"));
		assertEquals("Severity", text(response(op, "Attr_11f56"), "Name"));
		assertEquals("Investigating", text(response(op, "Attr_11f4f"), "Value"));
		// An ID that has no value still gets an entry, but it holds no fields.
		assertEquals(0, ((C2OValueMap) response(op, "Attr_7777")).getC2OFieldCount());
	}

	@Test
	public void listAlarmAttributes() throws Exception {
		RunnableServiceOperation op = ok("ListSpectrumAlarmAttrs");
		// Index 1 of the listing is SpectrumAlarm.SEVERITY, shown in hex with type Integer.
		assertEquals(11, column(op, "AlarmAttributes", "ID").size());
		assertEquals("0x11f56", column(op, "AlarmAttributes", "ID").get(1));
		assertEquals("Integer", column(op, "AlarmAttributes", "Type").get(1));
		assertEquals("true", column(op, "AlarmAttributes", "Writable").get(3));
	}

	@Test
	public void updateAlarm() throws Exception {
		ok("UpdateSpectrumAlarm", "AlarmID=5f0c0001", "AlarmURL=http://noc/1", "AlarmTicketID=INC42",
				"AlarmTroubleshooter=alice", "AlarmStatus=Open", "AlarmAcknowledge=yes");
		C2OValue alarm = alarm("5f0c0001");
		assertEquals("http://noc/1", text(alarm, "URL"));
		assertEquals("INC42", text(alarm, "TicketID"));
		assertEquals("alice", text(alarm, "Troubleshooter"));
		assertEquals("Open", text(alarm, "Status"));
		assertEquals("true", text(alarm, "Acknowledged"));
	}

	@Test
	public void acknowledgeAlarm() throws Exception {
		// Here 0 is expected to withdraw the acknowledgement.
		ok("AcknowledgeSpectrumAlarm", "AlarmID=5f0c0002", "AlarmAcknowledge=0");
		assertEquals("false", text(alarm("5f0c0002"), "Acknowledged"));
	}

	@Test
	public void clearAlarm() throws Exception {
		ok("ClearSpectrumAlarm", "AlarmID=5f0c0003");
		// After clearing, a read of the same ID must fail with code 0, and the listing must no
		// longer include it.
		fails(0, "Failed to fetch alarm with ID=5f0c0003", "GetSpectrumAlarmData", "AlarmID=5f0c0003");
		assertEquals(Arrays.asList("5f0c0001", "5f0c0002"), column(ok("ListSpectrumAlarms"), "Alarms", "ID"));
		// an alarm that is not user-clearable stays
		fails(0, "Failed to clear alarm with ID=5f0c0002", "ClearSpectrumAlarm", "AlarmID=5f0c0002");
	}

	@Test
	public void setAlarmAttributes() throws Exception {
		// IDs and values pair by position, and 0x11f4f and 0x11fc4 are SpectrumAlarm.STATUS and
		// TROUBLESHOOTER, so Closed lands in Status.
		ok("SetSpectrumAlarmAttrs", "AlarmID=5f0c0003", "AttributeIDList=0x11f4f,0x11fc4",
				"AttributeValList=Closed,bob");
		C2OValue alarm = alarm("5f0c0003");
		assertEquals("Closed", text(alarm, "Status"));
		assertEquals("bob", text(alarm, "Troubleshooter"));
	}
}
