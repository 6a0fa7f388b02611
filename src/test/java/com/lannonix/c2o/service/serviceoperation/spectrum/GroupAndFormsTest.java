/*
 * Checks the Spectrum service group with no server process running. Each operation name must
 * resolve to a descriptor whose runner class builds reflectively and reports that same name, and a
 * few names must map to their form classes. The reporting SQL for a failed run must carry the five
 * reported values. A second test opens each operation form through Host.edit with its switch field
 * off and then on, and checks which fields become read-only.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.reporting.C2OReportingSvcOpFields;
import com.lannonix.c2o.service.serviceoperation.RunnableServiceOperation;
import com.lannonix.c2o.service.serviceoperation.ServiceOpXmlImpl;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import standin.host.Host;

/**
 * The group (its XML, form classes and reporting SQL) and the operation forms.
 */
public class GroupAndFormsTest {
	/**
	 * The eighteen operation names the group must serve, each looked up by its exact name.
	 */
	private static final List<String> OPERATIONS = Arrays.asList("ListSpectrumAlarms", "GetSpectrumAlarmData",
			"GetSpectrumAlarmAttrs", "ListSpectrumAlarmAttrs", "UpdateSpectrumAlarm", "AcknowledgeSpectrumAlarm",
			"ClearSpectrumAlarm", "SetSpectrumAlarmAttrs", "ListSpectrumEvents", "CreateSpectrumEvent",
			"ListSpectrumModels", "GetSpectrumModelData", "GetSpectrumModelAttrs", "ListSpectrumModelAttrs",
			"UpdateSpectrumModel", "SetSpectrumModelAttrs", "SetSpectrumModelMaintenance", "SetSpectrumModelHibernate");

	/** operation, switch field, fields read-only while it is off, fields read-only while it is on */
	private static final String[][] FORMS = {
			{ "GetSpectrumAlarmAttrs", "UseArray", "AttributeArray", "AttributeIDList" },
			{ "GetSpectrumModelAttrs", "UseArray", "AttributeArray", "AttributeIDList" },
			{ "SetSpectrumAlarmAttrs", "UseValueMap", "AttributeVmArray", "AttributeIDList,AttributeValList" },
			{ "SetSpectrumModelAttrs", "UseValueMap", "AttributeVmArray", "AttributeIDList,AttributeValList" },
			{ "CreateSpectrumEvent", "UseValueMap", "AttributeVmArray", "AttributeIDList,AttributeValList" },
			{ "UpdateSpectrumAlarm", "IsTroubleTicketURL", "TroubleTicketURL", "" },
			{ "ListSpectrumModels", "UseIPAddressMask", "ModelIPAddressMask", "" } };

	@Test
	public void groupHandsOutRunnersFormsAndReportingSql() throws Exception {
		SvcGroup group = new SvcGroup();
		for (String name : OPERATIONS) {
			// The runner class named in the descriptor needs a no-argument constructor that
			// newInstance can reach, or the reflective call throws.
			SvcOp runner = (SvcOp) Class.forName(group.getServiceOperation(name).getDescriptor().getRunnerClass())
					.getDeclaredConstructor().newInstance();
			assertEquals(name, runner.getOperationName());
		}
		assertTrue(group.getServiceOperation("GetSpectrumAlarmAttrs") instanceof GetAlarmAttributesOperation);
		assertTrue(group.getServiceOperation("GetSpectrumModelAttrs") instanceof GetModelAttributesOperation);
		assertTrue(group.getServiceOperation("SetSpectrumModelAttrs") instanceof SetModelAttributesOperation);
		// ClearSpectrumAlarm gets the plain ServiceOpXmlImpl, and the exact class is compared, so
		// a subclass would fail this check.
		assertEquals(ServiceOpXmlImpl.class, group.getServiceOperation("ClearSpectrumAlarm").getClass());

		// No server runs here and no AlarmID is given, so the operation is refused on its input
		// with result -1, which gives the failed run whose values are reported below.
		RunnableServiceOperation op = StandInTestBase.runWith(Host.settings(), "GetSpectrumAlarmData");
		C2OReportingSvcOpFields fields = new C2OReportingSvcOpFields(op);
		// The map holds one statement, at key 0: an INSERT with five placeholders that match the
		// five values in fields, namely group, operation, response code, result and reason.
		HashMap<Integer, String> sql = group.getListOfSQLStatements(op, fields);
		assertEquals(1, sql.size());
		assertTrue(sql.get(0), sql.get(0).startsWith("INSERT INTO") && sql.get(0).endsWith("VALUES (?, ?, ?, ?, ?)"));
		assertEquals(Arrays.<Object>asList("Spectrum", "GetSpectrumAlarmData", "Failed", -1L,
				"Failed to fetch specified Alarm - Invalid/absent Alarm ID"), fields.getValues());
	}

	/**
	 * Follows the field's value to its constraints and returns the read-only flag.
	 */
	private static boolean readOnly(C2OValueMap map, String field) {
		return map.getC2Ofield(field).getC2OValue().getConstraints().getC2OReadOnly().getIsReadOnly();
	}

	@Test
	public void formsFollowTheirSwitchField() throws Exception {
		SvcGroup group = new SvcGroup();
		// Discards what Host.edit prints.
		PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
		for (String[] form : FORMS) {
			// The empty map leaves the switch unset, which must give the off state; the second
			// call sets the switch to true.
			C2OValueMap off = Host.edit(quiet, group, form[0], Collections.<String, String>emptyMap());
			C2OValueMap on = Host.edit(quiet, group, form[0], Collections.singletonMap(form[1], "true"));
			for (String field : form[2].split(",")) {
				assertTrue(form[0] + " " + field, readOnly(off, field));
				assertFalse(form[0] + " " + field, readOnly(on, field));
			}
			// An empty fourth entry means that no field locks when the switch is on. Splitting an
			// empty string would give one empty field name, so a zero-length array is used
			// instead.
			for (String field : form[3].isEmpty() ? new String[0] : form[3].split(",")) {
				assertFalse(form[0] + " " + field, readOnly(off, field));
				assertTrue(form[0] + " " + field, readOnly(on, field));
			}
		}
	}
}
