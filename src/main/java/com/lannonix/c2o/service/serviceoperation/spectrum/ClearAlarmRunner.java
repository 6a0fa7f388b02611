/*
 * Clears an alarm on a Spectrum server as a service operation. run() reads the required AlarmID,
 * connects using the settings in params, and fetches the alarm to confirm that it exists before
 * calling clearAlarm. It maps the outcome to result 1 when cleared, 0 when the alarm is not found,
 * there is no connection or the clear is refused, and -1 on an exception. The finally block sends
 * the completed response on every path.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import org.apache.log4j.Logger;

/**
 * Used to clear an SPECTRUM alarm
 *
 */
public class ClearAlarmRunner extends SvcOp {

	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "ClearSpectrumAlarm";
	
	private Logger logger = Logger.getLogger(ClearAlarmRunner.class);

	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}
	
	@Override
	public void run() {
		boolean ok = false;
		
		try {
			this.updateState(1);
			logger.info("Trying to Clear Alarm");
			setServiceOperationProperties();
			
			SpectrumServerConnection xface = (new SpectrumServerConnectionFactory()).
					getServerXface(params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(), 
							params.getSpectrumUserPwd(), params.getSpectrumPort());
			
			//Get alarm from server
			SpectrumAlarm alarm = xface.getAlarm(params.getAlarmID(), false);
			
			if (alarm == null) {
				logger.info("Alarm not found/could not be retrieved - ID=" + params.getAlarmID());
				this.result = 0L;
				// When the lookup returns null, the connection state separates a connection or
				// login failure from an alarm that simply could not be fetched.
				if (!xface.connected())
					this.reason = "No connection to <" + params.getDomainId() + "> as user <" + params.getSpectrumUserId() + ">";
				else
					this.reason = "Failed to fetch alarm with ID=" + params.getAlarmID();
				ok = false;
				this.setResponseCode("Failed");
			}
			else {
				logger.info("Alarm retrieved: " + alarm.toString());
				boolean clearOk = xface.clearAlarm(params.getAlarmID());
				if (clearOk) {
					this.result = 1L;
					this.reason = "Completed";
					this.setResponseCode("Completed");
					ok = true;
				}
				else {
					logger.info("Alarm <" + params.getAlarmID() + " could not be clear");
					this.result = 0L;
					this.reason = "Failed to clear alarm with ID=" + params.getAlarmID();
					ok = false;
					this.setResponseCode("Failed");
				}
			}		
		}
		catch (Exception e) {
			logger.error("Failed to clear specfied Alarms", e);
			this.reason = e.getMessage();
			this.setResponseCode("Failed");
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

	@Override
	protected void setServiceOperationProperties() throws Exception {
		String fieldName = "";
		try {
			super.setServiceOperationProperties();
			
			fieldName = "AlarmID";
			C2OValue val = SvcOpDataHelper.getServiceOperationDataByType(
					this.getGroupName(), fieldName, this.getParamValueMap(), this.getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val))
				throw new C2OException("Invalid/absent Alarm ID");
			String strValue = ((C2OString)val).getValue();
			params.setAlarmID(strValue);
		}
		catch (Exception e) {
			// The bad parameter is logged with its stack trace and rethrown, so run() records it
			// with result -1 and the exception message as the reason.
			logger.warn("Invalid parameters - ", e);
			throw e;
		}
	}
}
