/*
 * Fetches one model by ID over a server connection and returns its identity and attributes as
 * response fields. run first calls setServiceOperationProperties, which puts the validated model
 * ID into params. It then opens a connection from the domain, user and port settings in params,
 * fetches the model, and sets the fields, reason, result and response code. The finally block of
 * run then sets reason and result and sends the completed response.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueArray;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import org.apache.log4j.Logger;

public class ListModelAttributesRunner extends SvcOp {

	/**
	 * This class provides service operations execution routines for getting
	 * model attributes for a given model
	 */
	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "ListSpectrumModelAttrs";

	private Logger logger = Logger.getLogger(ListModelAttributesRunner.class);

	public String getOperationName() {
		return OPERATION_NAME;
	}

	public void run() {

		boolean ok = false;

		try {

			updateState(1);

			logger.info("Retrieve Model Attributes Information");

			setServiceOperationProperties();
			// The connection is built from params filled by the call above, so parsing must come
			// first; a bad ModelID throws before any connection is tried.
			SpectrumServerConnection xface = new SpectrumServerConnectionFactory().getServerXface(
					params.getServerVersion(),
					params.getDomainId(),
					params.getSpectrumUserId(),
					params.getSpectrumUserPwd(),
					params.getSpectrumPort());
			SpectrumModel.CsCorbaModel cModel = xface.getCsCModel(params.getModelID(), true);
			// The identity fields are added whether or not the model was found, with "0" for IDs
			// and "" for names when it was not. IDs are written in lowercase hex: id 255 gives
			// "0xff" and id -1 gives "0xffffffff".
			addResponseField(new C2OField("ID",
					new C2OString(cModel == null ? "0" : "0x"
							+ Integer.toHexString(cModel.id))));
			addResponseField(new C2OField("Name", new C2OString(
					cModel == null ? "" : cModel.name)));
			addResponseField(new C2OField("DomainID",
					new C2OString(cModel == null ? "0" : "0x"
							+ Integer.toHexString(cModel.domainID))));
			addResponseField(new C2OField("TypeID",
					new C2OString(cModel == null ? "0" : "0x"
							+ Integer.toHexString(cModel.typeID))));
			addResponseField(new C2OField("TypeName", new C2OString(
					cModel == null ? "" : cModel.typeName)));
			if (cModel != null) {
				addResponseField(new C2OField("ModelAttributes",
						toC2OModelTypeValueArray(cModel.mTypeAttr)));
			} else {
				addResponseField(new C2OField("ModelAttributes",
						new C2OValueArray(new C2OValueMap())));
			}
			// Result codes are 1 for success, 0 when no model came back and -1 when an exception
			// was caught. With no model, connected() separates a connection failure from a model
			// that could not be fetched.
			if (cModel == null) {
				logger.info("Model attributes could not be retrieved for model - "
						+ params.getModelID());
				result = 0L;
				if (!xface.connected()) {
					reason = "Failed to connect to Spectrum Domain with ID="
							+ params.getDomainId();
				} else {
					reason = "Failed to fetch model with ID ["
							+ ("0x" + Integer.toHexString(params.getModelID()))
							+ "]";
				}
				ok = false;
				setResponseCode("Failed");
			} else {
				logger.info("Model attributes retrieved for Spectrum Domain - "
						+ params.getDomainId());
				result = 1L;
				reason = "Completed";
				setResponseCode("Completed");
				ok = true;
			}

		} catch (Exception e) {
			logger.error(
					"Failed to fetch model attributes from Spectrum Domain - "
							+ params.getDomainId(), e);
			reason = "Failed to fetch model attributes from Spectrum Domain - "
					+ e.getMessage();
			setResponseCode("Failed");
			result = -1L;
		} finally {
			// Runs after success and after any caught exception. It rewrites the success values
			// only when ok is set and the request is not validate-only, then sets reason and
			// result.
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

	/**
	 * Set Service Operation specific parameters
	 * 
	 * @throws Exception
	 */
	@Override
	protected void setServiceOperationProperties() throws Exception {
		String fieldName = "";
		try {
			super.setServiceOperationProperties();

			// Model ID
			fieldName = "ModelID";
			// ModelID is read as a string first, so non-numeric input such as "abc" is rejected
			// with a clear message. Only after that check is it read as an integer and stored in
			// params.
			C2OValue val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.STRING);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)
					|| !isStringInteger(((C2OString) val).getValue())) {
				throw new C2OException("Model ID not present or invalid");
			}
			val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.INTEGER);
			int intValue = ((C2OInteger) val).getValue();
			params.setModelID(intValue);

		} catch (Exception e) {
			// Rethrown after logging, so the catch block in run sets result -1 and the Failed
			// code.
			logger.warn("Invalid parameters - ", e);
			throw e;
		}
	}
}
