/*
 * Gives each Spectrum test a new SpectrumStandIn Java process, started before the test and stopped
 * after it, so writes made by one test never reach the next. Operations run through Host.run with
 * a new SvcGroup and settings that point at that process. ok and fails check the outcome, and
 * response, text and column read values out of the response fields.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueArray;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.service.serviceoperation.RunnableServiceOperation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;

import standin.host.Host;
import standin.spectrum.SpectrumStandIn;

/**
 * Starts a fresh Spectrum stand-in process on a free loopback port for each test, and runs
 * operations through the start as the host does.
 */
public abstract class StandInTestBase {
	private Process server;
	protected Properties settings;

	@Before
	public void startServer() throws Exception {
		int port;
		// Binding port 0 on loopback lets the system pick a free port; the socket is closed at
		// once so that the child process can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// Under Surefire the test class path is in surefire.test.class.path, and otherwise in
		// java.class.path, so the child can load SpectrumStandIn.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				classPath, SpectrumStandIn.class.getName(), String.valueOf(port)).redirectErrorStream(true).start();
		// Blocks until the child prints its first line. Its errors go to the same stream, so a
		// failed start shows in the assertion message.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue("stand-in did not start: " + line, line != null && line.contains("ready"));
		// Fresh settings for each test, so changes such as a removed password stay within that
		// test.
		settings = Host.settings();
		settings.setProperty("SpectrumPort", String.valueOf(port));
	}

	@After
	public void stopServer() throws Exception {
		// Waiting for the process to end keeps one test's process from overlapping the next one.
		server.destroy();
		server.waitFor();
	}

	protected RunnableServiceOperation run(String op, String... fieldValues) throws Exception {
		return runWith(settings, op, fieldValues);
	}

	protected static RunnableServiceOperation runWith(Properties settings, String op, String... fieldValues)
			throws Exception {
		// Each entry splits at its first =, so a value may contain = itself, as a URL query does.
		// An entry without = throws StringIndexOutOfBoundsException, and a repeated field keeps
		// its last value.
		Map<String, String> given = new LinkedHashMap<String, String>();
		for (String fv : fieldValues) {
			given.put(fv.substring(0, fv.indexOf('=')), fv.substring(fv.indexOf('=') + 1));
		}
		return Host.run(new SvcGroup(), op, given, settings);
	}

	/** Runs the operation and checks that it completed. */
	protected RunnableServiceOperation ok(String op, String... fieldValues) throws Exception {
		RunnableServiceOperation done = run(op, fieldValues);
		// The reason is the assertion message, so a failed run shows why it failed; result 1 marks
		// success.
		assertEquals(done.getReason(), "Completed", done.getResponseCode());
		assertEquals(1L, done.getResult());
		return done;
	}

	/** Runs the operation and checks its failure: result and reason. */
	protected RunnableServiceOperation fails(long result, String reason, String op, String... fieldValues)
			throws Exception {
		RunnableServiceOperation done = run(op, fieldValues);
		assertEquals("Failed", done.getResponseCode());
		assertEquals(result, done.getResult());
		assertEquals(reason, done.getReason());
		return done;
	}

	/** The alarm as GetSpectrumAlarmData answers it. */
	protected C2OValue alarm(String id) throws Exception {
		return response(ok("GetSpectrumAlarmData", "AlarmID=" + id), "Alarm");
	}

	/** The names of the models that ListSpectrumModels finds. */
	protected List<String> models(String... filters) throws Exception {
		return column(ok("ListSpectrumModels", filters), "Models", "ModelName");
	}

	/**
	 * Returns the value of the first response field with this name, and fails the test with an
	 * AssertionError when no field has it.
	 */
	protected static C2OValue response(RunnableServiceOperation op, String name) {
		for (C2OField field : op.getResponseFields()) {
			if (field.getName().equals(name)) {
				return field.getC2OValue();
			}
		}
		throw new AssertionError("no response field " + name);
	}

	/** The text of a field of a value map. */
	protected static String text(C2OValue map, String name) {
		// The value must be a C2OValueMap, and String.valueOf turns a null field value into the
		// text null.
		return String.valueOf(((C2OValueMap) map).getC2Ofield(name).getC2OValue());
	}

	/** The text of one field in each map of an array response field. */
	protected static List<String> column(RunnableServiceOperation op, String arrayField, String name) {
		List<String> texts = new ArrayList<String>();
		// The named field must hold a C2OValueArray of value maps, and the texts keep the array's
		// order.
		for (C2OValue map : ((C2OValueArray) response(op, arrayField)).getC2OValue()) {
			texts.add(text(map, name));
		}
		return texts;
	}
}
