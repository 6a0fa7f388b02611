/*
 * Checks the input rules and error paths of the Spectrum operations against a new SpectrumStandIn
 * process. fails tells failures apart by result: -1 where the input is refused before any
 * connection, and 0 where the connection or the server call fails, each with an exact reason text.
 * The other tests pin the list filters (combined with AND, inclusive bounds, row caps, name and
 * subnet matching), the comma-list and value-map inputs, refused writes, the boolean words, the
 * 128-value cap on list attributes and the trouble-ticket link.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import static org.junit.Assert.assertEquals;

import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueArray;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.service.serviceoperation.RunnableServiceOperation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * The rules and error paths that the jobs rest on, against the Spectrum stand-in.
 */
public class RulesTest extends StandInTestBase {
	/**
	 * Tail of every refusal of a boolean word, naming the accepted word pairs.
	 */
	private static final String BOOLEANS = "; [Yes/No, True/False, 1/0]) are valid values";

	/**
	 * IDs of the alarms that ListSpectrumAlarms returns for these filters, in list order.
	 */
	private List<String> alarms(String... filters) throws Exception {
		return column(ok("ListSpectrumAlarms", filters), "Alarms", "ID");
	}

	/**
	 * Server IDs of the matching events, read from the ServerSpecficID column as it is spelt.
	 */
	private List<String> events(String... filters) throws Exception {
		return column(ok("ListSpectrumEvents", filters), "Events", "ServerSpecficID");
	}

	@Test
	public void missingMandatoryFieldsStopBeforeConnecting() throws Exception {
		// Each call lacks a mandatory field or garbles one: ModelID=core is not a number, and
		// ListSpectrumModels with no filter at all is refused.
		fails(-1, "Invalid/absent Alarm ID", "UpdateSpectrumAlarm", "AlarmStatus=Open");
		fails(-1, "Model ID not present or invalid", "SetSpectrumModelMaintenance", "ModelID=core");
		fails(-1, "Invalid/absent Event Cause", "CreateSpectrumEvent", "EventModelID=0x1000010");
		fails(-1, "Failed to fetch selected models - One or more filters need to be set to fetch models",
				"ListSpectrumModels");
		// The settings are built afresh for every test, so removing the password affects no other
		// test.
		settings.remove("SpectrumUserPwd");
		fails(-1, "Failed to fetch selected alarms - Invalid/missing SpectrumUserPwd value", "ListSpectrumAlarms");
	}

	@Test
	public void wrongPasswordMeansNoConnection() throws Exception {
		// A wrong password gives result 0, and the wording and brackets of the reason differ
		// between operations; each text is matched exactly.
		settings.setProperty("SpectrumUserPwd", "wrong");
		fails(0, "No connection to <localhost> as user <operator>", "GetSpectrumAlarmData", "AlarmID=5f0c0001");
		fails(0, "Failed to connect to Spectrum Domain with ID=localhost", "ListSpectrumAlarms");
		fails(0, "Failed to connect to Spectrum Domain with ID=localhost", "GetSpectrumModelAttrs",
				"ModelID=0x1000010", "AttributeIDList=0x1006e");
		fails(0, "No connection to [localhost] as user [operator]", "SetSpectrumModelHibernate",
				"ModelID=0x1000010", "ModelInHibernate=yes");
		fails(0, "Failed to connect to Spectrum Domain with ID=localhost", "CreateSpectrumEvent",
				"EventModelID=0x1000010", "EventCause=1");
	}

	@Test
	public void unknownAlarmsAndModelsAreNotFound() throws Exception {
		// Unknown IDs pass the input checks, so these failures carry result 0 from the server
		// side.
		fails(0, "Failed to fetch alarm with ID=5f0c9999", "AcknowledgeSpectrumAlarm", "AlarmID=5f0c9999",
				"AlarmAcknowledge=yes");
		fails(0, "Failed to fetch alarm with ID=5f0c9999", "GetSpectrumAlarmAttrs", "AlarmID=5f0c9999",
				"AttributeIDList=0x11f56");
		fails(0, "Failed to fetch model attribute values for model - [0x1000099", "GetSpectrumModelData",
				"ModelID=0x1000099");
		fails(0, "Failed to fetch model attribute values for model - [0x1000099]", "GetSpectrumModelAttrs",
				"ModelID=0x1000099", "AttributeIDList=0x1006e");
		fails(0, "Failed to fetch model with ID [0x1000099]", "ListSpectrumModelAttrs", "ModelID=0x1000099");
		fails(0, "Failed to fetch model with ID=0x1000099", "UpdateSpectrumModel", "ModelID=0x1000099",
				"ModelNotes=x");
		// An event on an unknown model fails as a create error rather than as a model lookup.
		fails(0, "Failed to create SPECTRUM event with specified attributes", "CreateSpectrumEvent",
				"EventModelID=0x1000099", "EventCause=1");
	}

