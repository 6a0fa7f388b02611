/*
 * Stand-in for a Spectrum network-management server (it is not rebuilt): one landscape read from
 * a small data file, served over Java RMI on loopback. It logs one user account in, reads and
 * writes model and alarm attributes, searches models, alarms and events with the filters it is
 * sent, clears alarms and records new events. Changes last as long as the process.
 *
 * Start: java standin.spectrum.SpectrumStandIn <port> [data file]; the data file defaults to
 * landscape.txt beside this class.
 */
package standin.spectrum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SpectrumStandIn implements SpectrumService {
	private static final List<String> TYPES = Arrays.asList("Text", "Integer", "Boolean", "Date", "ObjectID",
			"ModelHandle", "IPAddress");
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** Held so that the served objects live as long as the process. */
	private static Object[] served;

	private String user;
	private String password;
	private int domain;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<Integer, AttrDef> alarmAttrs = new LinkedHashMap<Integer, AttrDef>();
	private final Map<Integer, String> typeNames = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Map<Integer, AttrDef>> typeAttrs = new HashMap<Integer, Map<Integer, AttrDef>>();
	private final Map<Integer, Integer> modelTypes = new LinkedHashMap<Integer, Integer>();
	private final Map<Integer, Map<Integer, Object>> models = new LinkedHashMap<Integer, Map<Integer, Object>>();
	private final Map<String, Map<Integer, Object>> alarms = new LinkedHashMap<String, Map<Integer, Object>>();
	private final List<Map<Integer, Object>> events = new ArrayList<Map<Integer, Object>>();

	/**
	 * Reads the landscape, one record a line, fields split by '|', lists by ','. See landscape.txt.
	 */
	public SpectrumStandIn(Reader data) throws IOException, StandInException {
		BufferedReader in = new BufferedReader(data);
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "user":
				user = f[1];
				password = f[2];
				break;
			case "domain":
				domain = Integer.decode(f[1]);
				break;
			case "mtype":
				typeNames.put(Integer.decode(f[1]), f[2]);
				typeAttrs.put(Integer.decode(f[1]), new LinkedHashMap<Integer, AttrDef>());
				break;
			case "mattr":
				for (Map.Entry<Integer, Map<Integer, AttrDef>> type : typeAttrs.entrySet()) {
					if (f[5].equals("*") || Arrays.asList(f[5].split(",")).contains("0x" + Integer.toHexString(type.getKey()))) {
						type.getValue().put(Integer.decode(f[1]), attr(f));
					}
				}
				break;
			case "aattr":
				alarmAttrs.put(Integer.decode(f[1]), attr(f));
				break;
			case "model":
				int handle = Integer.decode(f[1]);
				int type = Integer.decode(f[2]);
				modelTypes.put(handle, type);
				Map<Integer, Object> values = values(typeAttrs.get(type), f, 3);
				values.put(MODEL_HANDLE, handle);
				values.put(MODEL_TYPE_NAME, typeNames.get(type));
				models.put(handle, values);
				break;
			case "alarm":
				alarms.put(f[1], values(alarmAttrs, f, 2));
				break;
			case "event":
				Map<Integer, Object> event = new HashMap<Integer, Object>();
				event.put(EVENT_DATE, parse(DATE_FORMAT, f[5]));
				events.add(record(event, Integer.decode(f[1]), Integer.decode(f[2]), Integer.decode(f[3]), f[4]));
				break;
			default:
				throw new StandInException("Unknown record - " + line);
			}
		}
	}

	private static AttrDef attr(String[] f) {
		AttrDef def = new AttrDef();
		def.id = Integer.decode(f[1]);
		def.name = f[2];
		def.typeName = f[3];
		def.typeId = TYPES.indexOf(f[3]) + 1;
		def.readable = f[4].contains("r");
		def.writable = f[4].contains("w");
		def.list = f[4].contains("l");
		def.groupId = def.id >>> 16;
		return def;
	}

	/** Values given as id=text from field index start on, read by the catalogue. */
	private static Map<Integer, Object> values(Map<Integer, AttrDef> catalogue, String[] f, int start)
			throws StandInException {
		Map<Integer, Object> values = new HashMap<Integer, Object>();
		for (int i = start; i < f.length; i++) {
			int eq = f[i].indexOf('=');
			AttrDef def = catalogue.get(Integer.decode(f[i].substring(0, eq)));
			if (def == null) {
				throw new StandInException("Attribute not in catalogue - " + f[i]);
			}
			values.put(def.id, value(def, f[i].substring(eq + 1)));
		}
		return values;
	}

	/** Text read as the attribute's type; refused when it doesn't fit. */
	private static Object value(AttrDef def, String text) throws StandInException {
		if (def.list) {
			return text.isEmpty() ? new String[0] : text.split(",");
		}
		try {
			switch (def.typeName) {
			case "Integer":
			case "ObjectID":
			case "ModelHandle":
				return Integer.decode(text.trim());
			case "Boolean":
				if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
					throw new StandInException("Not a boolean - " + text);
				}
				return Boolean.valueOf(text);
			case "Date":
				return parse(DATE_FORMAT, text);
			case "IPAddress":
				if (!text.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
					throw new StandInException("Not an IP address - " + text);
				}
				return text;
			default:
				return text;
			}
		} catch (NumberFormatException ex) {
			throw new StandInException("Not an integer - " + text);
		}
	}

	private static Date parse(String format, String text) throws StandInException {
		try {
			return new SimpleDateFormat(format).parse(text);
		} catch (ParseException ex) {
			throw new StandInException("Not a date - " + text);
		}
	}

	/** Fills an event's standard attributes; answers it. */
	private Map<Integer, Object> record(Map<Integer, Object> event, int local, int model, int type, int severity,
			String creator) {
		Map<Integer, Object> m = models.get(model);
		event.put(EVENT_LOCAL_ID, local);
		event.put(EVENT_ID, String.format("%08x-%04x", domain, local));
		event.put(EVENT_MODEL, model);
		event.put(EVENT_TYPE, type);
		event.put(EVENT_SEVERITY, severity);
		event.put(EVENT_CREATOR, creator);
		event.put(EVENT_MODEL_NAME, m.get(MODEL_NAME));
		event.put(EVENT_MODEL_TYPE_NAME, m.get(MODEL_TYPE_NAME));
		return event;
	}

	private Map<Integer, Object> record(Map<Integer, Object> event, int model, int type, int severity, String creator) {
		return record(event, events.size() + 1, model, type, severity, creator);
	}

	private void check(String session) throws StandInException {
		if (!sessions.containsKey(session)) {
			throw new StandInException("Not logged in");
		}
	}

	private static Map<Integer, Object> select(Map<Integer, Object> values, int[] ids) {
		if (ids == null) {
			return new HashMap<Integer, Object>(values);
		}
		Map<Integer, Object> out = new HashMap<Integer, Object>();
		for (int id : ids) {
			if (values.containsKey(id)) {
				out.put(id, values.get(id));
			}
		}
		return out;
	}

	/** Checks every value first, so that a write is all or nothing. */
	private static void write(Map<Integer, AttrDef> catalogue, Map<Integer, Object> target, Map<Integer, String> values)
			throws StandInException {
		Map<Integer, Object> parsed = new HashMap<Integer, Object>();
		for (Map.Entry<Integer, String> e : values.entrySet()) {
			AttrDef def = catalogue.get(e.getKey());
			if (def == null) {
				throw new StandInException("Unknown attribute 0x" + Integer.toHexString(e.getKey()));
			}
			if (!def.writable) {
				throw new StandInException("Attribute 0x" + Integer.toHexString(e.getKey()) + " is read-only");
			}
			parsed.put(def.id, value(def, e.getValue()));
		}
		target.putAll(parsed);
	}

	static boolean matches(Filter f, Map<Integer, Object> values) throws StandInException {
		if (f == null) {
			return true;
		}
		if (f.left != null) {
			if (f.relation != Filter.AND) {
				throw new StandInException("Unknown filter operator " + f.relation);
			}
			return matches(f.left, values) && matches(f.right, values);
		}
		Object have = values.get(f.attr);
		if (have == null || f.value == null) {
			return false;
		}
		String text = String.valueOf(have);
		String want = String.valueOf(f.value);
		int cmp;
		if (have instanceof Number && f.value instanceof Number) {
			cmp = Long.compare(((Number) have).longValue(), ((Number) f.value).longValue());
		} else if (have instanceof Date && f.value instanceof Date) {
			cmp = ((Date) have).compareTo((Date) f.value);
		} else {
			cmp = text.compareTo(want);
		}
		switch (f.relation) {
		case Filter.EQUALS:
			return cmp == 0;
		case Filter.AT_MOST:
			return cmp <= 0;
		case Filter.AT_LEAST:
			return cmp >= 0;
		case Filter.CONTAINS:
			return text.contains(want);
		case Filter.STARTS_WITH:
			return text.startsWith(want);
		case Filter.ENDS_WITH:
			return text.endsWith(want);
		default:
			throw new StandInException("Unknown relation " + f.relation);
		}
	}

	public synchronized String login(String user, String password) throws StandInException {
		if (!this.user.equals(user) || !this.password.equals(password)) {
			throw new StandInException("Login refused for " + user);
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, user);
		return session;
	}

	public synchronized AttrDef[] alarmAttributes(String session) throws StandInException {
		check(session);
		return alarmAttrs.values().toArray(new AttrDef[0]);
	}

	private Map<Integer, Object> alarm(String session, String alarmId) throws StandInException {
		check(session);
		Map<Integer, Object> alarm = alarms.get(alarmId);
		if (alarm == null) {
			throw new StandInException("Unknown alarm " + alarmId);
		}
		return alarm;
	}

	public synchronized Map<Integer, Object> readAlarm(String session, String alarmId, int[] ids)
			throws StandInException {
		return select(alarm(session, alarmId), ids);
	}

	public synchronized void writeAlarm(String session, String alarmId, Map<Integer, String> values)
			throws StandInException {
		write(alarmAttrs, alarm(session, alarmId), values);
	}

	public synchronized void clearAlarm(String session, String alarmId) throws StandInException {
		if (!Boolean.TRUE.equals(alarm(session, alarmId).get(ALARM_CLEARABLE))) {
			throw new StandInException("Alarm " + alarmId + " is not clearable");
		}
		alarms.remove(alarmId);
	}

	public synchronized String[] findAlarms(String session, Filter filter) throws StandInException {
		check(session);
		List<String> found = new ArrayList<String>();
		for (Map.Entry<String, Map<Integer, Object>> e : alarms.entrySet()) {
			if (matches(filter, e.getValue())) {
				found.add(e.getKey());
			}
		}
		return found.toArray(new String[0]);
	}

	private Map<Integer, Object> model(String session, Integer handle) throws StandInException {
		check(session);
		Map<Integer, Object> model = models.get(handle);
		if (model == null) {
			throw new StandInException("Unknown model 0x" + Integer.toHexString(handle));
		}
		return model;
	}

	public synchronized ModelInfo model(String session, int handle) throws StandInException {
		Map<Integer, Object> values = model(session, Integer.valueOf(handle));
		ModelInfo info = new ModelInfo();
		info.handle = handle;
		info.name = (String) values.get(MODEL_NAME);
		info.domain = domain;
		info.typeHandle = modelTypes.get(handle);
		info.typeName = typeNames.get(info.typeHandle);
		info.catalogue = typeAttrs.get(info.typeHandle).values().toArray(new AttrDef[0]);
		return info;
	}

	public synchronized Map<Integer, Object> readModel(String session, int handle, int[] ids) throws StandInException {
		return select(model(session, Integer.valueOf(handle)), ids);
	}

	public synchronized void writeModel(String session, int handle, Map<Integer, String> values)
			throws StandInException {
		write(typeAttrs.get(modelTypes.get(handle)), model(session, Integer.valueOf(handle)), values);
	}

	public synchronized int[] findModels(String session, Filter filter) throws StandInException {
		check(session);
		List<Integer> found = new ArrayList<Integer>();
		for (Map.Entry<Integer, Map<Integer, Object>> e : models.entrySet()) {
			if (matches(filter, e.getValue())) {
				found.add(e.getKey());
			}
		}
		return found.stream().mapToInt(Integer::intValue).toArray();
	}

	public synchronized List<Map<Integer, Object>> findEvents(String session, Filter filter) throws StandInException {
		check(session);
		List<Map<Integer, Object>> found = new ArrayList<Map<Integer, Object>>();
		for (Map<Integer, Object> event : events) {
			if (matches(filter, event)) {
				found.add(new HashMap<Integer, Object>(event));
			}
		}
		return found;
	}

	public synchronized String createEvent(String session, int model, int type, int severity, Map<Integer, String> attrs)
			throws StandInException {
		model(session, Integer.valueOf(model));
		Map<Integer, Object> event = new HashMap<Integer, Object>(attrs);
		event.put(EVENT_DATE, new Date());
		events.add(record(event, model, type, severity, sessions.get(session)));
		return (String) event.get(EVENT_ID);
	}

	/** Server sockets bound to loopback only. */
	private static class LoopbackSockets implements RMIServerSocketFactory {
		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof LoopbackSockets;
		}

		@Override
		public int hashCode() {
			return 1;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Reader data = args.length > 1 ? Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)
				: new InputStreamReader(SpectrumStandIn.class.getResourceAsStream("landscape.txt"), StandardCharsets.UTF_8);
		System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
		SpectrumStandIn server = new SpectrumStandIn(data);
		LoopbackSockets sockets = new LoopbackSockets();
		Registry registry = LocateRegistry.createRegistry(port, null, sockets);
		registry.rebind(NAME, UnicastRemoteObject.exportObject(server, port, null, sockets));
		served = new Object[] { server, registry };
		System.out.println("Spectrum stand-in ready on port " + port);
	}
}
