/*
 * Changes the acknowledge state of an alarm on a Spectrum server as a service operation. run()
 * first reads and checks the AlarmID and the optional AlarmAcknowledge values through
 * setServiceOperationProperties. It then opens a server connection from the settings in params and
 * fetches the alarm. It calls setAlarmAck only when an acknowledge value was supplied. The outcome
 * is stored in result, reason and the response code, and the finally block sends the completed
 * response on every path, including exceptions.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import org.apache.log4j.Logger;

/**
 * Used for changing the acknowledge state of an alarm
 *
 */
public class AcknowledgeAlarmRunner extends SvcOp {

	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "AcknowledgeSpectrumAlarm";
	
	private Logger logger = Logger.getLogger(AcknowledgeAlarmRunner.class);
	
	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}
	
	@Override
	public void run() {
		boolean ok = false;
		
		try {
			this.updateState(1);
			logger.info("Changing Acknowledge Status of Alarm");
			setServiceOperationProperties();
			
			SpectrumServerConnection xface = (new SpectrumServerConnectionFactory()).
					getServerXface(params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(), 
							params.getSpectrumUserPwd(), params.getSpectrumPort());
			
			//Get alarm from server
			SpectrumAlarm alarm = xface.getAlarm(params.getAlarmID(), false);
			
			// Starts true so that a found alarm with a blank acknowledge value counts as success
			// without any server update.
			boolean updateOk = true;
			
			if (alarm == null) {
				logger.info("Alarm not found/could not be retrieved - ID=" + params.getAlarmID());
				this.result = 0L;
				if (!xface.connected())
					this.reason = "No connection to <" + params.getDomainId() + "> as user <" + params.getSpectrumUserId() + ">";
				else
					this.reason = "Failed to fetch alarm with ID=" + params.getAlarmID();
				ok = false;
				// Setting this false, together with the alarm null check further down, keeps the
				// fetch or connection failure reason from being overwritten by the
				// acknowledge-failure branch.
				updateOk = false;
				this.setResponseCode("Failed");
			}
			else {
				logger.info("Alarm retrieved: " + alarm.toString());
				if (params.getAlarmAcknowledge().length() > 0) {
					//Alarm retrieved, try updating
					logger.info("Alarm [" + params.getAlarmID() + "] retrieved. Starting update now");
					// The acknowledge text (Yes/No, True/False, 1/0 per the validation message) is
					// turned into a flag by isBooleanTrue, which setServiceOperationProperties has
					// already checked does not return null for a supplied value.
					updateOk = xface.setAlarmAck(params.getAlarmID(), 
							params.isBooleanTrue(params.getAlarmAcknowledge()));
				}
				else {
					//Alarm retrieved, but no update parameter passed
					logger.info("Alarm [" + params.getAlarmID() + "] retrieved. Acknowledge value is blank, no update needed");
				}
			}
			
			if (updateOk) {
					this.result = 1L;
					this.reason = "Completed";
					this.setResponseCode("Completed");
					ok = true;
			}
			else if (alarm != null) {
				logger.info("Alarm <" + params.getAlarmID() + " could not be acknowledged");
				this.result = 0L;
				this.reason = "Failed to acknowledge alarm with ID=" + params.getAlarmID();
				ok = false;
				this.setResponseCode("Failed");
			}
		}
		catch (Exception e) {
			logger.error("Failed to acknowledge selected alarms", e);
			this.reason = e.getMessage();
			this.setResponseCode("Failed");
			// A result of -1 marks an exception, apart from 0 for a handled failure and 1 for
			// success.
			this.result = -1L;
		}
		finally {
			// In a validate-only request the success values are not re-applied here, but values
			// set in the try block stay as they are.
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
	 * Extracts the alarmID and alarm acknowledge values from the passed parameters
	 */
	@Override
	protected void setServiceOperationProperties() throws Exception {
		String fieldName = ""; //Used for error messages
		try {
			//Get name of group the operation is on, and set basic values
			super.setServiceOperationProperties();
			
			//Set the values in the [params] class proprties 
			fieldName = "AlarmID";
			C2OValue val = SvcOpDataHelper.getServiceOperationDataByType(
					this.getGroupName(), fieldName, this.getParamValueMap(), this.getConfigurationHandler(),
					C2OValueTypeList.STRING);
			// A missing or invalid AlarmID throws, so run() ends in its catch block with result -1
			// and this message as the reason.
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val))
				throw new C2OException("Invalid/absent Alarm ID");
			String strValue = ((C2OString)val).getValue();
			params.setAlarmID(strValue);
			
			fieldName = "AlarmAcknowledge";
			val = SvcOpDataHelper.getServiceOperationDataByType(
					this.getGroupName(), fieldName, this.getParamValueMap(), this.getConfigurationHandler(),
					C2OValueTypeList.STRING);
			// AlarmAcknowledge is optional, and when it is absent or invalid nothing is stored,
			// which leads run() to skip the update.
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String ackValue = ((C2OString)val).getValue();
				params.setAlarmAcknowledge(ackValue);
				
				// A null from isBooleanTrue means the text is not a recognised boolean; note that
				// the value has already been stored in params before this check throws.
				if (params.isBooleanTrue(ackValue) == null)
					throw new C2OException("Invalid alarm acknowledge value set - [" + ackValue + 
							"]; [Yes/No, True/False, 1/0]) are valid values");
			}
		}
		catch (Exception e) {
			throw e;
		}
	}

}
