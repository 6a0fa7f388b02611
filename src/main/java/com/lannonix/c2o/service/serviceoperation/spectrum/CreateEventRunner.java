package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OBoolean;
import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueArray;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Runs the [Create SPECTRUM Event] service operation. Expects at least the MODEL ID and CAUSE ID to be set
 *
 */
public class CreateEventRunner extends SvcOp {

	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "CreateSpectrumEvent";
	
	private Logger logger = Logger.getLogger(CreateEventRunner.class);

	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}
	
	@Override
	public void run() {
		boolean ok = false;
		
		try {
			this.updateState(1);
			logger.info("Creating Spectrum Event");
			setServiceOperationProperties();
			
			SpectrumServerConnection xface = (new SpectrumServerConnectionFactory()).
					getServerXface(params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(), 
							params.getSpectrumUserPwd(), params.getSpectrumPort());
			//create the event
			
			String eventID = null;
			// An empty ID array means only model, cause and severity are sent; the attribute
			// variant is used otherwise.
			if (params.getAttributeIDArray().length == 0)
				eventID = xface.createEvent(params.getEventModelID(), params.getEventCause(), params.getEventSeverity());
			else {
				//Attributes passed in addition to the mandatory params
				SpectrumEvent.CreateEventAttributes evAttr = new SpectrumEvent.CreateEventAttributes(
						params.getAttributeIDArray(), params.getAttrValueArray());
				evAttr.evModelID = params.getEventModelID();
				evAttr.evCauseID = params.getEventCause();
				evAttr.evSeverity = params.getEventSeverity();
				eventID = xface.createEvent(evAttr);
			}
			
			// EventID is always added to the response, as an empty string when creation failed.
			this.addResponseField(new C2OField("EventID", new C2OString(eventID == null ? "" : eventID)));
			if (eventID != null) {
				logger.info("Spectrum event created with id - " + eventID);
				this.result = 1L;
				this.reason = "Completed";
				this.setResponseCode("Completed");
				ok = true;		
			}
			else {
				// A null event ID is reported as a connection failure if the link is down, and as
				// a creation failure otherwise.
				if (!xface.connected()) {
					logger.error("Failed to connect to Spectrum domain with ID=" + params.getDomainId());
					this.result = 0L;
					this.reason = "Failed to connect to Spectrum Domain with ID=" + params.getDomainId();
					ok = false;
					this.setResponseCode("Failed");
				}
				else {
					logger.error("Failed to create SPECTRUM event");
					this.result = 0L;
					this.reason = "Failed to create SPECTRUM event with specified attributes";
					ok = false;
					this.setResponseCode("Failed");
				}
			}
		}
		catch (Exception e) {
			logger.error("Failed to create SPECTRUM event", e);
			this.reason = e.getMessage();
			this.setResponseCode("Failed");
			this.result = -1L;
		}
		finally {
			if ((!this.getSvcState().getServiceRequest().getValidateOnly()) && ok) {
				this.result = 1L;
				this.reason = "Completed";
				this.setResponseCode("Completed");
			}
			this.setReason(this.reason); 
			this.setResult(result);
			this.sendCompletedSvcResponse();
		}
	}
	
	/**
	 * Extracts the ARRAYS for attribute IDs and Values from the passed parameters
	 */
	@Override
	protected void setServiceOperationProperties() throws Exception {
		String fieldName = "";
		boolean boolValue = false;
		try {
			super.setServiceOperationProperties();
			
			fieldName = "EventModelID";
			C2OValue val = SvcOpDataHelper.getServiceOperationDataByType(
					this.getGroupName(), fieldName, this.getParamValueMap(), this.getConfigurationHandler(),
					C2OValueTypeList.INTEGER);
			// Model ID and cause are mandatory, and a missing value throws before connecting.
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val))
				throw new C2OException("Invalid/absent Event Model ID");
			int intValue = ((C2OInteger)val).getValue();
			params.setEventModelID(intValue);
			
			fieldName = "EventCause";
			val = SvcOpDataHelper.getServiceOperationDataByType(
					this.getGroupName(), fieldName, this.getParamValueMap(), this.getConfigurationHandler(),
					C2OValueTypeList.INTEGER);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val))
				throw new C2OException("Invalid/absent Event Cause");
			intValue = ((C2OInteger)val).getValue();
			params.setEventCause(intValue);
			
			fieldName = "EventSeverity";
			val = SvcOpDataHelper.getServiceOperationDataByType(
					this.getGroupName(), fieldName, this.getParamValueMap(), this.getConfigurationHandler(),
					C2OValueTypeList.INTEGER);
			// Severity is optional; if it is absent, params keeps its existing severity.
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				intValue = ((C2OInteger)val).getValue();
				params.setEventSeverity(intValue);
			}
			
			fieldName = "UseValueMap";
			val = SvcOpDataHelper.getServiceOperationDataByType(
					this.getGroupName(), fieldName, this.getParamValueMap(), this.getConfigurationHandler(),
					C2OValueTypeList.BOOLEAN);
			// UseValueMap is mandatory, because it decides which attribute source is read.
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val))
				throw new C2OException("Can retrieve user option to use ValueMap for setting attributes");
			boolValue = ((C2OBoolean)val).getValue();
			params.setUseValueMap(boolValue);
			
			if (params.getUseValueMap() == false) {
				//Now we will populate the array's passed containing the attribute IDs and values
				//BE CAREFUL not set these before probably a String IS NOT an Integer, double may be. Please be CAREFUL!
				fieldName = "AttributeIDList";
				val = SvcOpDataHelper.getServiceOperationDataByType(
						this.getGroupName(), fieldName, this.getParamValueMap(), this.getConfigurationHandler(),
						C2OValueTypeList.ARRAY);
				if (val == null || (!(val instanceof C2OValueArray)))
					throw new C2OException("Field must be an array for retrieving attribute IDs");
				C2OValue[] arr = ((C2OValueArray) val).getC2OValue();
				int i = 0;
				// An element that fails conversion is skipped, and the array keeps only the converted
				// IDs, so [5,"x",7] becomes [5,7].
				int[] selFields = new int[arr.length];
				for (C2OValue arrElement : arr) {
					try {
						C2OInteger vi = new C2OInteger();
						vi.setFrom(arrElement);
						selFields[i++] = vi.getValue();
					}
					catch (Exception ex) {
						logger.error("Invalid attribute value - " + arrElement, ex);
						//Skip an invalid attribute value and continue with the rest
					}
				}
				params.setAttributeIDArray(Arrays.copyOf(selFields, i));
				
				fieldName = "AttributeValList";
				val = SvcOpDataHelper.getServiceOperationDataByType(
						this.getGroupName(), fieldName, this.getParamValueMap(), this.getConfigurationHandler(),
						C2OValueTypeList.ARRAY);
				if (val == null || (!(val instanceof C2OValueArray)))
					throw new C2OException("Field must be an array for retrieving attribute values");
				arr = ((C2OValueArray) val).getC2OValue();
				i = 0;
				// Skipped values are dropped in the same way, so the length check below compares
				// converted entries.
				String[] selValues = new String[arr.length];
				for (C2OValue arrElement : arr) {
					try {
						C2OString vs = new C2OString("");
						vs.setFrom(arrElement);
						selValues[i++] = vs.getValue();
					}
					catch (Exception ex) {
						logger.error("Invalid attribute value - " + arrElement, ex);
						//Skip an invalid attribute value and continue with the rest
					}
				}
				params.setAttrValueArray(Arrays.copyOf(selValues, i));
				
				// IDs and values are matched by position, so unequal input counts are rejected.
				if (params.getAttributeIDArray().length != params.getAttrValueArray().length)
					throw new C2OException("Attribute IDs and Values array should have same number of values in the list");
			}
			else {
				//User has asked for [value maps], lets extract the attributes
				fieldName = "AttributeVmArray";
				//Here we need to get the array, then extract [Keys] and [Values] from each map
				//We will create the [id] and [values] array and set it in the parameters
				//BE CAREFUL not set these before probably a String IS NOT an Integer, double may be. Please be CAREFUL!
				try {
					val = SvcOpDataHelper.getServiceOperationDataByType(
							this.getGroupName(), fieldName, this.getParamValueMap(), this.getConfigurationHandler(),
							C2OValueTypeList.ARRAY);
					if (val != null && (val instanceof C2OValueArray)) {
						C2OValue[] varr = ((C2OValueArray)val).getC2OValue();
						// Entries that are skipped (not a two-field map, no Keys field, a
						// non-positive ID or no Values field) are left out of both arrays.
						int[] idArr = new int[varr.length];
						String[] valArr = new String[varr.length];
						int index = 0;
						for (C2OValue onev : varr) {
							if (onev instanceof C2OValueMap) {
								C2OValueMap onevmap = (C2OValueMap)onev;
								if (onevmap.getC2OFieldCount() == 2) {
									C2OField kfld = onevmap.getC2Ofield("Keys");
									C2OField kval = onevmap.getC2Ofield("Values");
									if (kfld != null) {
										C2OInteger attrID = new C2OInteger();
										attrID.setFrom(kfld.getC2OValue());
										// Only positive attribute IDs are used; 0 and negative
										// keys are dropped.
										if (attrID.getValue() > 0 && kval != null) {
											C2OString attrVal = new C2OString("");
											attrVal.setFrom(kval.getC2OValue());
											idArr[index] = attrID.getValue();
											valArr[index++] = attrVal.getValue().trim(); //Drop surrounding blanks
										}
									}
								}
							}
						}
						// If the field is missing or is not an array, the attribute arrays are not
						// set here and keep their earlier contents.
						params.setAttributeIDArray(Arrays.copyOf(idArr, index));
						params.setAttrValueArray(Arrays.copyOf(valArr, index));
					}
				}
				catch (Exception ex) {
					logger.error("Cannot create arrays of Attribute IDs and Values with ValueMap Array passed." + 
							"ValueMap Array must have [Keys] and [Values] fields only", ex);
					// Any conversion error inside a map entry fails the whole operation, unlike
					// list mode, where bad elements are skipped.
					throw new C2OException("Cannot create arrays of Attribute IDs and Values with ValueMap Array passed." + 
							"ValueMap Array must have [Keys] and [Values] fields only");
				}
			}
		}
		catch (Exception e) {
			throw e;
		}
	}

}