	@Test
	public void filtersCombineWithAnd() throws Exception {
		// An alarm must pass every filter given: only 5f0c0001 has a severity of at least 2 and is
		// not acknowledged.
		assertEquals(Arrays.asList("5f0c0001"), alarms("AlarmMinSeverity=2", "AlarmAcknowledge=no"));
		// Text filters such as AlarmTicketID=INC and AlarmStatus=Invest match on part of the
		// stored text.
		assertEquals(Arrays.asList("5f0c0002"), alarms("AlarmModelID=0x1000011", "AlarmTroubleshooter=smith",
				"AlarmTicketID=INC", "AlarmStatus=Invest"));
		assertEquals(Arrays.asList("1"), events("EventCreator=operator", "EventModelTypeName=Rtr"));
		assertEquals(Arrays.asList("spare-srv-04"), models("ModelTypeName=Pingable", "ModelInMaintenance=no"));
		// no match on a live connection: completed, with one empty map
		C2OValue[] none = ((C2OValueArray) response(ok("ListSpectrumAlarms", "AlarmMinSeverity=7"), "Alarms"))
				.getC2OValue();
		// A list with no match completes with one map that has no fields, not with an empty array,
		// so code that counts rows sees one.
		assertEquals(1, none.length);
		assertEquals(0, ((C2OValueMap) none[0]).getC2OFieldCount());
	}

	@Test
	public void severityAndDateBoundsAreInclusive() throws Exception {
		// A minimum and maximum of 3 still keep 5f0c0001, so both severity bounds include an equal
		// value.
		assertEquals(Arrays.asList("5f0c0001"), alarms("AlarmMinSeverity=3", "AlarmMaxSeverity=3"));
		// 5f0c0002, which sits exactly at the boundary time, appears in both the earliest list and
		// the latest list.
		assertEquals(Arrays.asList("5f0c0002", "5f0c0003"), alarms("AlarmEarliestDate=2026-12-01 09:00:00"));
		assertEquals(Arrays.asList("5f0c0001", "5f0c0002"), alarms("AlarmLatestDate=2026-12-01 09:00:00"));
		assertEquals(Arrays.asList("1", "3"), events("EventMaxSeverity=3"));
		// EventEarliestDate also takes a date with no time part.
		assertEquals(Arrays.asList("2", "3"), events("EventEarliestDate=2026-12-01"));
	}

	@Test
	public void clearableFilterTestsClearable() throws Exception {
		// Yes and no split the three alarms with no overlap.
		assertEquals(Arrays.asList("5f0c0001", "5f0c0003"), alarms("AlarmClearable=yes"));
		assertEquals(Arrays.asList("5f0c0002"), alarms("AlarmClearable=no"));
	}

	@Test
	public void rowCapsLimitLists() throws Exception {
		// A cap keeps the first rows in list order: two of the three alarms and one event.
		assertEquals(Arrays.asList("5f0c0001", "5f0c0002"), alarms("MaxSpectrumAlarmFetch=2"));
		assertEquals(Arrays.asList("1"), events("MaxSpectrumEventFetch=1"));
		// The cap applies after the name filter: of lab-srv-01 and spare-srv-04 only the first is
		// kept.
		assertEquals(Arrays.asList("lab-srv-01"), models("ModelNameContain=srv", "MaxSpectrumModelFetch=1"));
	}

	@Test
	public void modelNamePrefixContainsAndSuffix() throws Exception {
		assertEquals(Arrays.asList("core-rtr-01"), models("ModelNamePrefix=core"));
		assertEquals(Arrays.asList("lab-srv-01", "spare-srv-04"), models("ModelNameContain=srv"));
		assertEquals(Arrays.asList("edge-rtr-02"), models("ModelNameSuffix=-02"));
		// Prefix and suffix filters combine, so lab and 01 leave only lab-srv-01.
		assertEquals(Arrays.asList("lab-srv-01"), models("ModelNamePrefix=lab", "ModelNameSuffix=01"));
	}

