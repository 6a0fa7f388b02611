/*
 * Wraps the remote SpectrumService, looked up in an RMI registry, together with the session token
 * that its login returns. Every public server operation runs through call or write, which supply
 * the connection check, log failures and turn them into a failure value. The alarm, event and
 * model methods translate the server's raw maps and attribute definitions into this package's data
 * classes. toC2OAlarmValueMap turns an alarm into a field map. The session is set only in the
 * constructor, so a connection whose login failed stays unconnected.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OBoolean;
import com.lannonix.c2o.bean.C2ODate;
import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OFieldDisplayInformation;
import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.util.DateUtil;

import java.rmi.registry.LocateRegistry;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import standin.spectrum.AttrDef;
import standin.spectrum.ModelInfo;
import standin.spectrum.SpectrumService;

/**
 * A logged-in session with a Spectrum server. Without a connection every fetch answers null and
 * every write false, which is how the runners tell "no connection" from "not found".
 */
public class SpectrumServerConnection {
	private static Logger logger = Logger.getLogger(SpectrumServerConnection.class);
	private SpectrumService server;
	/**
	 * Null until login succeeds, and connected tests only this field. A registry that was found
	 * but a refused login therefore still counts as unconnected.
	 */
	private String session;

	private interface Call<T> {
		T run() throws Exception;
	}

	/**
	 * A port of 0 or below selects SpectrumService.DEFAULT_PORT. Exceptions from the lookup or the
	 * login are logged and swallowed, so construction never throws. When the lookup succeeds but
	 * the login fails, server is set while session stays null.
	 */
	SpectrumServerConnection(String host, int port, String user, String pwd) {
		try {
			server = (SpectrumService) LocateRegistry.getRegistry(host, port > 0 ? port : SpectrumService.DEFAULT_PORT)
					.lookup(SpectrumService.NAME);
			session = server.login(user, pwd);
		} catch (Exception ex) {
			logger.error("Cannot connect to Spectrum server <" + host + "> as user <" + user + "> - " + ex.getMessage());
		}
	}

	public boolean connected() {
		return session != null;
	}

	/**
	 * Runs a server call; answers failed when there is no connection or the server refuses.
	 */
	private <T> T call(String what, T failed, Call<T> call) {
		if (!connected()) {
			return failed;
		}
		try {
			return call.run();
		} catch (Exception ex) {
			logger.warn(what + " - " + ex.getMessage());
			return failed;
		}
	}

	/**
	 * The inner call's result is ignored, so true means only that the call returned without
	 * throwing.
	 */
	private boolean write(String what, Call<Object> call) {
		return call(what, false, () -> {
			call.run();
			return true;
		});
	}

	/**
	 * ids sets the length, so values needs at least as many entries. A repeated ID keeps its last
	 * value; for example, ids {1,2,1} with values {a,b,c} give {1=c, 2=b}.
	 */
	private static HashMap<Integer, String> pairs(int[] ids, String[] values) {
		HashMap<Integer, String> pairs = new HashMap<Integer, String>();
		for (int i = 0; i < ids.length; i++) {
			pairs.put(ids[i], values[i]);
		}
		return pairs;
	}

	/**
	 * Fills prop with what the server's catalogue says of the attribute.
	 */
	private static <T extends SpectrumAttributeProperty> T property(T prop, AttrDef def) {
		// The generic type lets one copy routine fill either a plain SpectrumAttributeProperty or
		// a ModelTypeAttribute and hand back the same object.
		prop.id = def.id;
		prop.name = def.name;
		prop.typeId = def.typeId;
		prop.typeName = def.typeName;
		prop.groupId = def.groupId;
		prop.readable = def.readable;
		prop.writable = def.writable;
		prop.isList = def.list;
		return prop;
	}

	/* alarms */

