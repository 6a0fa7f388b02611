/*
 * Fetches the attribute values of one model, chosen by the ModelID request field, and returns them
 * as one "Model" map in the service response. run first validates and stores the ID through
 * setServiceOperationProperties. It then opens a server connection from the shared params and
 * needs both the model object and its attribute-value map before toC2OModelValueMap converts them.
 * Every outcome, exceptions included, ends in the finally block, which copies reason and result
 * into the response and sends it.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class GetModelRunner extends SvcOp {

    private static final long serialVersionUID = 1L;

    private static final String OPERATION_NAME = "GetSpectrumModelData";
    private Logger logger = Logger.getLogger(GetModelRunner.class);

    @Override
    public String getOperationName() {
        return OPERATION_NAME;
    }

    public void run() {
        boolean ok = false;
        try {
            updateState(1);
            logger.info("Retrieve Model Attribute Values Information started");

            setServiceOperationProperties();

            // The connection is built from values the superclass placed in params, so
            // setServiceOperationProperties must run first; an invalid ModelID throws there, and
            // no connection is attempted.
            SpectrumServerConnection xface = new SpectrumServerConnectionFactory().getServerXface(params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(), params.getSpectrumUserPwd(), params.getSpectrumPort());
            SpectrumModel.CsCorbaModel cModel = xface.getCsCModel(params.getModelID(), true);
            HashMap<Integer, SpectrumModel.ModelTypeAttrValue> mDetail = xface.getModelAttrValList(params.getModelID(), true);

            if (cModel != null && mDetail != null) {
                // The ID is logged in hex, e.g. model 255 is written as [0xff.
                logger.info("Model attribute values retrieved for model - [0x" + Integer.toHexString(params.getModelID()));
                C2OValueMap mAttr = toC2OModelValueMap(mDetail, cModel);
                addResponseField(new C2OField("Model", mAttr));

                result = 1L;
                reason = "Completed";
                setResponseCode("Completed");

                ok = true;
            } else {
                logger.info("Model attribute values could not be retrieved for model - " + params.getModelID());

                // Result 0 marks a lookup that returned nothing, while the catch block uses -1 for
                // an exception; the reason tells a missing connection apart from a model that
                // could not be read.
                result = 0L;

                if (!xface.connected())
                    reason = "Failed to connect to Spectrum Domain with ID=" + params.getDomainId();
                else
                    reason = "Failed to fetch model attribute values for model - [0x" + Integer.toHexString(params.getModelID());

                // An empty map keeps the Model field present in the failure response.
                addResponseField(new C2OField("Model", new C2OValueMap()));
                ok = false;
                setResponseCode("Failed");
            }
        } catch (Exception e) {
            logger.error("Failed to fetch model attribute values for model - [0x" + Integer.toHexString(params.getModelID()), e);
            reason = "Failed to fetch model attribute values for model - " + e.getMessage();
            setResponseCode("Failed");
            result = -1L;
        } finally {
            // On success the try block has already stored these values, and they are applied again
            // here unless the request is validate-only; reason and result are then copied in and
            // the response is sent on every path.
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

            fieldName = "ModelID";
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);

            // The field is first read as a string, so non-numeric text fails here; e.g. "abc"
            // raises C2OException, which the catch below logs and rethrows so that run reports
            // result -1.
            if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val) || !isStringInteger(((C2OString) val).getValue()))
                throw new C2OException("Model ID not present or invalid");

            // Only after the string check passes is the same field read again as an integer, e.g.
            // "4096" becomes 4096 and is stored as the model ID.
            val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.INTEGER);
            int intValue = ((C2OInteger) val).getValue();
            params.setModelID(intValue);
        } catch (Exception e) {
            logger.warn("Invalid parameters - ", e);
            throw e;
        }
    }
}