	@Test
	public void modelIPAddressExactOrBySubnet() throws Exception {
		assertEquals(Arrays.asList("core-rtr-01"), models("ModelIPAddress=10.20.1.1"));
		assertEquals(Arrays.asList("core-rtr-01", "lab-srv-01"), models("ModelIPAddress=10.20.1.9",
				"UseIPAddressMask=true", "ModelIPAddressMask=255.255.255.0"));
		assertEquals(Arrays.asList("core-rtr-01", "edge-rtr-02", "lab-srv-01"), models("ModelIPAddress=10.20.0.0",
				"UseIPAddressMask=true", "ModelIPAddressMask=255.255.0.0"));
		// Choosing the mask without giving one is refused with result -1, before any connection.
		fails(-1, "Failed to fetch selected models - Model IP Address Mask not set after choosing to use IP mask",
				"ListSpectrumModels", "ModelIPAddress=10.20.1.1", "UseIPAddressMask=true");
	}

	@Test
	public void listAndValueMapInput() throws Exception {
		// Each value-map entry is ID:value, and the value is trimmed, so " Rack 7 " is stored as
		// Rack 7; the entry with ID 0 is skipped.
		ok("SetSpectrumModelAttrs", "ModelID=0x1000012", "UseValueMap=true",
				"AttributeVmArray=0x118cd: Rack 7 ,0:ignored,0x10071:99");
		C2OValue model = response(ok("GetSpectrumModelData", "ModelID=0x1000012"), "Model");
		assertEquals("Rack 7", text(model, "Location"));
		assertEquals("99", text(model, "Polling_Interval"));
		// a skipped entry is left out of the alarm arrays
		ok("SetSpectrumAlarmAttrs", "AlarmID=5f0c0001", "UseValueMap=true",
				"AttributeVmArray=0:ignored,0x11f4f: Closed ");
		assertEquals("Closed", text(alarm("5f0c0001"), "Status"));
		// Reason shared by every unequal pairing of IDs and values below, in all three operations.
		String unequal = "Attribute IDs and Values array should have same number of values in the list";
		// Two IDs against one value are refused with result -1.
		fails(-1, unequal, "SetSpectrumModelAttrs", "ModelID=0x1000012", "AttributeIDList=0x118cd,0x10071",
				"AttributeValList=x");
		fails(-1, unequal, "SetSpectrumAlarmAttrs", "AlarmID=5f0c0001", "AttributeIDList=0x11f4f",
				"AttributeValList=x,y");
		fails(-1, unequal, "CreateSpectrumEvent", "EventModelID=0x1000010", "EventCause=1",
				"AttributeIDList=0x12a56", "AttributeValList=x,y");
		// an ID that is not a number is skipped, and leaves its value without a pair
		fails(-1, unequal, "SetSpectrumModelAttrs", "ModelID=0x1000012", "AttributeIDList=0x118cd,x",
				"AttributeValList=Rack 9,45");
		fails(-1, unequal, "SetSpectrumAlarmAttrs", "AlarmID=5f0c0001", "AttributeIDList=0x11f4f,x",
				"AttributeValList=Closed,bob");
		fails(-1, unequal, "CreateSpectrumEvent", "EventModelID=0x1000010", "EventCause=1",
				"AttributeIDList=0x12a56,x", "AttributeValList=x,y");
	}

	@Test
	public void refusedWritesChangeNothing() throws Exception {
		// severity is read-only: the status beside it is not written either
		fails(0, "Failed to update alarm with ID=5f0c0001", "SetSpectrumAlarmAttrs", "AlarmID=5f0c0001",
				"AttributeIDList=0x11f4f,0x11f56", "AttributeValList=Closed,9");
		assertEquals("", text(alarm("5f0c0001"), "Status"));
		// The write of the unknown attribute ID 0x7777 passes the input checks and is refused with
		// result 0.
		fails(0, "Failed to update model with ID=0x1000010", "SetSpectrumModelAttrs", "ModelID=0x1000010",
				"AttributeIDList=0x7777", "AttributeValList=x");
	}

