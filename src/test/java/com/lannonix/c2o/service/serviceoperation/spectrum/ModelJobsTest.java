/*
 * Runs the model operations against a new SpectrumStandIn process. It lists models by type, reads
 * one model's data and chosen attributes, and lists a model's attribute catalogue. Each write
 * (update, attribute set, maintenance, hibernate) is checked by reading the model back with
 * GetSpectrumModelData or by listing again. StandInTestBase starts a new process for each test, so
 * the writes of one test never reach another.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import static org.junit.Assert.assertEquals;

import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.service.serviceoperation.RunnableServiceOperation;

import java.util.Arrays;

import org.junit.Test;

/**
 * The model jobs through the start against the Spectrum stand-in; writes are read back.
 */
public class ModelJobsTest extends StandInTestBase {

	/**
	 * Returns the Model value map that GetSpectrumModelData gives for this ID; ok fails the test
	 * if the call does not complete.
	 */
	private C2OValue model(String id) throws Exception {
		return response(ok("GetSpectrumModelData", "ModelID=" + id), "Model");
	}

	@Test
	public void listModels() throws Exception {
		// Only the two Rtr_Cisco models match, and they are listed in model ID order.
		RunnableServiceOperation op = ok("ListSpectrumModels", "ModelTypeName=Rtr_Cisco");
		assertEquals(Arrays.asList("0x1000010", "0x1000011"), column(op, "Models", "ModelID"));
		assertEquals(Arrays.asList("10.20.1.1", "10.20.2.1"), column(op, "Models", "ModelIPAddress"));
		assertEquals(Arrays.asList("60", "120"), column(op, "Models", "ModelPollingInterval"));
		assertEquals(Arrays.asList("true", "true"), column(op, "Models", "ModelManaged"));
	}

	@Test
	public void getModelData() throws Exception {
		C2OValue model = model("0x1000010");
		assertEquals("core-rtr-01", text(model, "Model_Name"));
		assertEquals("Core router, building A", text(model, "Description"));
		// A list attribute reads as the text of its array, with brackets and comma-space
		// separators.
		assertEquals("[Gi0/0, Gi0/1, Gi0/2]", text(model, "Interface_Names"));
		assertEquals("0x1000010", text(model, "Model_Handle"));
	}

	@Test
	public void getModelAttributes() throws Exception {
		// The model ID is given in decimal: 16777232 is 0x1000010. With UseArray=true the IDs come
		// from AttributeArray, and each ID answers as its own response field, named Attr_ plus the
		// hex ID without 0x.
		RunnableServiceOperation op = ok("GetSpectrumModelAttrs", "ModelID=16777232", "UseArray=true",
				"AttributeArray=0x1006e,0x12d7f");
		assertEquals("core-rtr-01", text(response(op, "Attr_1006e"), "Value"));
		assertEquals("Model_Name", text(response(op, "Attr_1006e"), "Name"));
		assertEquals("10.20.1.1", text(response(op, "Attr_12d7f"), "Value"));
		assertEquals("IPAddress", text(response(op, "Attr_12d7f"), "TypeName"));
	}

	@Test
	public void listModelAttributes() throws Exception {
		RunnableServiceOperation op = ok("ListSpectrumModelAttrs", "ModelID=0x1000012");
		assertEquals("lab-srv-01", response(op, "Name").toString());
		assertEquals("0x10004", response(op, "TypeID").toString());
		assertEquals("Pingable", response(op, "TypeName").toString());
		assertEquals("0x1000000", response(op, "DomainID").toString());
		// Pingable has the common catalogue, without the routers' interface list
		assertEquals(19, column(op, "ModelAttributes", "ID").size());
	}

	@Test
	public void updateModel() throws Exception {
		// ModelEventCreate=no reads back as Create_Events false, and the hex polling interval 0x1e
		// is stored as 30. The other fields read back as they were given.
		ok("UpdateSpectrumModel", "ModelID=0x1000011", "ModelDescription=Edge router B", "ModelContactPerson=Jane",
				"ModelDeviceLocation=Room 2", "ModelDeviceType=ISR", "ModelClass=13", "ModelICMPPacketSize=128",
				"ModelEventCreate=no", "ModelPollingInterval=0x1e", "ModelOrangeThreshold=71", "ModelRedThreshold=91",
				"ModelYellowThreshold=51", "ModelNotes=Moved");
		C2OValue model = model("0x1000011");
		assertEquals("Edge router B", text(model, "Description"));
		assertEquals("Jane", text(model, "Contact_Person"));
		assertEquals("Room 2", text(model, "Location"));
		assertEquals("ISR", text(model, "Device_Type"));
		assertEquals("13", text(model, "Class"));
		assertEquals("128", text(model, "ICMP_Packet_Size"));
		assertEquals("false", text(model, "Create_Events"));
		assertEquals("30", text(model, "Polling_Interval"));
		assertEquals("71", text(model, "Orange_Threshold"));
		assertEquals("91", text(model, "Red_Threshold"));
		assertEquals("51", text(model, "Yellow_Threshold"));
		assertEquals("Moved", text(model, "Notes"));
	}

	@Test
	public void setModelAttributes() throws Exception {
		// IDs and values pair by position: 0x118cd takes Rack 9 and shows as Location, and 0x10071
		// takes 45 and shows as Polling_Interval.
		ok("SetSpectrumModelAttrs", "ModelID=0x1000012", "AttributeIDList=0x118cd,0x10071",
				"AttributeValList=Rack 9,45");
		C2OValue model = model("0x1000012");
		assertEquals("Rack 9", text(model, "Location"));
		assertEquals("45", text(model, "Polling_Interval"));
	}

	@Test
	public void setModelMaintenance() throws Exception {
		// At the start only lab-srv-01 is in maintenance; putting core-rtr-01 in and taking
		// lab-srv-01 out swaps the list.
		assertEquals(Arrays.asList("lab-srv-01"), models("ModelInMaintenance=yes"));
		ok("SetSpectrumModelMaintenance", "ModelID=0x1000010", "ModelInMaintenance=yes");
		ok("SetSpectrumModelMaintenance", "ModelID=0x1000012", "ModelInMaintenance=no");
		assertEquals(Arrays.asList("core-rtr-01"), models("ModelInMaintenance=yes"));
		// A model put into maintenance reads back with Manage false.
		assertEquals("false", text(model("0x1000010"), "Manage"));
	}

	@Test
	public void setModelHibernate() throws Exception {
		assertEquals(Arrays.asList("spare-srv-04"), models("ModelInHibernate=yes"));
		// The word true is accepted here as well as yes. The filter then lists edge-rtr-02 and
		// spare-srv-04 in model ID order.
		ok("SetSpectrumModelHibernate", "ModelID=0x1000011", "ModelInHibernate=true");
		assertEquals(Arrays.asList("edge-rtr-02", "spare-srv-04"), models("ModelInHibernate=yes"));
		assertEquals("true", text(model("0x1000011"), "Hibernate"));
		// UpdateSpectrumModel writes the same attribute the same way
		ok("UpdateSpectrumModel", "ModelID=0x1000013", "ModelInHibernate=no");
		assertEquals(Arrays.asList("edge-rtr-02"), models("ModelInHibernate=yes"));
		assertEquals("false", text(model("0x1000013"), "Hibernate"));
	}
}
