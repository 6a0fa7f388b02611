/*
 * Reads an alarm ID and a set of attribute ID/value pairs from the operation's parameters, fetches
 * that alarm through a server connection and writes the values to it, then reports the outcome.
 * run first calls setServiceOperationProperties, which fills the shared params object that run
 * then uses to open the connection and perform the update. The attribute pairs arrive in one of
 * two shapes chosen by UseValueMap: two parallel arrays (AttributeIDList and AttributeValList), or
 * one array of maps each holding Keys and Values fields. Outcomes end as result 1 (completed), 0
 * (alarm not fetched or update refused) or -1 (exception), and the finally block sends the
 * response in every case.
 */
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

public class SetAlarmAttributesRunner extends SvcOp {
	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "SetSpectrumAlarmAttrs";
	private Logger logger = Logger.getLogger(SetAlarmAttributesRunner.class);
	public String getOperationName() {
		return OPERATION_NAME;
	}

	@Override
	public void run() {
		boolean ok = false; // function result success/failure
		try {
			updateState(1);
			logger.info("Updating Selected Spectrum Alarms");

			// Must run before the connection is built, because it fills params with the values
			// used below; any exception it throws skips straight to the catch block, giving result
			// -1.
			setServiceOperationProperties();

			SpectrumServerConnection xface = new SpectrumServerConnectionFactory()
					.getServerXface(params.getServerVersion(),
							params.getDomainId(), params.getSpectrumUserId(),
							params.getSpectrumUserPwd(),params.getSpectrumPort());
			// A null alarm is split into two reasons below: xface.connected() tells a failed login
			// or connection apart from an alarm that could not be fetched.
			SpectrumAlarm alarm = xface.getAlarm(params.getAlarmID(), false);
			boolean updateOk = true;
			if (alarm == null) {
				logger.info("Alarm not found/could not be retrieved - ID="
						+ params.getAlarmID());
				result = 0L;
				if (!xface.connected()) {
					reason = "No connection to <" + params.getDomainId()
							+ "> as user <" + params.getSpectrumUserId() + ">";
				} else {
					reason = "Failed to fetch alarm with ID="
							+ params.getAlarmID();
				}
				ok = false;
				setResponseCode("Failed");
			} else {
				logger.info("Alarm retrieved: " + alarm.toString());
				// The two arrays are parallel, so index i of each forms one attribute/value pair.
				updateOk = xface.setAlarmMultipleValues(params.getAlarmID(),
						params.getAttributeIDArray(),
						params.getAttrValueArray());
				if (updateOk) {
					result = 1L;
					reason = "Completed";
					setResponseCode("Completed");
					ok = true;
				} else {
					logger.info("Alarm <" + params.getAlarmID()
							+ " could not be updated");
					result = 0L;
					reason = "Failed to update alarm with ID="
							+ params.getAlarmID();
					ok = false;
					setResponseCode("Failed");
				}
			}
		} catch (Exception e) {
			// Any exception, including a parameter validation failure, ends with result -1 and the
			// exception message as the reason; ok stays false, so the finally block leaves these
			// values as they are.
			logger.error("Failed to update selected alarms", e);
			reason = e.getMessage();
			setResponseCode("Failed");
			result = -1L;
		} finally {
			// Runs after success and failure alike. For a non-validate-only request that succeeded
			// it re-asserts Completed; otherwise it keeps whatever the try or catch block set,
			// then pushes reason and result and sends the response.
			if (!getSvcState().getServiceRequest().getValidateOnly() && ok) {
				result = 1L;
				reason = "Completed";
				setResponseCode("Completed");
			}
			setReason(reason);
			setResult(result);
			sendCompletedSvcResponse();
		}
	}