	@Test
	public void wordsThatAreNoBooleanAreRefused() throws Exception {
		// A word outside the accepted pairs is refused with result -1. ListSpectrumAlarms puts its
		// own prefix in front of the same message.
		fails(-1, "Invalid alarm acknowledge value set - [maybe]" + BOOLEANS, "AcknowledgeSpectrumAlarm",
				"AlarmID=5f0c0001", "AlarmAcknowledge=maybe");
		fails(-1, "Failed to fetch selected alarms - Invalid alarm clearable value set - [perhaps]" + BOOLEANS,
				"ListSpectrumAlarms", "AlarmClearable=perhaps");
		fails(-1, "Invalid hibernate mode value set - [later]" + BOOLEANS, "UpdateSpectrumModel",
				"ModelID=0x1000010", "ModelInHibernate=later");
		// the model list passes over such a word
		assertEquals(Arrays.asList("core-rtr-01"), models("ModelNamePrefix=core", "ModelInMaintenance=later"));
		// upper or lower case, a word is a boolean
		ok("AcknowledgeSpectrumAlarm", "AlarmID=5f0c0001", "AlarmAcknowledge=True");
		// Acknowledging with True reads back as acknowledged true.
		assertEquals("true", text(alarm("5f0c0001"), "Acknowledged"));
	}

	@Test
	public void listAttributesAreCappedAt128Values() throws Exception {
		// Builds 300 comma-separated names, if0 to if299.
		StringBuilder names = new StringBuilder("if0");
		for (int i = 1; i < 300; i++) {
			names.append(",if").append(i);
		}
		HashMap<Integer, String> values = new HashMap<Integer, String>();
		values.put(0x12db9, names.toString());
		Properties s = settings;
		// Writes the list directly through the server interface, without going through an
		// operation, and expects the update to report success.
		assertEquals(true, new SpectrumServerConnectionFactory().getServerXface("v9", s.getProperty("SpectrumDomainId"),
				s.getProperty("SpectrumUserId"), s.getProperty("SpectrumUserPwd"),
				Integer.valueOf(s.getProperty("SpectrumPort"))).updateModelAnyAttrs(0x1000010, values));
		RunnableServiceOperation op = ok("GetSpectrumModelAttrs", "ModelID=0x1000010", "AttributeIDList=0x12db9");
		C2OValue[] items = ((C2OValueArray) ((C2OValueMap) response(op, "Attr_12db9")).getC2Ofield("Value")
				.getC2OValue()).getC2OValue();
		// The answer holds 128 items: the first 127 values, if0 to if126, and then a note as the
		// last item.
		assertEquals(128, items.length);
		assertEquals("if126", items[126].toString());
		// The note gives the attribute ID in decimal: 77241 is 0x12db9.
		assertEquals("Returning [128] values out of [300] for attribute - 77241", items[127].toString());
		C2OValue model = response(ok("GetSpectrumModelData", "ModelID=0x1000010"), "Model");
		// GetSpectrumModelData's Interface_Names is capped at the same 128 items.
		assertEquals(128, ((C2OValueArray) ((C2OValueMap) model).getC2Ofield("Interface_Names").getC2OValue())
				.getC2OValue().length);
	}

	@Test
	public void troubleTicketWrittenAsLink() throws Exception {
		// With IsTroubleTicketURL=true the ticket ID is stored as an HTML link: the & and the
		// quotes in the URL and the angle brackets in the ID are escaped as entities.
		ok("UpdateSpectrumAlarm", "AlarmID=5f0c0001", "AlarmTicketID=INC<7>", "IsTroubleTicketURL=true",
				"TroubleTicketURL=http://t/?a=1&b=\"2\"");
		assertEquals("<a href=\"http://t/?a=1&amp;b=&quot;2&quot;\">INC&lt;7&gt;</a>",
				text(alarm("5f0c0001"), "TicketID"));
		// Without the switch the URL is passed over and the ticket ID is stored as plain text.
		ok("UpdateSpectrumAlarm", "AlarmID=5f0c0003", "AlarmTicketID=INC8", "TroubleTicketURL=http://t/8");
		assertEquals("INC8", text(alarm("5f0c0003"), "TicketID"));
	}
}
