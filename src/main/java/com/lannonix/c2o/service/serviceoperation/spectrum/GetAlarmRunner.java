/*
 * Runs one request that fetches a single alarm by ID and returns it as a value map in a response
 * field named Alarm. setServiceOperationProperties puts the alarm ID into params. run then opens a
 * server connection, fetches the alarm and converts it with toC2OAlarmValueMap. The inherited
 * result is 1 on success, 0 when the alarm comes back null and -1 on any exception, and the
 * completed response is always sent from finally.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import org.apache.log4j.Logger;

public class GetAlarmRunner extends SvcOp {
	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "GetSpectrumAlarmData";
	private Logger logger = Logger.getLogger(GetAlarmRunner.class);
	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}
	
	@Override
	public void run() {
		boolean ok = false;
		try {
			updateState(1);
			logger.info("Retrieve Alarm Data");
			setServiceOperationProperties();
			SpectrumServerConnection xface = new SpectrumServerConnectionFactory().getServerXface(params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(), 
					params.getSpectrumUserPwd(), params.getSpectrumPort());
			SpectrumAlarm alarm = xface.getAlarm(params.getAlarmID(), true);
			if(alarm == null) {
				logger.info("Alarm not found/could not be retrieved - ID=" + params.getAlarmID());
				this.result = 0L;
				if(!xface.connected()) {
					// A dropped connection is reported with the domain and user, and any other
					// not-found case is reported with the alarm ID.
					this.reason = "No connection to <" + params.getDomainId() + "> as user <" + params.getSpectrumUserId() + ">";
				} else {
					this.reason = "Failed to fetch alarm with ID=" + params.getAlarmID();
				}
			// An empty Alarm field is still added when the alarm is not found, so the response
			// keeps the same field name. The exception path adds no field.
			addResponseField(new C2OField("Alarm", new C2OValueMap()));
			ok = false;
			setResponseCode("Failed");
			} else {
				logger.info("Alarm retrieved: " + alarm.toString());
				C2OValueMap retValueMap = toC2OAlarmValueMap(xface, alarm, null);
				addResponseField(new C2OField("Alarm", retValueMap));
				this.result = 1L;
				this.reason = "Completed";
				setResponseCode("Completed");
				ok = true;
			}

		} catch (Exception e) {
			// Errors from reading parameters land here too, and a null exception message leaves
			// the reason ending in null.
			logger.error("Failed to fetch specified Alarm", e);
			this.reason = "Failed to fetch specified Alarm - " + e.getMessage();
			setResponseCode("Failed");
			this.result = -1L;
		}
		finally {

			// Success values are restated only for an ok run that is not validate-only. The
			// response is sent on every path, including after an exception.
			if (!getSvcState().getServiceRequest().getValidateOnly() && ok) {
				this.result = 1L;
				this.reason = "Completed";
				setResponseCode("Completed");
			}
			setReason(this.reason);
			setResult(this.result);
			sendCompletedSvcResponse();
		}
		
	}
	/**
	 * Beyond the inherited settings, only AlarmID is read, and it must be a non-empty string.
	 * Otherwise a C2OException is logged as a warning and rethrown to run.
	 */
	@Override
	protected void setServiceOperationProperties() throws Exception {
		String fieldName = "";
		try {
			super.setServiceOperationProperties();
			C2OValue val = null;
			
			//Alarm ID
			fieldName = "AlarmID";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException("Invalid/absent Alarm ID");
			}
			String strValue = ((C2OString)val).getValue();
			params.setAlarmID(strValue);
			
		} catch (Exception e) {
			logger.warn("Invalid parameters - ", e);
			throw e;
		}
		
	}


}
