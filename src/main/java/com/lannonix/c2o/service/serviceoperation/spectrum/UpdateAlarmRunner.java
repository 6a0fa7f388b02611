/*
 * Updates the fields of one Spectrum alarm from the operation's inputs and reports the outcome.
 * run first loads the inputs into params through setServiceOperationProperties. It then opens a
 * server connection from the stored version, domain, user, password and port, and fetches the
 * alarm by ID. Each non-empty field is written in enum order, stopping at the first write that
 * fails. Result is 1 on success, 0 when the alarm is missing or a write fails, and -1 when an
 * exception escapes; the finally block sends a response in each of these cases.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OBoolean;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import org.apache.log4j.Logger;

/**
 * <b>UpdateAlarmRunner.java</b>
 * <p>
 * This class updates the fields of an alarm in a Spectrum instance
 * </p>
 */

public class UpdateAlarmRunner extends SvcOp {

	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "UpdateSpectrumAlarm";
	/**
	 * Declaration order sets the order of writes in run, and the names also appear in the failure
	 * reason.
	 */
	private enum UpdateFields {
		WEB_URL, TROUBLE_TICKET_ID, TROUBLESHOOTER, STATUS, ACKNOWLEDGE
	}

	/* logger */
	private Logger logger = Logger.getLogger(UpdateAlarmRunner.class);

	@Override
	public String getOperationName() {

		return OPERATION_NAME;
	}

