/*
 * Puts one Spectrum model into or out of maintenance mode and reports the outcome as a service
 * response. run follows a fixed order: mark the operation started, validate and store the model ID
 * and maintenance value through setServiceOperationProperties, connect, fetch the model, then
 * write the flag. The finally block runs on every path and sends a single completed response
 * carrying reason and result. Result is 1 on success, 0 when the model is missing or the update is
 * refused, and -1 on any exception.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import org.apache.log4j.Logger;

public class SetModelMaintenanceRunner extends SvcOp {
	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "SetSpectrumModelMaintenance";
	private Logger logger = Logger.getLogger(SetModelMaintenanceRunner.class);

	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}

	@Override
	public void run() {
		boolean ok = false;
		try{
			updateState(1);
			logger.info("Trying to Set Maintenace Mode of model");
			setServiceOperationProperties();
			SpectrumServerConnection xface = new SpectrumServerConnectionFactory().getServerXface(
					params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(),
					params.getSpectrumUserPwd(), params.getSpectrumPort());
			// The model is fetched before any update so a missing model is reported on its own; a
			// null return is split into "no connection" and "fetch failed" by connected().
			SpectrumModel.CsCorbaModel model = xface.getCsCModel(params.getModelID(), false);
			if(model==null){
				logger.warn("Model not found/could not be retrieved - ID=0x"+Integer.toHexString(params.getModelID()));
				result = 0l;
				if(!xface.connected()){
					reason ="No connection to ["+params.getDomainId()+"] as user ["+params.getSpectrumUserId()+"]";
				}else{
					reason = "Failed to fetch model with ID=0x"+Integer.toHexString(params.getModelID());
				}
				ok = false;
				setResponseCode("Failed");
			}else{
				boolean updateOk = true;
				// An empty maintenance value is treated as nothing to change and ends as
				// Completed; otherwise, for example, "TRUE" puts the model into maintenance and
				// "NO" takes it out.
				if(params.getModelInMaintenance().length()>0){
					logger.info("Model [0x"+Integer.toHexString(params.getModelID())+"] retrieved. Starting update now");
					updateOk = xface.setModelMaintenance(params.getModelID(), params.isBooleanTrue(params.getModelInMaintenance()));
				}else{
					logger.info("Model [0x"+Integer.toHexString(params.getModelID())+"] retrieved. Maintenance mode value is blank, no update needed");
				}
				if(updateOk){
					result = 1l;
					reason = "Completed";
					setResponseCode("Completed");
					ok = true;
				}else{
					logger.info("Model [0x"+Integer.toHexString(params.getModelID())+"] could not be updated");
					result = 0l;
					reason = "Failed to set maintenance mode of model with ID=0x"+Integer.toHexString(params.getModelID());
					ok = false;
					setResponseCode("Failed");	
				}
			}
		}catch(Exception e){
			// Parameter errors rethrown from setServiceOperationProperties are caught here too and
			// reported with result -1 and the exception message as the reason.
			logger.error("Failed to set maintenance mode of specified Model - ", e);
			reason = e.getMessage();
			setResponseCode("Failed");
			result = -1l;
		} finally{
			// The Completed values are set again only when the update succeeded and the request is
			// not validate-only; failure values from the try or catch are passed on unchanged.
			if(!getSvcState().getServiceRequest().getValidateOnly() && ok){
				result = 1l;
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
		try{
			super.setServiceOperationProperties();
			fieldName = SvcConstants.MODEL_ID;
			C2OValue val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);
			// Checking the string form first means a value like "12x" is rejected with a readable
			// message instead of being converted as an integer.
			if(SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val) || !SvcOp.isStringInteger(((C2OString)val).getValue())){
				throw new C2OException("Model ID not present or invalid");
			}
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.INTEGER);
			int intValue = ((C2OInteger)val).getValue();
			params.setModelID(intValue);
			
			fieldName = SvcConstants.MODEL_IN_MAINTENANCE;
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);
			if(!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)){
				String strValue = ((C2OString)val).getValue();
				params.setModelInMaintenance(strValue);
				// A null from isBooleanTrue marks text that is neither a true nor a false word,
				// for example "maybe", and aborts with the list of accepted pairs.
				if(params.isBooleanTrue(strValue)==null){
					throw new C2OException("Invalid maintenance mode value set - ["+strValue+"]; [Yes/No, True/False, 1/0]) are valid values");
				}				
			}
		}catch(Exception e){
			// Rethrowing after the warning makes run's catch turn bad input into a -1 response.
			logger.warn("Invalid parameters - ", e);
			throw e;
		}
	}
}