	/**
	 * The alarm's own attributes; in full, also its model's name and type name.
	 */
	public SpectrumAlarm getAlarm(String alarmID, boolean full) {
		return call("Cannot read alarm " + alarmID, null, () -> {
			// The raw map goes straight into SpectrumAlarm's constructor, which defaults any field
			// that the map lacks.
			SpectrumAlarm alarm = new SpectrumAlarm(alarmID, server.readAlarm(session, alarmID, null));
			if (full) {
				// A full read costs a second server call per alarm. If that call throws, the whole
				// alarm becomes null rather than being returned without model data.
				ModelInfo model = server.model(session, alarm.modelHandle);
				alarm.modelName = model.name;
				alarm.modelTypeName = model.typeName;
			}
			return alarm;
		});
	}

	public SpectrumAlarm[] fetchAlarms(SpectrumFilter filter, boolean full) {
		String[] ids = call("Cannot search alarms", null,
				() -> server.findAlarms(session, filter == null ? null : filter.node));
		// Null here means the search failed or there is no connection, and it is passed up
		// unchanged. An empty ID array gives an empty result array.
		if (ids == null) {
			return null;
		}
		List<SpectrumAlarm> alarms = new ArrayList<SpectrumAlarm>();
		// Each ID is read separately through getAlarm. An alarm whose read fails is left out, so
		// the result can be shorter than the ID list.
		for (String id : ids) {
			SpectrumAlarm alarm = getAlarm(id, full);
			if (alarm != null) {
				alarms.add(alarm);
			}
		}
		return alarms.toArray(new SpectrumAlarm[0]);
	}

	public HashMap<Integer, SpectrumAttributeValue> getAlarmAttributes(String alarmID, int[] attrIDs) {
		return call("Cannot read attributes of alarm " + alarmID, null, () -> {
			// The whole alarm catalogue is fetched first, so that each returned value can be typed
			// by its definition. The result is keyed by the definition's ID, which equals the
			// returned key.
			HashMap<Integer, AttrDef> catalogue = new HashMap<Integer, AttrDef>();
			for (AttrDef def : server.alarmAttributes(session)) {
				catalogue.put(def.id, def);
			}
			HashMap<Integer, SpectrumAttributeValue> values = new HashMap<Integer, SpectrumAttributeValue>();
			for (Map.Entry<Integer, Object> e : server.readAlarm(session, alarmID, attrIDs).entrySet()) {
				AttrDef def = catalogue.get(e.getKey());
				// SpectrumValue derives its type code from def.typeName and def.list; for example,
				// a non-list Integer attribute gets code 1, and any list gets 12.
				values.put(def.id, new SpectrumAttributeValue(property(new SpectrumAttributeProperty(), def),
						new SpectrumValue(def.typeName, def.list, e.getValue())));
			}
			return values;
		});
	}

	public SpectrumAlarm.SpectrumAlarmAttributes[] getAlarmAttributesList() {
		return call("Cannot read the alarm attribute catalogue", null, () -> {
			AttrDef[] defs = server.alarmAttributes(session);
			SpectrumAlarm.SpectrumAlarmAttributes[] attrs = new SpectrumAlarm.SpectrumAlarmAttributes[defs.length];
			for (int i = 0; i < defs.length; i++) {
				attrs[i] = new SpectrumAlarm.SpectrumAlarmAttributes();
				attrs[i].alarmAttrID = defs[i].id;
				attrs[i].alarmAttrName = defs[i].name;
				attrs[i].alarmAttrType = defs[i].typeName;
				attrs[i].alarmAttrGroupID = defs[i].groupId;
				attrs[i].readable = defs[i].readable;
				attrs[i].writable = defs[i].writable;
				attrs[i].isList = defs[i].list;
			}
			return attrs;
		});
	}

	private boolean setAlarmValue(String alarmID, int attrID, String value) {
		// Each single-attribute setter funnels into one writeAlarm call with a map of one pair.
		return setAlarmMultipleValues(alarmID, new int[] { attrID }, new String[] { value });
	}

	public boolean setAlarmAck(String alarmID, boolean acknowledged) {
		// The flag is written as the Spectrum true or false string, not as a Boolean.
		return setAlarmValue(alarmID, SpectrumAlarm.ACKNOWLEDGED,
				acknowledged ? SvcConstants.SPECTRUM_TRUE_STRING : SvcConstants.SPECTRUM_FALSE_STRING);
	}

