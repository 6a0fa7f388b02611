/*
 * The start: a short host example that does the host platform's part and no more. It loads the
 * Spectrum service group, builds an operation's input map from the fields declared in
 * SpectrumSvcGroup.xml, and either runs the operation's runner or shows its form.
 *
 *   run  <Operation> [Field=Value ...]   runs it and prints the response and the reporting SQL
 *   edit <Operation> [Field=Value ...]   prints the form, applies each change through the field's
 *                                        listeners, and prints it again
 *
 * Array fields take comma-separated items; an array of value maps takes Keys:Values items. The
 * group settings come from spectrum-settings.properties beside this folder.
 */
package standin.host;

import com.lannonix.c2o.bean.C2OBoolean;
import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueArray;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.SvcOpDescriptor;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.reporting.C2OReportingSvcOpFields;
import com.lannonix.c2o.service.serviceoperation.RunnableServiceOperation;
import com.lannonix.c2o.service.serviceoperation.ServiceOperationDescriptor;
import com.lannonix.c2o.service.serviceoperation.spectrum.SvcGroup;
import com.lannonix.c2o.util.C2OException;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class Host {

	public static void main(String[] args) throws Exception {
		if (args.length < 2 || !(args[0].equals("run") || args[0].equals("edit"))) {
			System.err.println("usage: run|edit <Operation> [Field=Value ...]");
			System.exit(2);
		}
		Map<String, String> given = new LinkedHashMap<String, String>();
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq < 0) {
				System.err.println("Not Field=Value - " + args[i]);
				System.exit(2);
			}
			given.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		SvcGroup group = new SvcGroup();
		try {
			if (args[0].equals("run")) {
				RunnableServiceOperation op = run(group, args[1], given, settings());
				print(System.out, op);
				C2OReportingSvcOpFields reporting = new C2OReportingSvcOpFields(op);
				Map<Integer, String> sql = group.getListOfSQLStatements(op, reporting);
				System.out.println("Reporting SQL: " + sql.values() + " values " + reporting.getValues());
			} else {
				edit(System.out, group, args[1], given);
			}
		} catch (C2OException ex) {
			System.err.println(ex.getMessage());
			System.exit(1);
		}
	}

	/**
	 * The group settings from spectrum-settings.properties on the class path.
	 */
	public static Properties settings() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = Host.class.getClassLoader().getResourceAsStream("spectrum-settings.properties")) {
			settings.load(in);
		}
		return settings;
	}

	private static SvcOpDescriptor descriptor(SvcGroup group, String opName) throws C2OException {
		SvcOpDescriptor desc = group.getServiceOperation(opName).getDescriptor();
		if (desc == null) {
			throw new C2OException("Unknown operation - " + opName);
		}
		return desc;
	}

	/**
	 * A declared field's value from text: a boolean, an array of text or of Keys:Values maps, or text.
	 */
	private static C2OValue value(SvcOpDescriptor desc, String field, String text) throws C2OException {
		C2OValueTypeList type = desc.getFieldTypes().get(field);
		if (type == C2OValueTypeList.BOOLEAN) {
			C2OBoolean b = new C2OBoolean(false);
			b.setFrom(new C2OString(text));
			return b;
		}
		if (type != C2OValueTypeList.ARRAY) {
			return new C2OString(text);
		}
		String[] items = text.isEmpty() ? new String[0] : text.split(",");
		C2OValue[] values = new C2OValue[items.length];
		for (int i = 0; i < items.length; i++) {
			int colon = items[i].indexOf(':');
			if (!desc.isMapArray(field)) {
				values[i] = new C2OString(items[i]);
			} else if (colon < 0) {
				throw new C2OException("Not Keys:Values - " + items[i]);
			} else {
				C2OValueMap map = new C2OValueMap();
				map.addC2OField(new C2OField("Keys", new C2OString(items[i].substring(0, colon))));
				map.addC2OField(new C2OField("Values", new C2OString(items[i].substring(colon + 1))));
				values[i] = map;
			}
		}
		return new C2OValueArray(values);
	}

	/**
	 * The operation's map: every declared field with its default, or the value given.
	 */
	public static C2OValueMap inputMap(SvcOpDescriptor desc, Map<String, String> given) throws C2OException {
		for (String field : given.keySet()) {
			if (!desc.getFieldTypes().containsKey(field)) {
				throw new C2OException("Operation " + desc.getName() + " has no field " + field);
			}
		}
		C2OValueMap map = new C2OValueMap();
		for (Map.Entry<String, String> field : desc.getFieldDefaults().entrySet()) {
			String text = given.containsKey(field.getKey()) ? given.get(field.getKey()) : field.getValue();
			map.addC2OField(new C2OField(field.getKey(), value(desc, field.getKey(), text)));
		}
		return map;
	}

	/**
	 * Creates the runner that the group XML names and runs it on the input.
	 */
	public static RunnableServiceOperation run(SvcGroup group, String opName, Map<String, String> given,
			Properties settings) throws Exception {
		SvcOpDescriptor desc = descriptor(group, opName);
		RunnableServiceOperation op = (RunnableServiceOperation) Class.forName(desc.getRunnerClass())
				.getDeclaredConstructor().newInstance();
		op.setRequest(group.getGroupName(), inputMap(desc, given), settings, false);
		op.run();
		return op;
	}

	/**
	 * Shows the form as the operation adjusts it, then applies each change through the field.
	 */
	public static C2OValueMap edit(PrintStream out, SvcGroup group, String opName, Map<String, String> changes)
			throws C2OException {
		ServiceOperationDescriptor form = group.getServiceOperation(opName);
		SvcOpDescriptor desc = descriptor(group, opName);
		C2OValueMap changed = inputMap(desc, changes);
		C2OValueMap map = inputMap(desc, new LinkedHashMap<String, String>());
		form.adjustValueMapBeforeEditing(map, null, null);
		printForm(out, map);
		for (Map.Entry<String, String> change : changes.entrySet()) {
			C2OValue value = changed.getC2Ofield(change.getKey()).getC2OValue();
			boolean taken = map.getC2Ofield(change.getKey()).changeValue(map, value);
			out.println("Change " + change.getKey() + "=" + change.getValue() + (taken ? "" : " refused"));
			printForm(out, map);
		}
		return map;
	}

	private static void printForm(PrintStream out, C2OValueMap map) {
		for (C2OField field : map.getC2OField()) {
			boolean readOnly = field.getC2OValue().getConstraints().getC2OReadOnly().getIsReadOnly();
			out.println("  " + field.getName() + " = " + field.getC2OValue() + (readOnly ? "  (read-only)" : ""));
		}
	}

	public static void print(PrintStream out, RunnableServiceOperation op) {
		out.println("Response code: " + op.getResponseCode());
		out.println("Result: " + op.getResult());
		out.println("Reason: " + op.getReason());
		for (C2OField field : op.getResponseFields()) {
			print(out, "", field.getName(), field.getC2OValue());
		}
	}

	private static void print(PrintStream out, String indent, String name, C2OValue value) {
		if (value instanceof C2OValueMap) {
			out.println(indent + name + ":");
			for (C2OField field : ((C2OValueMap) value).getC2OField()) {
				print(out, indent + "  ", field.getName(), field.getC2OValue());
			}
		} else if (value instanceof C2OValueArray) {
			out.println(indent + name + ":");
			C2OValue[] items = ((C2OValueArray) value).getC2OValue();
			for (int i = 0; i < items.length; i++) {
				print(out, indent + "  ", "[" + i + "]", items[i]);
			}
		} else {
			out.println(indent + name + " = " + value);
		}
	}
}
