/*
 * Fetches alarms that match filters built from optional request fields and returns them under
 * "Alarms". setServiceOperationProperties reads each field in turn, turns each one that is present
 * into a filter from filterFactory, appends it to params, and also fixes the row limit. run passes
 * the accumulated filter to fetchAlarms and hands the results and the limit to toC2OValue. Success
 * is judged only by whether the connection was made, so a request with no matches still completes,
 * and the finally block sends the response on every path.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2ODate;
import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueArray;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import java.util.Date;

import org.apache.log4j.Logger;

public class ListAlarmRunner extends SvcOp {

    private static final long serialVersionUID = 1L;

    private static final String OPERATION_NAME = "ListSpectrumAlarms";
    private Logger logger = Logger.getLogger(ListAlarmRunner.class);

    @Override
    public String getOperationName() {
        return OPERATION_NAME;
    }

    public void run() {
        boolean ok = false;
        try {
            updateState(1);
            logger.info("Fetching Selected Spectrum Alarms");

            setServiceOperationProperties();

            SpectrumServerConnection xface = new SpectrumServerConnectionFactory().getServerXface(params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(), params.getSpectrumUserPwd(), params.getSpectrumPort());
            // params.getFilter() holds the filters added in setServiceOperationProperties, so this
            // call must follow it.
            SpectrumAlarm[] alarms = xface.fetchAlarms(params.getFilter(), false);

            C2OValueArray valarms = new C2OValueArray(new C2OValueMap());

            // The row limit goes only to the conversion step; the fetch call does not receive it.
            if (alarms != null && alarms.length > 0)
                valarms = toC2OValue(xface, alarms, params.getMaxRows());

            // The field is added before the connection check, so a failed connection still returns
            // the default array.
            addResponseField(new C2OField("Alarms", valarms));

            // Result 0 with a connection reason is the only failure here that does not throw; the
            // catch block uses -1.
            if (!xface.connected()) {
                logger.error("Failed to connect to Spectrum domain with ID=" + params.getDomainId());
                result = 0L;
                reason = "Failed to connect to Spectrum Domain with ID=" + params.getDomainId();
                ok = false;
                setResponseCode("Failed");
            } else {
                logger.info("Spectrum Alarms Fetched");
                result = 1L;
                reason = "Completed";
                setResponseCode("Completed");

                ok = true;
            }
        } catch (Exception e) {
            logger.error("Failed to fetch selected alarms", e);
            reason = "Failed to fetch selected alarms - " + e.getMessage();
            setResponseCode("Failed");
            result = -1L;
        } finally {
            // Completion handling matches the other operations: success values are applied again
            // unless the request is validate-only, and the response is then sent on every path.
            if (!getSvcState().getServiceRequest().getValidateOnly()) {
                if (ok) {
                    result = 1L;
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
        C2OValue val = null;
        try {
            super.setServiceOperationProperties();

            // MaxSpectrumAlarmFetch

            fieldName = "MaxSpectrumAlarmFetch";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.INTEGER);
            // A missing field or 0 falls back to SvcConstants.MAX_ROWS, e.g. null gives MAX_ROWS,
            // 0 gives MAX_ROWS and 250 stays 250.
            int intValue = SvcConstants.MAX_ROWS;

            if (val != null)
                intValue = ((C2OInteger) val).getValue();

            intValue = intValue == 0 ? SvcConstants.MAX_ROWS : intValue;
            params.setMaxRows(intValue);

            // AlarmModelID

            fieldName = "AlarmModelID";
            // Each optional field below is skipped when emptyNullOrInvalidC2OValueOnType reports
            // it as empty, null or invalid, so an omitted field adds no filter.
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.INTEGER);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                intValue = ((C2OInteger) val).getValue();

                // Only positive model handles add a filter, so 0 or a negative value is ignored.
                if (intValue > 0) {
                    SpectrumFilter node = filterFactory.createModelHandleFilter(intValue);
                    params.addFilter(node);
                }
            }

            // AlarmMinSeverity

            fieldName = "AlarmMinSeverity";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.INTEGER);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                intValue = ((C2OInteger) val).getValue();
                // Min and max severity use the same factory method and differ only in the first
                // argument, 2 here and 1 for AlarmMaxSeverity; either bound may be given alone.
                SpectrumFilter node = filterFactory.createAlarmSeverityFilter(2, intValue);
                params.addFilter(node);
            }

            // AlarmMaxSeverity

            fieldName = "AlarmMaxSeverity";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.INTEGER);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                intValue = ((C2OInteger) val).getValue();
                SpectrumFilter node = filterFactory.createAlarmSeverityFilter(1, intValue);
                params.addFilter(node);
            }

            // AlarmEarliestDate

            fieldName = "AlarmEarliestDate";
            // The date is read as a string first, so an empty value adds no filter. Non-empty text
            // is read again as a date, and the filter is added only if that second read gives a
            // valid value.
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (((C2OString) val).getValue().length() > 0) {
                val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.DATE);

                if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                    Date dateValue = ((C2ODate) val).getValue();
                    SpectrumFilter node = filterFactory.createAlarmCreationDateFilter(2, dateValue);
                    params.addFilter(node);
                }
            }

            // AlarmLatestDate

            fieldName = "AlarmLatestDate";
            // This uses the same two-step read as the earliest date, passing 1 instead of 2 as the
            // first factory argument.
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (((C2OString) val).getValue().length() > 0) {
                val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.DATE);

                if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                    Date dateValue = ((C2ODate) val).getValue();
                    SpectrumFilter node = filterFactory.createAlarmCreationDateFilter(1, dateValue);
                    params.addFilter(node);
                }
            }

            // AlarmTroubleshooter

            fieldName = "AlarmTroubleshooter";
            // The troubleshooter, ticket ID and status filters all pass 3 as the first argument
            // and use the text as given.
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                String strValue = ((C2OString) val).getValue();
                SpectrumFilter node = filterFactory.createTroubleshooterFilter(3, strValue);
                params.addFilter(node);
            }

            // AlarmTicketID

            fieldName = "AlarmTicketID";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                String strValue = ((C2OString) val).getValue();
                SpectrumFilter node = filterFactory.createTicketIDFilter(3, strValue);
                params.addFilter(node);
            }

            // AlarmStatus

            fieldName = "AlarmStatus";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                String strValue = ((C2OString) val).getValue();
                SpectrumFilter node = filterFactory.createAlarmStatusFilter(3, strValue);
                params.addFilter(node);
            }

            // AlarmAcknowledge

            fieldName = "AlarmAcknowledge";
            // Unlike the other optional fields, acknowledge and clearable fail the whole request
            // when the text is not recognised.
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                String strValue = ((C2OString) val).getValue();
                // The raw text is stored in params before the check; isBooleanTrue returns null
                // for text outside the accepted forms, e.g. "maybe", which stops the operation
                // with C2OException.
                params.setAlarmAcknowledge(strValue);

                if (params.isBooleanTrue(strValue) == null) {
                    throw new C2OException("Invalid alarm acknowledge value set - [" + strValue + "]; [Yes/No, True/False, 1/0]) are valid values");
                }
                // The flag is parsed again from the stored text, so the filter gets the same
                // boolean that passed the check.
                SpectrumFilter node = filterFactory.createAlarmAckFilter(0, params.isBooleanTrue(params.getAlarmAcknowledge()));
                params.addFilter(node);
            }

            // Alarm Clearable

            fieldName = "AlarmClearable";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                String strValue = ((C2OString) val).getValue();
                params.setAlarmClearable(strValue);

                if (params.isBooleanTrue(strValue) == null) {
                    throw new C2OException("Invalid alarm clearable value set - [" + strValue + "]; [Yes/No, True/False, 1/0]) are valid values");
                }
                // The clearable value is checked with the same rules as the acknowledge value
                // before a filter on the alarm's clearable attribute is added.
                SpectrumFilter node = filterFactory.createAlarmClearableFilter(0, params.isBooleanTrue(params.getAlarmClearable()));
                params.addFilter(node);
            }
        } catch (Exception e) {
            // Exceptions reach run unchanged, and run reports them with result -1 and the
            // exception message.
            throw e;
        }
    }
}
