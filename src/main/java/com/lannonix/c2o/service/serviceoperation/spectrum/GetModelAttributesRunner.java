/*
 * Runs one request that reads chosen attribute values of a single model and returns each as a
 * response field. setServiceOperationProperties fills params with an integer model ID, the
 * UseArray choice and a non-empty int array of attribute IDs. run opens a server connection and
 * looks up the model. Only if the model is found does it fetch values for those IDs, which it
 * turns into one value map per ID. The result is 1 on success, 0 when either lookup returns null
 * and -1 on any exception, and finally always sends the response.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OBoolean;
import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueArray;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.types.C2OValueTypeList;
import com.lannonix.c2o.util.C2OException;
import com.lannonix.c2o.util.SvcOpDataHelper;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class GetModelAttributesRunner extends SvcOp {
	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "GetSpectrumModelAttrs";
	private Logger logger = Logger.getLogger(GetModelAttributesRunner.class);
	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}
	
	@Override
	public void run() {
		boolean ok = false;
		try {
			updateState(1);
			logger.info("Retrieve Model Attribute Values Information started");
			setServiceOperationProperties();
			SpectrumServerConnection xface = new SpectrumServerConnectionFactory().getServerXface(params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(), 
					params.getSpectrumUserPwd(), params.getSpectrumPort());
			// mDetail stays null when the model lookup fails, so the attribute call is skipped for
			// a missing model.
			SpectrumModel.CsCorbaModel cModel = xface.getCsCModel(params.getModelID(), false);
			HashMap<Integer, SpectrumModel.ModelTypeAttrValue> mDetail = null;
			if(cModel != null) {
				mDetail = xface.getModelAttrValList(params.getModelID(), params.getAttributeIDArray());
			}
			// A model that was found but whose attribute values could not be read fails too.
			if(cModel == null || mDetail == null ) {
				logger.info("Model attribute values could not be retrieved for model - [0x"+ Integer.toHexString(params.getModelID()) + "]");
				this.result = 0L;
				// The reason names the domain when the connection is down and shows the model ID
				// in hex otherwise. For example, model 4096 appears as [0x1000].
				if (!xface.connected()) {
					this.reason = "Failed to connect to Spectrum Domain with ID=" + params.getDomainId();
				} else {
					this.reason = "Failed to fetch model attribute values for model - [0x" + Integer.toHexString(params.getModelID()) + "]";
				}
				// An empty ModelAttributes field is added only on this failure path. A success
				// adds Attr_ fields instead, and the exception path adds none.
				addResponseField(new C2OField("ModelAttributes", new C2OValueMap()));
				ok = false;
				setResponseCode("Failed");
			} else {
				logger.info("Model attribute values retrieved for model - " + params.getModelID());
				C2OValueMap [] mAttr = toC2OModelValueMap(mDetail, params.getAttributeIDArray()); 
				int [] ids = params.getAttributeIDArray();
				// The loop bound is mAttr.length while ids is read at the same position, so mAttr
				// must be no longer than ids. For example, ID 16 gives the field Attr_10.
				for (int i=0; i < mAttr.length; i++) {
					addResponseField(new C2OField("Attr_" + Integer.toHexString(ids[i]), mAttr[i]) );
				}
				this.result = 1L;
				this.reason = "Completed";
				setResponseCode("Completed");
				ok = true;
			}
			
		} catch (Exception e) {
			// The log shows the model ID in decimal, while the reason holds only the exception
			// message, which is the text null when there is none. Rethrown parameter errors end
			// here too.
			logger.error("Failed to fetch model attribute values for model - " + params.getModelID(), e);
			this.reason = "Failed to fetch model attribute values for model - " + e.getMessage();
			setResponseCode("Failed");
			this.result = -1L;
		}
		finally {

			// Success values are restated only for an ok run that is not validate-only. Every
			// other path keeps the try or catch values, and the response is sent regardless.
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
	 * The super call runs first, then ModelID, UseArray and one attribute array are read in that
	 * order. The first failure is logged as a warning and rethrown, and run turns it into -1.
	 */
	@Override
	protected void setServiceOperationProperties() throws Exception {
		String fieldName = "";
		try {
			super.setServiceOperationProperties();
			C2OValue val = null;
			
			//Model ID
			fieldName = "ModelID";
			// ModelID is read first as a string and checked with SvcOp.isStringInteger. The
			// short-circuit keeps that cast from running on an empty or invalid value.
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.STRING);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)
					|| !SvcOp.isStringInteger(((C2OString)val).getValue())) {
				throw new C2OException("Model ID not present or invalid");
			}
			// The second read fetches the same field as INTEGER for the value kept, and its result
			// is not checked again.
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.INTEGER);

			int intValue = ((C2OInteger)val).getValue();
			params.setModelID(intValue);
			
			//Use Array
			fieldName = "UseArray";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.BOOLEAN);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException("Cannot retrieve user option to use Array for setting attributes");
			}
			boolean boolValue = ((C2OBoolean)val).getValue();
			params.setUseArray(boolValue);

			if(!params.getUseArray()) {
				fieldName = "AttributeIDList";
				val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.ARRAY);
				if(val == null || !(val instanceof C2OValueArray)) {
					throw new C2OException("Attribute array field must be an array for retrieving attribute IDs");
				}
				C2OValue[] arr = ((C2OValueArray)val).getC2OValue();
				int i = 0;
				int [] selFields = new int[arr.length];
				// An element that cannot become an integer is logged and skipped, and only the
				// converted IDs are kept. E.g. ["5","?"] gives {5}.
				for(C2OValue arrElement: arr) {
					try {
						C2OInteger vi = new C2OInteger();
						vi.setFrom(arrElement);
						selFields[i++] = vi.getValue(); 
					}
					catch (Exception ex) { 
						logger.error("Invalid attribute value - " + arrElement, ex);
					}
				}
				params.setAttributeIDArray(Arrays.copyOf(selFields, i));
			} else {
				// This branch parses exactly like the AttributeIDList branch, reading
				// AttributeArray instead.
				fieldName = "AttributeArray";
				val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.ARRAY);
				if(val == null || !(val instanceof C2OValueArray)) {
					throw new C2OException("Attribute array field must be an array for retrieving attribute IDs");
				}
				C2OValue[] arr = ((C2OValueArray)val).getC2OValue();
				int i = 0;
				int [] selFields = new int[arr.length];
				for(C2OValue arrElement: arr) {
					try {
						C2OInteger vi = new C2OInteger();
						vi.setFrom(arrElement);
						selFields[i++] = vi.getValue(); 
					}
					catch (Exception ex) { 
						logger.error("Invalid attribute value - " + arrElement, ex);
					}
				}
				params.setAttributeIDArray(Arrays.copyOf(selFields, i));
			}
			// An array with no element that converts is rejected, as is an empty one.
			if(params.getAttributeIDArray().length == 0) {
				throw new C2OException("Attribute array field cannot be blank");
			}
			
		} catch (Exception e) {
			logger.warn("Invalid parameters - ", e);
			throw e;
		}
		
	}


}
