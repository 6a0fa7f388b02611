/*
 * Reads a model ID and attribute ID/value pairs from the operation's parameters, fetches the model
 * through a server connection and writes the pairs to it, then reports the outcome. run calls
 * setServiceOperationProperties first; that method validates the inputs and adds each pair to the
 * params model attribute map through setModelAttrsValues, and run later passes the map to
 * updateModelAnyAttrs. The pairs come either from two parallel arrays or from an array of
 * Keys/Values maps, selected by UseValueMap. Results are 1 (completed), 0 (model not fetched or
 * update refused) or -1 (exception); an empty attribute map counts as completed without a server
 * write, and the finally block sends the response in every case.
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

public class SetModelAttributesRunner extends SvcOp {
	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "SetSpectrumModelAttrs";
	private Logger logger = Logger.getLogger(SetModelAttributesRunner.class);

	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}

	@Override
	public void run() {

		boolean ok = false;
		try {
			updateState(1);
			logger.info("Trying to update model");
			// Must precede the connection, since it fills params with the server settings and the
			// model ID used below.
			setServiceOperationProperties();

			SpectrumServerConnection xface = new SpectrumServerConnectionFactory()
					.getServerXface(params.getServerVersion(),
							params.getDomainId(), params.getSpectrumUserId(),
							params.getSpectrumUserPwd(),params.getSpectrumPort());

			 // A null model is split below into a connection failure or a fetch failure by
			 // xface.connected().
			 SpectrumModel.CsCorbaModel model = xface.getCsCModel(params.getModelID(),
					false);
			if (model == null) {
				// IDs are logged in hex; a model ID of 4096 appears as 0x1000.
				logger.warn("Model not found/could not be retrieved - ID=0x"
						+ Integer.toHexString(params.getModelID()));
				result = 0L;
				if (!xface.connected()) {
					reason = "No connection to [" + params.getDomainId()
							+ "] as user [" + params.getSpectrumUserId() + "]";
				} else {
					reason = "Failed to fetch model with ID=0x"
							+ Integer.toHexString(params.getModelID());
				}
				ok = false;
				setResponseCode("Failed");
			} else {
				boolean updateOk = true;
				// With an empty map nothing is written and updateOk stays true, so the request is
				// reported as Completed.
				if (params.getModelAttrsValues().size() > 0) {
					logger.info("Model [0x"
							+ Integer.toHexString(params.getModelID())
							+ "] retrieved. Starting update now");
					updateOk = xface.updateModelAnyAttrs(params.getModelID(),
							params.getModelAttrsValues());
				} else {
					logger.info("Model [0x"
							+ Integer.toHexString(params.getModelID())
							+ "] retrieved. Update list is blank, no update needed");

				}
				if (updateOk) {
					result = 1L;
					reason = "Completed";
					setResponseCode("Completed");
					ok = true;
				} else {
					logger.info("Model [0x"
							+ Integer.toHexString(params.getModelID())
							+ "] could not be updated");
					result = 0L;
					reason = "Failed to update model with ID=0x"
							+ Integer.toHexString(params.getModelID());
					ok = false;
					setResponseCode("Failed");
				}
			}
		} catch (Exception e) {
			// Any exception, including invalid parameters, yields result -1 with the exception
			// message as the reason; ok stays false.
			logger.error("Failed to update specified model - ", e);
			reason = e.getMessage();
			setResponseCode("Failed");
			result = -1L;
		} finally {
			// Runs after success and failure alike; it re-asserts Completed only for a
			// non-validate-only request that succeeded, then sends the reason and result set
			// earlier.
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

		try {
			super.setServiceOperationProperties();
			fieldName = "ModelID";
			// The model ID is first read as a string and checked with SvcOp.isStringInteger; only
			// then is the same field read again with the INTEGER type and cast below.
			C2OValue val = SvcOpDataHelper
					.getServiceOperationDataByType(getGroupName(), fieldName,
							getParamValueMap(), getConfigurationHandler(),
							C2OValueTypeList.STRING);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)
					|| (!SvcOp.isStringInteger(((C2OString) val).getValue()))) {
				throw new C2OException("Model ID not present or invalid");
			}
			val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.INTEGER);

			int intValue = ((C2OInteger) val).getValue();
			params.setModelID(intValue);
			fieldName = "UseValueMap";
			// Required boolean choosing between the parallel arrays and the value-map array.
			val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.BOOLEAN);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException(
						"Cannot retrieve user option to use ValueMap for setting attributes");
			}
			boolean boolValue = ((C2OBoolean) val).getValue();
			params.setUseValueMap(boolValue);

			if (!params.getUseValueMap()) {
				// used arrays, one for IDs, one for values of attributes
				fieldName = "AttributeIDList";
				val = SvcOpDataHelper
						.getServiceOperationDataByType(getGroupName(),
								fieldName, getParamValueMap(),
								getConfigurationHandler(), C2OValueTypeList.ARRAY);

				if (val == null || (!(val instanceof C2OValueArray))) {
					throw new C2OException(
							"Field must be an array for retrieving attribute IDs");
				}
				C2OValue[] arr = ((C2OValueArray) val).getC2OValue();
				int i = 0;
				int[] selFields = new int[arr.length];
				// An element whose conversion throws is logged and skipped, and i counts only
				// stored IDs; copyOf then trims the unused tail.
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
				// Values follow the same skip-and-trim rule, with valueIndex counting only
				// converted values.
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
					// Counts are compared after dropped elements, so three IDs with two values
					// throws here and no pair is added to the map.
					throw new C2OException(
							"Attribute IDs and Values array should have same number of values in the list");
				}
				// add to map if array sizes are the same
				int[] ids = params.getAttributeIDArray();
				String[] vals = params.getAttrValueArray();
				for (int index = 0; index < ids.length; index++) {
					params.setModelAttrsValues(ids[index], vals[index]);
				}
			} else {
				// use value map
				fieldName = "AttributeVmArray";
				try {
					val = SvcOpDataHelper
							.getServiceOperationDataByType(getGroupName(),
									fieldName, getParamValueMap(),
									getConfigurationHandler(),
									C2OValueTypeList.ARRAY);

					// A missing or non-array field adds nothing here and raises no error.
					if (val != null && (val instanceof C2OValueArray)) {
						C2OValue[] varr = ((C2OValueArray) val).getC2OValue();
						// An entry is used only if it is a map with exactly two fields, a Keys
						// field whose integer is above 0 and a Values field; its value is trimmed
						// before being added. Other entries are skipped silently, while a
						// conversion that throws fails the whole block with one C2OException.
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
												params.setModelAttrsValues(
														attrID.getValue(),
														attrVal.getValue()
																.trim());
											}
										}
									}
								}
							}
						}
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
			// Logs and rethrows so that run's catch block sets result -1.
			logger.warn("Invalid parameters - ", e);
			throw e;
		}
	}
}