	public boolean setAlarmWebURL(String alarmID, String url) {
		return setAlarmValue(alarmID, SpectrumAlarm.WEB_URL, url);
	}

	public boolean setAlarmTicketID(String alarmID, String ticketID) {
		return setAlarmValue(alarmID, SpectrumAlarm.TICKET_ID, ticketID);
	}

	public boolean setAlarmTroubleshooter(String alarmID, String troubleshooter) {
		return setAlarmValue(alarmID, SpectrumAlarm.TROUBLESHOOTER, troubleshooter);
	}

	public boolean setAlarmStatus(String alarmID, String status) {
		return setAlarmValue(alarmID, SpectrumAlarm.STATUS, status);
	}

	public boolean setAlarmMultipleValues(String alarmID, int[] attrIDs, String[] values) {
		// Answers true only if writeAlarm returned. IDs and values are paired by position through
		// pairs.
		return write("Cannot update alarm " + alarmID,
				() -> { server.writeAlarm(session, alarmID, pairs(attrIDs, values)); return null; });
	}

	public boolean clearAlarm(String alarmID) {
		return write("Cannot clear alarm " + alarmID, () -> { server.clearAlarm(session, alarmID); return null; });
	}

	/**
	 * The alarm's standard fields, blank for a null alarm, then the extra fields.
	 */
	public C2OValueMap toC2OAlarmValueMap(SpectrumAlarm alarm, C2OField[] addtnlFields) {
		C2OValueMap vm = new C2OValueMap();
		C2OFieldDisplayInformation info = new C2OFieldDisplayInformation();
		info.setPage("Alarms");
		// A null alarm still yields all 13 standard fields, with empty text, severity 0, false
		// flags and a null date.
		boolean none = alarm == null;
		Date created = none ? null : alarm.creationDate;

		vm.addC2OField(new C2OField("ID", new C2OString(none ? "" : alarm.id)));
		vm.addC2OField(new C2OField("Severity", new C2OInteger(none ? 0 : alarm.severity)));
		// created is null both for a null alarm and for an alarm whose map had no creation date.
		vm.addC2OField(new C2OField("DateCreated", new C2ODate(created, created, DateUtil.getLongDateTimeFormat())));
		vm.addC2OField(new C2OField("Acknowledged", new C2OBoolean(!none && alarm.acknowledged)));
		vm.addC2OField(new C2OField("Clearable", new C2OBoolean(!none && alarm.clearable)));
		vm.addC2OField(new C2OField("Status", new C2OString(none ? "" : alarm.status)));
		vm.addC2OField(new C2OField("Troubleshooter", new C2OString(none ? "" : alarm.troubleshooter)));
		vm.addC2OField(new C2OField("TicketID", new C2OString(none ? "" : alarm.ticketID)));
		vm.addC2OField(new C2OField("URL", new C2OString(none ? "" : alarm.webURL)));
		// Cause and handle become 0x-prefixed lowercase hex text; for example, cause 66306 becomes
		// 0x10302.
		vm.addC2OField(new C2OField("Cause", new C2OString(none ? "" : "0x" + Integer.toHexString(alarm.cause))));
		vm.addC2OField(new C2OField("ModelHandle", new C2OString(none ? "" : "0x" + Integer.toHexString(alarm.modelHandle))));
		vm.addC2OField(new C2OField("ModelName", new C2OString(none ? "" : alarm.modelName)));
		vm.addC2OField(new C2OField("ModelTypeName", new C2OString(none ? "" : alarm.modelTypeName)));
		if (addtnlFields != null) {
			for (C2OField fld : addtnlFields) {
				vm.addC2OField(fld);
			}
		}
		// This loop runs after the extra fields are added, so they too are placed on the Alarms
		// page.
		for (C2OField field : vm.getC2OField()) {
			field.setC2OFieldDisplayInformation(info);
		}
		return vm;
	}

