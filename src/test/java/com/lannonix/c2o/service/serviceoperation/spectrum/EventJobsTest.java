/*
 * Runs the event operations against a new SpectrumStandIn process through the StandInTestBase
 * helpers. It checks the columns of the seeded event list, then creates an event and reads it back
 * by the ID it was given.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import static org.junit.Assert.assertEquals;

import com.lannonix.c2o.service.serviceoperation.RunnableServiceOperation;

import java.util.Arrays;

import org.junit.Test;

/**
 * The event jobs through the start against the Spectrum stand-in.
 */
public class EventJobsTest extends StandInTestBase {

	@Test
	public void listEvents() throws Exception {
		// The three seeded events come back in server ID order 1, 2, 3, and each column is read in
		// that order.
		RunnableServiceOperation op = ok("ListSpectrumEvents");
		assertEquals(Arrays.asList("core-rtr-01", "edge-rtr-02", "lab-srv-01"), column(op, "Events", "ModelName"));
		assertEquals(Arrays.asList("operator", "admin", "operator"), column(op, "Events", "Creator"));
		assertEquals(Arrays.asList("0x10009", "0x10302", "0x10001"), column(op, "Events", "EventType"));
		assertEquals(Arrays.asList("1", "2", "3"), column(op, "Events", "ServerSpecficID"));
	}

	@Test
	public void createEvent() throws Exception {
		// EventCause 0x10f01 comes back as the event's EventType, and the creator is the operator
		// account that the settings log in with.
		String id = response(ok("CreateSpectrumEvent", "EventModelID=0x1000013", "EventCause=0x10f01",
				"EventSeverity=4", "AttributeIDList=0x12a56", "AttributeValList=hello"), "EventID").toString();
		// Filtering by the returned EventID yields only this event, whose model 0x1000013 is
		// listed under the name spare-srv-04.
		RunnableServiceOperation op = ok("ListSpectrumEvents", "EventID=" + id);
		assertEquals(Arrays.asList("spare-srv-04"), column(op, "Events", "ModelName"));
		assertEquals(Arrays.asList("Pingable"), column(op, "Events", "ModelTypeName"));
		assertEquals(Arrays.asList("0x10f01"), column(op, "Events", "EventType"));
		assertEquals(Arrays.asList("4"), column(op, "Events", "Severity"));
		assertEquals(Arrays.asList("operator"), column(op, "Events", "Creator"));
	}
}
