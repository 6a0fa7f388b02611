/*
 * Updates the attributes of one existing model on a Spectrum server for a service request and
 * reports the outcome. run first calls setServiceOperationProperties, which reads each request
 * field as text, validates it and stores the model ID and one attribute-ID-to-value entry per
 * supplied optional field in the inherited params. run then opens a server connection with the
 * credentials in params, fetches the model by ID and writes all collected attributes in one
 * updateModelStdAttrs call. Each path through run ends by setting the inherited result and reason
 * and sending a completed response: 1 for success, 0 for a missing model or a failed update, -1
 * for any exception.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import org.apache.log4j.Logger;

public class UpdateModelRunner extends SvcOp {
	private static final long serialVersionUID = 1L;
	/**
	 * Name returned by getOperationName to identify this operation.
	 */
	private static final String OPERATION_NAME = "UpdateSpectrumModel";
	private Logger logger = Logger.getLogger(UpdateModelRunner.class);

	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}

	@Override
	public void run() {
        // Stays false unless the update path completes; the finally block reads it to decide
        // whether to set the completed values again.
        boolean ok = false;
		try {

			// Called before parameter parsing, so it runs even when validation then throws.
			updateState(1);
			logger.info("Trying to update model");

			// do action
			setServiceOperationProperties();

			// Parameter parsing must come first, since the connection arguments and model ID are
			// read from params filled by setServiceOperationProperties; a validation failure
			// throws before any connection is attempted.
			SpectrumServerConnectionFactory factory = new SpectrumServerConnectionFactory();
			SpectrumServerConnection xface = factory.getServerXface(
					params.getServerVersion(), params.getDomainId(),
					params.getSpectrumUserId(), params.getSpectrumUserPwd(),
					params.getSpectrumPort());

			// A null model is treated as a failure rather than an exception; the connection status
			// then chooses which reason text is reported.
			SpectrumModel.CsCorbaModel model=xface.getCsCModel(params.getModelID(), false);
			if (model==null){
				// The ID is printed in hex, e.g. a model ID of 4096 is logged as 0x1000.
				logger.warn("Model not found/could not be retrieved - ID=0x" + Integer.toHexString(params.getModelID()));
				result = 0;
				if (!xface.connected()) {
	                reason = "No connection to [" + params.getDomainId() + "] as user [" + params.getSpectrumUserId() + "]";
				} else {
					reason = "Failed to fetch model with ID=0x" + Integer.toHexString(params.getModelID());
				}
                ok = false;
				setResponseCode("Failed");
			} else {
				boolean updateOk=true;
				// With no optional fields supplied the attribute list is empty, no server call is
				// made and updateOk stays true, so a request carrying only a model ID still
				// completes with result 1.
				if (params.getModelAttrsValues().size()>0){
					logger.info("Model [0x" + Integer.toHexString(params.getModelID()) + "] retrieved. Starting update now");
					updateOk=xface.updateModelStdAttrs(params.getModelID(), params.getModelAttrsValues());
				} else {
					logger.info("Model [0x" + Integer.toHexString(params.getModelID()) + "] retrieved. Update list is blank, no update needed");
				}
				// A false return from updateModelStdAttrs is reported as result 0 with a reason
				// naming the model, not as an exception.
				if (updateOk){
					result = 1;
					reason = "Completed";
					setResponseCode("Completed");
	                ok = true;
				} else {
					logger.info("Model [0x" + Integer.toHexString(params.getModelID()) + "] could not be updated");
					result = 0;
					reason = "Failed to update model with ID=0x" + Integer.toHexString(params.getModelID());
	                ok = false;
					setResponseCode("Failed");
				}
			}
		} catch (Exception e) {
			// Any exception ends here with result -1 and the exception message as reason,
			// including a C2OException from parameter validation such as "Model ID not present or
			// invalid".
			logger.error("Failed to update specified model - ", e);
			reason = e.getMessage();
			setResponseCode("Failed");
			result = -1;
			// The return does not skip the finally block, so the response below is still sent; ok
			// is still false there, so the failure values set here are kept.
			return;
		} finally {
			// The completed values are set again only when the request is not validate-only and
			// the update succeeded; in every other case the result and reason chosen above are
			// what gets reported.
			if (!getSvcState().getServiceRequest().getValidateOnly() && ok){
				result = 1;
				reason = "Completed";
				setResponseCode("Completed");
			}
			setReason(reason);
			setResult(result);
			// Reached on every path, including the exception path.
			sendCompletedSvcResponse();
		}
	}

	@Override
	protected void setServiceOperationProperties() throws Exception {
		String fieldName = "";
		try {
			super.setServiceOperationProperties();

			fieldName = "ModelID";
			// Each field is fetched as STRING first, so presence and integer format can be checked
			// on the raw text before the INTEGER fetch whose result is cast to C2OInteger.
			C2OValue val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.STRING);

			// The model ID is the only required field: missing, empty or non-integer text throws,
			// e.g. "abc" fails isStringInteger and aborts the whole operation before any
			// connection is made.
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)
					|| !isStringInteger(((C2OString) val).getValue())) {
				throw new C2OException("Model ID not present or invalid");
			} else {
				// Fetched again as INTEGER only after the string check passed, so the cast to
				// C2OInteger works on a value already checked as an integer.
				val = SvcOpDataHelper
						.getServiceOperationDataByType(getGroupName(),
								fieldName, getParamValueMap(),
								getConfigurationHandler(),
								C2OValueTypeList.INTEGER);

				int intValue = ((C2OInteger) val).getValue();
				params.setModelID(intValue);
			}
			fieldName = "ModelDescription";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);

			// Optional text fields are skipped when absent or empty, so no value for that
			// attribute is added to the update list.
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				//Long	DESCRIPTION	"Description" 	AST_VOID_XPGM						  ModA		66            	  ASSOC_NONE             2293783
				params.setModelAttrsValues(2293783, strValue);
			}

			fieldName = "ModelContactPerson";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				//Long	CONT_PERSON	"Contact Person" 	AST_VOID_XPGM						 ModA		53             	   ASSOC_NONE              2293772
				params.setModelAttrsValues(2293772, strValue);
			}

			fieldName = "ModelDeviceLocation";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				//Long	DEV_LOCATION	"Location" 	AST_VOID_XPGM						  ModA		56            	 ASSOC_NONE               71885
				params.setModelAttrsValues(71885, strValue);
			}
			fieldName = "ModelDeviceType";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				//Long	DEVICE_TYPE	"Device Type" 	AST_STRING					  ModA		54            	  ASSOC_NONE             2293774
				params.setModelAttrsValues(2293774, strValue);
			}
			// String Name in MODEL CLASS:[SuspendedBits]-SubType:[1(3rd bit)]-Class:(12)
			fieldName = "ModelClass";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				// Integer fields use the same two-step read as the model ID, but only when
				// supplied; a present non-integer value throws instead of being skipped.
				if (!isStringInteger(((C2OString) val).getValue())) 
					throw new C2OException("Model class invalid. Requires an integer value. Eg: 12 for Pingable");
				else {
					val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
							fieldName, getParamValueMap(), getConfigurationHandler(),
							C2OValueTypeList.INTEGER);
					// The stored text is Integer.toString of the converted int, so the attribute
					// receives its decimal form rather than the raw request text.
					int intValue = ((C2OInteger) val).getValue();
					//Long	CLASSTYPE		"Class" 	AST_INT						  ModA		58            	  ASSOC_NONE             73448
					params.setModelAttrsValues(73448, Integer.toString(intValue));
				}
			}
			
			fieldName = "ModelICMPPacketSize";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				if (!isStringInteger(((C2OString) val).getValue())) 
					throw new C2OException("Model ICMP Packet size invalid. Requires an integer value.");
				else {
					val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
							fieldName, getParamValueMap(), getConfigurationHandler(),
							C2OValueTypeList.INTEGER);
					int intValue = ((C2OInteger) val).getValue();
					//Long	ICMP_SIZE	"ICMP Packet Size" 	AST_INT						  ModA		60            ASSOC_NONE                 76455
					params.setModelAttrsValues(76455, Integer.toString(intValue));
				}
			}
			fieldName = "ModelEventCreate";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				// isBooleanTrue returns null for text it does not recognise, which aborts with the
				// accepted forms listed; it is called again below, where its non-null result is
				// unboxed to choose the stored value.
				if (params.isBooleanTrue(strValue) == null) {
					throw new C2OException("Invalid Event Create mode value set - ["
							+ strValue
							+ "]; [Yes/No, True/False, 1/0]) are valid values");
				} else {
					if (params.isBooleanTrue(strValue)){
						//Long	CREA_EVENT	"Create Events" 	AST_BOOLEAN					  ModA		84            	  ASSOC_NONE			76280
						params.setModelAttrsValues(76280, "true");						
					} else {
						params.setModelAttrsValues(76280, "false");
					}
				}
			}
			fieldName = "ModelInMaintenance";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				if (params.isBooleanTrue(strValue) == null) {
					throw new C2OException("Invalid maintenance mode value set - ["
							+ strValue
							+ "]; [Yes/No, True/False, 1/0]) are valid values");
				} else {
					// Maintenance is inverted: a true input stores "false" in MANAGE and a false
					// input stores "true", so putting a model in maintenance switches its managed
					// flag off.
					if (params.isBooleanTrue(strValue)){
						//Long	MANAGE	"Manage" 	AST_BOOLEAN						  ModA		76            	  ASSOC_NONE				76125
						params.setModelAttrsValues(SpectrumModel.MANAGE, "false");						
					} else {
						params.setModelAttrsValues(SpectrumModel.MANAGE, "true");
					}
				}
			}
			fieldName = "ModelInHibernate";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				if (params.isBooleanTrue(strValue) == null) {
					throw new C2OException("Invalid hibernate mode value set - ["
							+ strValue
							+ "]; [Yes/No, True/False, 1/0]) are valid values");
				} else {
					// Hibernate is written as given: a true input stores "true" and a false input
					// stores "false".
					if (params.isBooleanTrue(strValue)){
						//Long	HIBERNATE	"Hibernate" 	AST_BOOLEAN						  ModA		77            	 ASSOC_NONE 				76490
						params.setModelAttrsValues(SpectrumModel.HIBERNATE, "true");						
					} else {
						params.setModelAttrsValues(SpectrumModel.HIBERNATE, "false");
					}
				}
			}
			fieldName = "ModelPollingInterval";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				if (!isStringInteger(((C2OString) val).getValue())) 
					throw new C2OException("Model Polling Interval invalid. Requires an integer value.");
				else {
					val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
							fieldName, getParamValueMap(), getConfigurationHandler(),
							C2OValueTypeList.INTEGER);
					int intValue = ((C2OInteger) val).getValue();
					//Long	POLLINGINTERVAL	"Polling Interval" 	AST_INT					  ModA		113            	  ASSOC_NONE			65649
					params.setModelAttrsValues(65649, Integer.toString(intValue));
				}
			}
			// The orange, red and yellow thresholds are read independently; nothing here checks
			// their values against each other.
			fieldName = "ModelOrangeThreshold";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				if (!isStringInteger(((C2OString) val).getValue())) 
					throw new C2OException("Model Orange Threshold invalid. Requires an integer value.");
				else {
					val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
							fieldName, getParamValueMap(), getConfigurationHandler(),
							C2OValueTypeList.INTEGER);
					int intValue = ((C2OInteger) val).getValue();
					//Long	ORANGETHRESHOLD	"Orange Threshold" 	AST_INT					  ModA		114            	  ASSOC_NONE		65553
					params.setModelAttrsValues(65553, Integer.toString(intValue));
				}
			}
			fieldName = "ModelRedThreshold";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				if (!isStringInteger(((C2OString) val).getValue())) 
					throw new C2OException("Model Red Threshold invalid. Requires an integer value.");
				else {
					val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
							fieldName, getParamValueMap(), getConfigurationHandler(),
							C2OValueTypeList.INTEGER);
					int intValue = ((C2OInteger) val).getValue();
					//Long	REDTHRESHOLD	"Red Threshold" 	AST_INT					  ModA		115            	  ASSOC_NONE		65554
					params.setModelAttrsValues(65554, Integer.toString(intValue));
				}
			}
			fieldName = "ModelYellowThreshold"; 
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				if (!isStringInteger(((C2OString) val).getValue())) 
					throw new C2OException("Model Yellow Threshold invalid. Requires an integer value.");
				else {
					val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
							fieldName, getParamValueMap(), getConfigurationHandler(),
							C2OValueTypeList.INTEGER);
					int intValue = ((C2OInteger) val).getValue();
					// Yellow threshold attribute
					params.setModelAttrsValues(65552, Integer.toString(intValue));
				}
			}
			fieldName = "ModelNotes";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);

			// Notes is the last attribute collected; every entry gathered above is sent to
			// updateModelStdAttrs in a single call from run.
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				//Long	NOTES	"Notes" 	AST_VOID_XPGM						   ModA		116            	  ASSOC_NONE           71012
				params.setModelAttrsValues(71012, strValue);
			}
		} catch (Exception e) {
			// The exception is logged and rethrown unchanged, so the first invalid field stops all
			// later reads and run's catch turns it into result -1 with its message as reason.
			logger.warn("Invalid parameters - ",e);
			throw e;
		}
	}
}