	/* events */

	public String createEvent(int modelHandle, int cause, int severity) {
		return createEvent(modelHandle, cause, severity, new HashMap<Integer, String>());
	}

	public String createEvent(SpectrumEvent.CreateEventAttributes attrs) {
		// The arrays are paired before call runs, so the pairing happens even when there is no
		// connection.
		return createEvent(attrs.evModelID, attrs.evCauseID, attrs.evSeverity, pairs(attrs.attrIDs, attrs.attrValues));
	}

	private String createEvent(int modelHandle, int cause, int severity, HashMap<Integer, String> attrs) {
		// Answers the string the server returns, or null on failure or when there is no
		// connection.
		return call("Cannot create event on model 0x" + Integer.toHexString(modelHandle), null,
				() -> server.createEvent(session, modelHandle, cause, severity, attrs));
	}

	public SpectrumEvent[] fetchEvents(SpectrumFilter filter) {
		return call("Cannot search events", null, () -> {
			// Each returned map becomes a SpectrumEvent as it is, in the server's order. Unlike
			// fetchAlarms, no second read is made per event.
			List<Map<Integer, Object>> found = server.findEvents(session, filter == null ? null : filter.node);
			SpectrumEvent[] events = new SpectrumEvent[found.size()];
			for (int i = 0; i < events.length; i++) {
				events[i] = new SpectrumEvent(found.get(i));
			}
			return events;
		});
	}

	/* models */

	/**
	 * The model's identity; in full, also its type's attribute catalogue.
	 */
	public SpectrumModel.CsCorbaModel getCsCModel(int modelHandle, boolean full) {
		return call("Cannot read model 0x" + Integer.toHexString(modelHandle), null, () -> {
			// The identity fields come from one model call. The catalogue in the same answer is
			// copied only in full mode, keyed by attribute ID.
			ModelInfo info = server.model(session, modelHandle);
			SpectrumModel.CsCorbaModel model = new SpectrumModel.CsCorbaModel();
			model.id = info.handle;
			model.name = info.name;
			model.domainID = info.domain;
			model.typeID = info.typeHandle;
			model.typeName = info.typeName;
			if (full) {
				for (AttrDef def : info.catalogue) {
					model.mTypeAttr.put(def.id, property(new SpectrumModel.ModelTypeAttribute(), def));
				}
			}
			return model;
		});
	}

	/**
	 * Values as text: dates in the Spectrum date format, handles and object IDs in 0x hex, lists as
	 * lists of text.
	 */
	private HashMap<Integer, SpectrumModel.ModelTypeAttrValue> modelValues(int modelHandle, int[] attrIDs,
			boolean withTypes) throws Exception {
		// Reads the model's catalogue to type each value, then reads the values. This runs inside
		// call, so an exception here fails the whole request.
		HashMap<Integer, AttrDef> catalogue = new HashMap<Integer, AttrDef>();
		for (AttrDef def : server.model(session, modelHandle).catalogue) {
			catalogue.put(def.id, def);
		}
		HashMap<Integer, SpectrumModel.ModelTypeAttrValue> values = new HashMap<Integer, SpectrumModel.ModelTypeAttrValue>();
		for (Map.Entry<Integer, Object> e : server.readModel(session, modelHandle, attrIDs).entrySet()) {
			SpectrumModel.ModelTypeAttrValue value = new SpectrumModel.ModelTypeAttrValue();
			AttrDef def = catalogue.get(e.getKey());
			if (e.getValue() instanceof String[]) {
				value.isListString = true;
				value.stringListValue = (String[]) e.getValue();
			} else {
				value.isSimpleString = true;
				// The Date check comes before the catalogue check, so dates are formatted by the
				// object's class. Only ModelHandle or ObjectID values get hex; for example,
				// 16777232 becomes 0x1000010.
				if (e.getValue() instanceof Date) {
					value.stringValue = new SimpleDateFormat(SvcConstants.SPECTRUM_DATE_FORMAT).format(e.getValue());
				} else if (def.typeName.equals("ModelHandle") || def.typeName.equals("ObjectID")) {
					value.stringValue = "0x" + Integer.toHexString((Integer) e.getValue());
				} else {
					// Every other value, including integers of other types and booleans, goes
					// through String.valueOf; for example, true stays "true".
					value.stringValue = String.valueOf(e.getValue());
				}
			}
			if (withTypes) {
				// The type data is a fresh ModelTypeAttribute filled from the same catalogue entry
				// that typed the value.
				value.mTypeAttr = property(new SpectrumModel.ModelTypeAttribute(), def);
			}
			values.put(e.getKey(), value);
		}
		return values;
	}