	@Override
	protected void setServiceOperationProperties() throws Exception {
		String fieldName = "";
		String strValue = "";
		boolean boolValue = false;
		try {
			super.setServiceOperationProperties();
			fieldName = "AlarmID";
			// The alarm ID is read as a string; an empty, null or invalid value throws, which
			// aborts run with result -1.
			C2OValue val = SvcOpDataHelper
					.getServiceOperationDataByType(getGroupName(), fieldName,
							getParamValueMap(), getConfigurationHandler(),
							C2OValueTypeList.STRING);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException("Invalid/absent Alarm ID");
			}
			strValue = ((C2OString) val).getValue();
			params.setAlarmID(strValue);
			
			
			// Required boolean that selects which of the two input shapes is read below.
			fieldName = "UseValueMap";
			val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.BOOLEAN);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException(
						"Cannot retrieve user option to use ValueMap for setting attributes");
			}
			boolValue = ((C2OBoolean) val).getValue();
			params.setUseValueMap(boolValue);
			
			if (!params.getUseValueMap()) {
				// used arrays, one for IDs, one for values of attributes
				fieldName = "AttributeIDList";
				val = SvcOpDataHelper
						.getServiceOperationDataByType(getGroupName(),
								fieldName, getParamValueMap(),
								getConfigurationHandler(), C2OValueTypeList.ARRAY);

				// A missing field or a value that is not an array throws, so the array mode needs
				// both list fields.
				if (val == null || (!(val instanceof C2OValueArray))) {
					throw new C2OException(
							"Field must be an array for retrieving attribute IDs");
				}
				C2OValue[] arr = ((C2OValueArray) val).getC2OValue();
				int i = 0;
				int[] selFields = new int[arr.length];
				// An element whose conversion throws is logged and skipped, and i counts only
				// stored IDs; for three elements where the second fails, i ends at 2 and copyOf
				// keeps just the first and third IDs.
				for (C2OValue arrElement : arr) {
					try {
						C2OInteger vi = new C2OInteger();
						vi.setFrom(arrElement);
						selFields[i++] = vi.getValue();
					} catch (Exception ex) {
						logger.error("Invalid attribute value - " + arrElement,
								ex);
					}
				}
				params.setAttributeIDArray(Arrays.copyOf(selFields, i));
				fieldName = "AttributeValList";
				val = SvcOpDataHelper
						.getServiceOperationDataByType(getGroupName(),
								fieldName, getParamValueMap(),
								getConfigurationHandler(), C2OValueTypeList.ARRAY);

				if (val == null || (!(val instanceof C2OValueArray))) {
					throw new C2OException(
							"Field must be an array for retrieving attribute values");
				}
				C2OValue[] valueElements = ((C2OValueArray) val).getC2OValue();
				int valueIndex = 0;
				String[] selValues = new String[valueElements.length];
				// Same skip-and-trim rule as for the IDs, so valueIndex counts only converted
				// values.
				for (C2OValue arrElement : valueElements) {
					try {
						C2OString vs = new C2OString("");
						vs.setFrom(arrElement);

						selValues[valueIndex++] = vs.getValue();
					} catch (Exception ex) {
						logger.error("Invalid attribute value - " + arrElement,
								ex);
					}
				}
				params.setAttrValueArray(Arrays.copyOf(selValues, valueIndex));
				// sanity check
				if (params.getAttributeIDArray().length != params
						.getAttrValueArray().length) {
					// Lengths are compared after failed elements were dropped; for example, three
					// IDs with two values throws here.
					throw new C2OException(
							"Attribute IDs and Values array should have same number of values in the list");
				}
			} else {
				// use value map
				fieldName = "AttributeVmArray";
				// Any failure inside this block is logged and replaced by one C2OException
				// carrying a fixed message.
				try {
					val = SvcOpDataHelper
							.getServiceOperationDataByType(getGroupName(),
									fieldName, getParamValueMap(),
									getConfigurationHandler(),
									C2OValueTypeList.ARRAY);

					// If the field is missing or not an array, neither array is set and no error
					// is raised here.
					if (val != null && (val instanceof C2OValueArray)) {
						C2OValue[] varr = ((C2OValueArray) val).getC2OValue();
						int[] idArr = new int[varr.length];
						String[] valArr = new String[varr.length];
						int index = 0;
						// An entry is kept only if it is a map with exactly two fields, a Keys
						// field whose integer is above 0 and a Values field; its value is trimmed.
						// idArr and valArr share index, so pairs stay aligned, and copyOf trims
						// both to the kept count; three entries with one Keys of 0 yield arrays of
						// length 2.
						for (C2OValue onev : varr) {
							if (onev instanceof C2OValueMap) {
								C2OValueMap onevmap = (C2OValueMap) onev;
								if (onevmap.getC2OFieldCount() == 2) {
									C2OField kfld = onevmap
											.getC2Ofield("Keys");
									C2OField kval = onevmap
											.getC2Ofield("Values");
									if (kfld != null) {
										C2OInteger attrID = new C2OInteger();
										attrID.setFrom(kfld.getC2OValue());
										if (attrID.getValue() > 0) {
											if (kval != null) {
												C2OString attrVal = new C2OString(
														"");
												attrVal.setFrom(kval
														.getC2OValue());
												idArr[index] = attrID
														.getValue();
												valArr[index++] = attrVal
														.getValue().trim();
											}
										}
									}
								}
							}
						}
						params.setAttributeIDArray(Arrays.copyOf(idArr, index));
						params.setAttrValueArray(Arrays.copyOf(valArr, index));
					}
				} catch (Exception ex) {
					logger.error(
							"Cannot create arrays of Attribute IDs and Values with ValueMap Array passed.ValueMap Array must have [Keys] and [Values] fields only",
							ex);
					throw new C2OException(
							"Cannot create arrays of Attribute IDs and Values with ValueMap Array passed.ValueMap Array must have [Keys] and [Values] fields only");
				}
			}
		} catch (Exception e) {
			// Rethrows unchanged so run's catch block records the failure.
			throw e;
		}		
	}

}
