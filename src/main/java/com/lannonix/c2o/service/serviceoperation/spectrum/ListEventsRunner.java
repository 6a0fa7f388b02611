/*
 * Fetches events that match filters built from optional request fields and returns them under
 * "Events", following the same pattern as the alarm listing. setServiceOperationProperties sets
 * the row limit and appends a filter to params for each field that is present. run passes the
 * combined filter to fetchEvents, gives the row limit to toC2OValue, and treats any call with a
 * connection as success, even with no matches. The finally block sends the response on every path.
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
import com.lannonix.c2o.util.SvcOpDataHelper;

import java.util.Date;

import org.apache.log4j.Logger;

public class ListEventsRunner extends SvcOp {

    private static final long serialVersionUID = 1L;

    private static final String OPERATION_NAME = "ListSpectrumEvents";
    private Logger logger = Logger.getLogger(ListEventsRunner.class);

    @Override
    public String getOperationName() {
        return OPERATION_NAME;
    }

    public void run() {
        boolean ok = false;
        try {
            updateState(1);
            logger.info("Fetching Selected Spectrum Events");

            setServiceOperationProperties();

            SpectrumServerConnection xface = new SpectrumServerConnectionFactory().getServerXface(params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(), params.getSpectrumUserPwd(), params.getSpectrumPort());
            // This must follow setServiceOperationProperties, which fills params.getFilter();
            // unlike the alarm fetch, only the filter is passed here.
            SpectrumEvent[] events = xface.fetchEvents(params.getFilter());

            // The default is kept when the fetch returns null or no events, so the Events field is
            // present even when the connection fails.
            C2OValueArray vevents = new C2OValueArray(new C2OValueMap());

            if (events != null && events.length > 0)
                vevents = toC2OValue(events, params.getMaxRows());

            addResponseField(new C2OField("Events", vevents));

            // Only the connection state decides failure: result 0 here, and -1 from the catch
            // block for exceptions.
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
            logger.error("Failed to fetch selected events", e);
            reason = "Failed to fetch selected events - " + e.getMessage();
            setResponseCode("Failed");
            result = -1L;
        } finally {
            // Success values are applied again unless the request is validate-only, and then
            // reason and result are copied in and the response is sent on every path.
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

            // MaxSpectrumEventFetch

            fieldName = "MaxSpectrumEventFetch";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.INTEGER);
            // A missing field or 0 falls back to SvcConstants.MAX_ROWS, e.g. null gives MAX_ROWS,
            // 0 gives MAX_ROWS and 100 stays 100.
            int intValue = SvcConstants.MAX_ROWS;

            if (val != null)
                intValue = ((C2OInteger) val).getValue();

            intValue = intValue == 0 ? SvcConstants.MAX_ROWS : intValue;
            params.setMaxRows(intValue);

            // EventID

            fieldName = "EventID";
            // Each optional field below is skipped when emptyNullOrInvalidC2OValueOnType flags it,
            // so an omitted field adds no filter.
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                String strValue = ((C2OString) val).getValue();

                // A filter is added only for a non-empty ID, and this factory method takes the
                // text with no leading numeric argument, unlike the other fields.
                if (strValue.length() > 0) {
                    SpectrumFilter node = filterFactory.createEventIDFilter(strValue);
                    params.addFilter(node);
                }
            }

            // EventMinSeverity

            fieldName = "EventMinSeverity";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.INTEGER);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                intValue = ((C2OInteger) val).getValue();
                // Min and max severity share createEventSeverityFilter and differ only in the
                // first argument, 2 here and 1 below; each bound may be given alone.
                SpectrumFilter node = filterFactory.createEventSeverityFilter(2, intValue);
                params.addFilter(node);
            }

            // EventMaxSeverity

            fieldName = "EventMaxSeverity";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.INTEGER);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                intValue = ((C2OInteger) val).getValue();
                SpectrumFilter node = filterFactory.createEventSeverityFilter(1, intValue);
                params.addFilter(node);
            }

            // EventEarliestDate

            fieldName = "EventEarliestDate";
            // The date is read as a string first, so an empty value adds no date filter. Non-empty
            // text is then read as a date and used only if that read is valid.
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (((C2OString) val).getValue().length() > 0) {
                val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.DATE);

                if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                    Date dateValue = ((C2ODate) val).getValue();
                    SpectrumFilter node = filterFactory.createEventCreationDateFilter(2, dateValue);
                    params.addFilter(node);
                }
            }

            // EventLatestDate

            fieldName = "EventLatestDate";
            // This uses the same two-step read, passing 1 instead of 2 to
            // createEventCreationDateFilter.
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (((C2OString) val).getValue().length() > 0) {
                val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.DATE);

                if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                    Date dateValue = ((C2ODate) val).getValue();
                    SpectrumFilter node = filterFactory.createEventCreationDateFilter(1, dateValue);
                    params.addFilter(node);
                }
            }

            // EventCreator

            fieldName = "EventCreator";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            // The creator, model name and model type name filters all pass 3 as the first argument
            // and use the text as given; any of them may be omitted.
            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                String strValue = ((C2OString) val).getValue();
                SpectrumFilter node = filterFactory.createEventCreatorFilter(3, strValue);
                params.addFilter(node);
            }

            // EventModelName

            fieldName = "EventModelName";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                String strValue = ((C2OString) val).getValue();
                SpectrumFilter node = filterFactory.createEventModelNameFilter(3, strValue);
                params.addFilter(node);
            }

            // EventModelTypeName

            fieldName = "EventModelTypeName";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
                String strValue = ((C2OString) val).getValue();
                SpectrumFilter node = filterFactory.createEventModelTypeFilter(3, strValue);
                params.addFilter(node);
            }
        } catch (Exception e) {
            // The exception is rethrown as it is, so run records result -1 with its message.
            throw e;
        }
    }
}
