/*
 * Lists the alarm attributes of one server domain and returns them under the "AlarmAttributes"
 * response field. run reads the shared connection settings through the inherited
 * setServiceOperationProperties, queries the attribute list, converts it with
 * toC2OAlarmAttrValueMap and sets result and reason. The finally block then sends the completed
 * response on every path.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OValueArray;
import com.lannonix.c2o.bean.C2OValueMap;

import org.apache.log4j.Logger;

public class ListAlarmAttributesRunner extends SvcOp {

    private static final long serialVersionUID = 1L;

    private static final String OPERATION_NAME = "ListSpectrumAlarmAttrs";
    private Logger logger = Logger.getLogger(ListAlarmAttributesRunner.class);

    @Override
    public String getOperationName() {
        return OPERATION_NAME;
    }

    public void run() {
        boolean ok = false;
        try {
            updateState(1);
            logger.info("Retrieve Alarm Attributes Information");

            setServiceOperationProperties();

            SpectrumServerConnection xface = new SpectrumServerConnectionFactory().getServerXface(params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(), params.getSpectrumUserPwd(), params.getSpectrumPort());
            SpectrumAlarm.SpectrumAlarmAttributes[] aAttr = xface.getAlarmAttributesList();

            // This default is the response value when the list is null or empty, so the field is
            // added in every case that does not throw.
            C2OValueArray retValueArray = new C2OValueArray(new C2OValueMap());

            if (aAttr != null && aAttr.length > 0)
                retValueArray = toC2OAlarmAttrValueMap(aAttr);

            addResponseField(new C2OField("AlarmAttributes", retValueArray));

            // Only a null list counts as failure; an empty array gives result 1 with the default
            // value. On null, the reason depends on whether the connection was made.
            if (aAttr == null) {
                logger.info("Alarm attributes could not be retrieved for SpectroSERVER - " + params.getDomainId());
                result = 0L;

                if (!xface.connected())
                    reason = "Failed to connect to Spectrum Domain with ID=" + params.getDomainId();
                else
                    reason = "Failed to fetch alarm attributes for Spectrum Domain - " + params.getDomainId();

                ok = false;
                setResponseCode("Failed");
            } else {
                logger.info("Alarm attributes retrieved for Spectrum Domain - " + params.getDomainId());
                result = 1L;
                reason = "Completed";
                setResponseCode("Completed");

                ok = true;
            }
        } catch (Exception e) {
            logger.error("Failed to fetch alarm attributes from Spectrum Domain - " + params.getDomainId(), e);
            reason = "Failed to fetch alarm attributes from Spectrum Domain - " + e.getMessage();
            setResponseCode("Failed");
            // -1 separates a thrown exception from the 0 of a null list; no AlarmAttributes field
            // is added if the exception comes before that step.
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
}
