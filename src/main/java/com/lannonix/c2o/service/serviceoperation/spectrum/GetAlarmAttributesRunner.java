/*
 * Runs one request that reads chosen attributes of a single alarm and returns each one as a
 * response field. setServiceOperationProperties fills params with the alarm ID and a non-empty int
 * array of attribute IDs. run then opens a server connection from values in params, fetches the
 * alarm and requests its attributes for those IDs. The inherited result is 1 on success, 0 when
 * the alarm comes back null and -1 when any exception escapes, and the finally block sends the
 * completed response on every path.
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

public class GetAlarmAttributesRunner extends SvcOp {
	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "GetSpectrumAlarmAttrs";
	private Logger logger = Logger.getLogger(GetAlarmAttributesRunner.class);
	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}
	
	@Override
	public void run() {
		boolean ok = false;
		try {
			updateState(1);
			logger.info("Start retrieviing Alarm data for user specified attribute list");
			setServiceOperationProperties();
			SpectrumServerConnection xface = new SpectrumServerConnectionFactory().getServerXface(params.getServerVersion(), params.getDomainId(), params.getSpectrumUserId(), 
					params.getSpectrumUserPwd(), params.getSpectrumPort());
			// The fetched alarm is used only for the null check and the log line. The attribute
			// values come from a second call keyed by the same alarm ID.
			SpectrumAlarm alarm = xface.getAlarm(params.getAlarmID(), false);
			if(alarm == null) {
				logger.info("Alarm not found/could not be retrieved - ID=" + params.getAlarmID());
				this.result = 0L;
				// The connection state picks the reason text: a dropped connection names the
				// domain and user, otherwise the alarm ID is reported.
				if(!xface.connected()) {
					this.reason = "No connection to <" + params.getDomainId() + "> as user <" + params.getSpectrumUserId() + ">";
				} else {
					this.reason = "Failed to fetch alarm with ID=" + params.getAlarmID();
				}
				ok = false;
				setResponseCode("Failed");
			} else {
				logger.info("Creating valuemap for retrieved alarm attributes: " + alarm.toString());
				int [] ids = params.getAttributeIDArray();
				HashMap<Integer, SpectrumAttributeValue> aAttrs = xface.getAlarmAttributes(params.getAlarmID(), ids);
				C2OValueMap [] attrVMs = toC2OAttributeValueMap(aAttrs, ids);
				// Each ID becomes a field named Attr_ plus its lower-case hex form. For example,
				// 4660 gives Attr_1234, and a negative ID gives an eight-digit two's complement
				// form. attrVMs is indexed by position in ids, so it must hold at least ids.length
				// entries.
				for (int i=0; i < ids.length; i++) {
					addResponseField(new C2OField("Attr_" + Integer.toHexString(ids[i]), attrVMs[i]) );
				}
				this.result = 1L;
				this.reason = "Completed";
				setResponseCode("Completed");
				ok = true;
			}
			
		} catch (Exception e) {
			// Parameter errors rethrown by setServiceOperationProperties also end here. A null
			// exception message makes the reason end in the text null.
			logger.error("Failed to fetch specified attributes from Alarm", e);
			this.reason = "Failed to fetch specified attributes from Alarm - " + e.getMessage();
			setResponseCode("Failed");
			this.result = -1L;
		}
		finally {

			// This restates the success values only for an ok run that is not validate-only. Every
			// other path keeps what try or catch set.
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
	 * The super call runs first, then AlarmID, UseArray and one attribute array are read in that
	 * order. The first failure stops the rest, is logged as a warning and is rethrown unchanged,
	 * so run records -1.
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
			
			//Use Array
			fieldName = "UseArray";
			// UseArray is required even though both branches parse alike, because it decides which
			// array field is read.
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(), fieldName, getParamValueMap(), getConfigurationHandler(), C2OValueTypeList.BOOLEAN);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException("Cannot retrieve user option to use Array for setting attributes");
			}
			boolean boolValue = ((C2OBoolean)val).getValue();
			params.setUseArray(boolValue);

			//Attribute IDs to retrieve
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
				// converted IDs are kept. E.g. ["1","x","3"] gives {1,3}.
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