	@Override
	public void run() {
		boolean ok = false;
		try {

			updateState(1);

			logger.info("Updating Selected Spectrum Alarms");

			setServiceOperationProperties(); // must be done before anything

			/* create a connection to spectrum server */
			SpectrumServerConnectionFactory spectrumServerFactory = new SpectrumServerConnectionFactory();
			SpectrumServerConnection xface = spectrumServerFactory
					.getServerXface(params.getServerVersion(),
							params.getDomainId(),
							params.getSpectrumUserId(),
							params.getSpectrumUserPwd(),
							params.getSpectrumPort());

			// retrieve the matching alarm with matching ID
			SpectrumAlarm alarm = xface.getAlarm(params.getAlarmID(), false);

			/* alarm update */
			boolean updateOk = true;
			// Holds the name of the field being handled when the loop stops, for use in the
			// failure reason.
			String erroredField = "";
			if (alarm != null) {
				logger.info("Alarm retrieved: " + alarm.toString());

				// we have a valid alarm ID - do the update

				for (UpdateFields updateField : UpdateFields.values()) {
					// Set before the write so that a break leaves it naming the failed field. An
					// empty input skips its write and leaves updateOk unchanged, so if only a
					// status is supplied, exactly one write is made.
					erroredField = updateField.toString();
					switch (updateField) {
					case WEB_URL:
						if (params.getAlarmWebUrl().length() > 0)
							updateOk = xface.setAlarmWebURL(params.getAlarmID(),
									params.getAlarmWebUrl());
						break;
					case TROUBLE_TICKET_ID:
						if (params.getAlarmTicket().length() > 0)
							updateOk = xface.setAlarmTicketID(
									params.getAlarmID(), params.getAlarmTicket());
						break;
					case TROUBLESHOOTER:
						if (params.getAlarmTroubleshooter().length() > 0)
							updateOk = xface.setAlarmTroubleshooter(
									params.getAlarmID(),
									params.getAlarmTroubleshooter());
						break;
					case STATUS:
						if (params.getAlarmStatus().length() > 0)
							updateOk = xface.setAlarmStatus(params.getAlarmID(),
									params.getAlarmStatus());
						break;
					case ACKNOWLEDGE:
						// The stored text is converted to a Boolean here;
						// setServiceOperationProperties has already rejected text that converts to
						// null.
						if (params.getAlarmAcknowledge().length() > 0)
							updateOk = xface.setAlarmAck(params.getAlarmID(),
									params.isBooleanTrue(params
											.getAlarmAcknowledge()));
						break;
					}
					// Stops at the first failed write: later fields are not attempted, and earlier
					// successful writes stay in place.
					if (!updateOk)
						break;
				}
				if (updateOk) {
					result = 1;
					reason = "Completed";
					setResponseCode("Completed");
					ok = true;
				}else{
					logger.info("Alarm <" + params.getAlarmID()
							+ "> could not be updated");
					result = 0;
					reason = "Failed to update <"+erroredField+"> field of alarm with ID="+params.getAlarmID();
					ok = false;
					setResponseCode("Failed");
				}
			} else {
				logger.info("Alarm not found/could not be retrieved - ID="
						+ params.getAlarmID());
				result = 0;

				// A null alarm can mean either a lost connection or a missing alarm; connected()
				// decides which reason is reported.
				if (!xface.connected()) {
					reason = "No connection to <" + params.getDomainId()
							+ "> as user <" + params.getSpectrumUserId() + ">";
				} else {
					reason = "Failed to fetch alarm with ID="
							+ params.getAlarmID();
				}
				ok = false;
				setResponseCode("Failed");
			}

		} catch (Exception e) {

			logger.error("Failed to update selected alarms", e);
			reason = e.getMessage();
			setResponseCode("Failed");

			// This is the only place result becomes -1; ok stays false, so the finally block does
			// not overwrite it.
			result = -1;

		} finally {

			// Outside validate-only requests, a successful run is marked Completed again. Reason
			// and result are then passed through their setters, and the response is sent whether
			// the try block succeeded or threw.
			if (!getSvcState().getServiceRequest().getValidateOnly()) {
				if (ok) {
					result = 1;
					reason = "Completed";
					setResponseCode("Completed");
				}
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
			// The superclass settings are loaded first. The alarm fields below are read in a fixed
			// order because the ticket URL step depends on the ticket text already being stored.
			super.setServiceOperationProperties();

			/* alarm data */

			fieldName = "AlarmID"; // Alarm ID - mandatory
			C2OValue val = SvcOpDataHelper.getServiceOperationDataByType(
					this.getGroupName(), fieldName, this.getParamValueMap(),
					this.getConfigurationHandler(), C2OValueTypeList.STRING);
			// An absent, empty or invalid ID aborts the whole operation, while the other string
			// fields are optional and keep their empty defaults when absent.
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				params.setAlarmID(strValue);
			} else {
				throw new C2OException("Invalid/absent Alarm ID");
			}

			fieldName = "AlarmTroubleshooter"; // Troubleshooter
			val = SvcOpDataHelper.getServiceOperationDataByType(this
					.getGroupName(), fieldName, this.getParamValueMap(), this
					.getConfigurationHandler(), C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				params.setAlarmTroubleshooter(strValue);
			}

			fieldName = "AlarmTicketID"; // Trouble ticket id
			val = SvcOpDataHelper.getServiceOperationDataByType(this
					.getGroupName(), fieldName, this.getParamValueMap(), this
					.getConfigurationHandler(), C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				params.setAlarmTicket(strValue);
			}

			fieldName = "IsTroubleTicketURL"; // Create ticket as URL or not
			val = SvcOpDataHelper.getServiceOperationDataByType(this
					.getGroupName(), fieldName, this.getParamValueMap(), this
					.getConfigurationHandler(), C2OValueTypeList.BOOLEAN);
			// Unlike the other options, the URL flag is mandatory; a missing value throws before
			// any later field is read.
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException(
						"Cannot retrieve user option to create ticket as URL");
			}

			boolean boolValue = ((C2OBoolean) val).getValue();
			params.setCreateTicketUrl(boolValue);

			// Must come after the AlarmTicketID step, because setTroubleTicketToUrl wraps the
			// ticket text already stored; with the flag true but no URL supplied, the ticket stays
			// plain text.
			if (params.getCreateTicketUrl()) {
				fieldName = "TroubleTicketURL"; // trouble ticket url
				val = SvcOpDataHelper.getServiceOperationDataByType(this
						.getGroupName(), fieldName, this.getParamValueMap(),
						this.getConfigurationHandler(),
						C2OValueTypeList.STRING);
				if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
					String strValue = ((C2OString) val).getValue();
					params.setTroubleTicketToUrl(strValue); // set to url
				}
			}

			fieldName = "AlarmStatus"; // alarm status
			val = SvcOpDataHelper.getServiceOperationDataByType(this
					.getGroupName(), fieldName, this.getParamValueMap(), this
					.getConfigurationHandler(), C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				params.setAlarmStatus(strValue);
			}

			fieldName = "AlarmAcknowledge"; // Alarm acknowledge flag
			val = SvcOpDataHelper.getServiceOperationDataByType(this
					.getGroupName(), fieldName, this.getParamValueMap(), this
					.getConfigurationHandler(), C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				params.setAlarmAcknowledge(strValue);
				// allow 1/0, true, false, yes, no
				if (params.isBooleanTrue(strValue) == null) {
					// The value is stored before this check, but the exception stops run before
					// the connection is opened, so no alarm field is written.
					throw new C2OException("Invalid alarm acknowledge value set - ["
							+ strValue + "]; [Yes/No, True/False, 1/0]) are valid values");
				}
			}

			fieldName = "AlarmURL"; // relevant internal web URL
			val = SvcOpDataHelper.getServiceOperationDataByType(this
					.getGroupName(), fieldName, this.getParamValueMap(), this
					.getConfigurationHandler(), C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				// This value feeds the WEB_URL write in run.
				params.setAlarmWebUrl(strValue); // set to url
			}

		} catch (Exception e) {
			throw e;
		}
	}

}