	/**
	 * The chosen attribute values of one model, with their type data.
	 */
	public HashMap<Integer, SpectrumModel.ModelTypeAttrValue> getModelAttrValList(int modelHandle, int[] attrIDs) {
		return call("Cannot read attributes of model 0x" + Integer.toHexString(modelHandle), null,
				() -> modelValues(modelHandle, attrIDs, true));
	}

	/**
	 * All attribute values of one model, with their type data when asked.
	 */
	public HashMap<Integer, SpectrumModel.ModelTypeAttrValue> getModelAttrValList(int modelHandle, boolean withTypes) {
		// This variant passes a null ID list to readModel.
		return call("Cannot read attributes of model 0x" + Integer.toHexString(modelHandle), null,
				() -> modelValues(modelHandle, null, withTypes));
	}

	/**
	 * The standard attribute values of each model.
	 */
	public List<HashMap<Integer, SpectrumModel.ModelTypeAttrValue>> getModelAttrValList(int[] modelHandles) {
		// A null handle array answers null even before the connection is checked.
		if (modelHandles == null) {
			return null;
		}
		// One call wraps the whole loop, so one model that fails to read makes the whole list null
		// rather than dropping just that model.
		return call("Cannot read models", null, () -> {
			List<HashMap<Integer, SpectrumModel.ModelTypeAttrValue>> models = new ArrayList<HashMap<Integer, SpectrumModel.ModelTypeAttrValue>>();
			for (int handle : modelHandles) {
				// Only the standard attributes are read, without type data. Results line up with
				// modelHandles by index.
				models.add(modelValues(handle, SpectrumModel.StdModelAttributes, false));
			}
			return models;
		});
	}

	public int[] fetchModelIDList(SpectrumFilter filter) {
		return call("Cannot search models", null, () -> server.findModels(session, filter == null ? null : filter.node));
	}

	public boolean updateModelAnyAttrs(int modelHandle, HashMap<Integer, String> values) {
		return write("Cannot update model 0x" + Integer.toHexString(modelHandle),
				() -> { server.writeModel(session, modelHandle, values); return null; });
	}

	/**
	 * Writes through the same path as updateModelAnyAttrs, and nothing limits the map to standard
	 * attributes.
	 */
	public boolean updateModelStdAttrs(int modelHandle, HashMap<Integer, String> values) {
		return updateModelAnyAttrs(modelHandle, values);
	}

	/**
	 * In maintenance the model is not managed: its manage attribute is written false.
	 */
	public boolean setModelMaintenance(int modelHandle, boolean inMaintenance) {
		HashMap<Integer, String> values = new HashMap<Integer, String>();
		values.put(SpectrumModel.MANAGE, inMaintenance ? SvcConstants.SPECTRUM_FALSE_STRING : SvcConstants.SPECTRUM_TRUE_STRING);
		return updateModelAnyAttrs(modelHandle, values);
	}

	/**
	 * Hibernating, the model's hibernate attribute is written true, as UpdateModelRunner does.
	 */
	public boolean setModelHibernate(int modelHandle, boolean inHibernate) {
		HashMap<Integer, String> values = new HashMap<Integer, String>();
		values.put(SpectrumModel.HIBERNATE, inHibernate ? SvcConstants.SPECTRUM_TRUE_STRING : SvcConstants.SPECTRUM_FALSE_STRING);
		return updateModelAnyAttrs(modelHandle, values);
	}
}
