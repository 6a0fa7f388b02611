/*
 * Lists the models that match filters built from the request, optionally narrowed by IP subnet,
 * and returns them as the Models response field. setServiceOperationProperties turns request or
 * configuration values into filters in params, sets the row limit and IP options, and rejects a
 * request with no filter. run opens a connection, fetches matching model IDs, loads their
 * attribute maps, applies subnet filtering when the mask option is on, and converts the list to a
 * value array. The finally block in run then sets reason and result and sends the completed
 * response.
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

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ListModelRunner extends SvcOp {

	/**
	 * This class provides service operations execution routines for getting
	 * model informaion based on filter criteria provided in user
	 * profile/parameters
	 */
	private static final long serialVersionUID = 1L;
	private static final String OPERATION_NAME = "ListSpectrumModels";

	private Logger logger = Logger.getLogger(ListModelRunner.class);

	public String getOperationName() {
		return OPERATION_NAME;
	}

	public void run() {

		boolean ok = false;

		try {

			updateState(1);

			logger.info("Fetching Selected Spectrum Models");

			setServiceOperationProperties();
			SpectrumServerConnection xface = new SpectrumServerConnectionFactory().getServerXface(
					params.getServerVersion(),
					params.getDomainId(),
					params.getSpectrumUserId(),
					params.getSpectrumUserPwd(),
					params.getSpectrumPort());
			// The filter list gathered in params drives the ID query, and the returned IDs are
			// turned into a list of attribute maps.
			int[] modelIDList = xface.fetchModelIDList(params.getFilter());
			List<HashMap<Integer, SpectrumModel.ModelTypeAttrValue>> mList = xface
					.getModelAttrValList(modelIDList);
			List<HashMap<Integer, SpectrumModel.ModelTypeAttrValue>> mAttrList = null;
			// With the mask option on, the fetched list is narrowed here by the address and mask
			// held in params; otherwise it is used as fetched.
			if (params.getUseIPAddressMask()) {
				mAttrList = filterModelIPSubnet(mList,
						params.getModelIPAddress(),
						params.getModelIPAddressMask());
			} else {
				mAttrList = mList;
			}
			// Starts as an empty array, so Models is still added when nothing matched or subnet
			// filtering returned null; maxRows from params goes to the conversion.
			C2OValueArray vmodels = new C2OValueArray(new C2OValueMap());
			if (mAttrList != null && mAttrList.size() > 0) {
				vmodels = toC2OModelValueArray(mAttrList, params.getMaxRows());
			}
			addResponseField(new C2OField("Models", vmodels));

			// Connection state is checked only after the fetch, so a failed connection still adds
			// Models before reporting result 0 and Failed; success sets result 1.
			if (!xface.connected()) {
				logger.error("Failed to connect to Spectrum domain with ID="
						+ params.getDomainId());
				result = 0L;
				reason = "Failed to connect to Spectrum Domain with ID="
						+ params.getDomainId();
				ok = false;
				setResponseCode("Failed");
			} else {
				logger.info("Spectrum Alarms Fetched");
				result = 1L;
				reason = "Completed";
				setResponseCode("Completed");
				ok = true;
			}

		} catch (Exception ex) {
			logger.error("Failed to fetch selected models - ", ex);
			reason = "Failed to fetch selected models - " + ex.getMessage();
			setResponseCode("Failed");
			result = -1L;
		} finally {
			// On an exception ok stays false, so result -1 and its reason reach the response
			// unchanged.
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
		boolean filterPresent = false;
		try {
			super.setServiceOperationProperties();

			// Max Fetch Rows
			fieldName = "MaxSpectrumModelFetch";
			// For the row limit, a missing value or 0 falls back to SvcConstants.MAX_ROWS, while
			// 50 stays 50; other values, negatives included, are kept as read.
			C2OValue val = SvcOpDataHelper.getServiceOperationDataByType(
					getGroupName(), fieldName, getParamValueMap(),
					getConfigurationHandler(), C2OValueTypeList.INTEGER);
			int intValue = SvcConstants.MAX_ROWS;
			if (val != null) {
				intValue = ((C2OInteger) val).getValue();
			}
			intValue = (intValue == 0 ? SvcConstants.MAX_ROWS : intValue);
			params.setMaxRows(intValue);

			// Model Name Prefix
			fieldName = "ModelNamePrefix";
			// Each name filter below is added only when a valid value is present, and each one
			// sets filterPresent; the three name fields differ only in the code passed to
			// createModelNameFilter.
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				SpectrumFilter node = filterFactory.createModelNameFilter(
						7, strValue);
				params.addFilter(node);
				filterPresent = true;
			}

			// Model Name Contains String
			fieldName = "ModelNameContain";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				SpectrumFilter node = filterFactory.createModelNameFilter(
						3, strValue);
				params.addFilter(node);
				filterPresent = true;
			}

			// Model Name Suffix
			fieldName = "ModelNameSuffix";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				SpectrumFilter node = filterFactory.createModelNameFilter(
						8, strValue);
				params.addFilter(node);
				filterPresent = true;
			}

			// Model IP Address/Subnet
			fieldName = "ModelIPAddress";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			// An address that params rejects fails the whole request rather than being skipped. An
			// accepted one counts as a filter, but its filter node is added only after the mask
			// options below are read.
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				if (params.setModelIPAddress(strValue)) {
					filterPresent = true;
				} else {
					throw new C2OException(
							"Invalid IP Address is passed for model IP filter - "
									+ strValue);
				}
			}

			// Use IP Address Mask
			fieldName = "UseIPAddressMask";
			// UseIPAddressMask is required on every request, even one with no IP address. It must
			// be read before the address filter block, which branches on it.
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.BOOLEAN);
			if (SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				throw new C2OException(
						"Cannot retrieve user option to use model IP mask");
			}
			boolean boolValue = ((C2OBoolean) val).getValue();
			params.setUseIPAddressMask(boolValue);

			// Model IP Address Subnet Mask
			fieldName = "ModelIPAddressMask";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			// The mask is optional here and is checked only when given. Its absence fails the
			// request only if the mask option is on and an address is set.
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				if (!params.setModelIPAddressMask(strValue)) {
					throw new C2OException(
							"Invalid IP Address mask is passed for model IP filter - "
									+ strValue);
				}
			}
			// Without the mask option, the address is matched through a network address filter on
			// its host address string. With the option on, a missing mask fails the request.
			if (params.getModelIPAddress() != null) {
				SpectrumFilter node = null;
				if (params.getUseIPAddressMask() == false) {
					node = filterFactory.createModelNetworkAddressFilter(
							0, params
									.getModelIPAddress().getHostAddress());
				} else {
					if (params.getModelIPAddressMask() != null) {
						// Subnet matching is done after the fetch, so match all names here
						node = filterFactory.createModelNameFilter(
								3, "");
					} else {
						throw new C2OException(
								"Model IP Address Mask not set after choosing to use IP mask");
					}
				}
				// A valid address has already set filterPresent above, so it counts as a filter on
				// its own.
				params.addFilter(node);
			}

			// Model Type Name
			fieldName = "ModelTypeName";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				SpectrumFilter node = filterFactory.createModelTypeNameFilter(
						0, strValue);
				params.addFilter(node);
				filterPresent = true;
			}

			// Model In Maintenance
			fieldName = "ModelInMaintenance";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			// A value that isBooleanTrue cannot read (null result) adds no filter and does not set
			// filterPresent.
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				if (params.isBooleanTrue(strValue) != null) {
					// The maintenance filter receives the negated parsed value, while the
					// hibernate filter below receives it unchanged.
					SpectrumFilter node = filterFactory
							.createModelMaintenanceFilter(
									0, !params
											.isBooleanTrue(strValue));
					params.addFilter(node);
					filterPresent = true;
				}
			}

			// Model In Hibernate
			fieldName = "ModelInHibernate";
			val = SvcOpDataHelper.getServiceOperationDataByType(getGroupName(),
					fieldName, getParamValueMap(), getConfigurationHandler(),
					C2OValueTypeList.STRING);
			if (!SvcOpDataHelper.emptyNullOrInvalidC2OValueOnType(val)) {
				String strValue = ((C2OString) val).getValue();
				if (params.isBooleanTrue(strValue) != null) {
					SpectrumFilter node = filterFactory
							.createModelHibernateFilter(
									0, params
											.isBooleanTrue(strValue));
					params.addFilter(node);
					filterPresent = true;
				}
			}
			// At least one filter above is required; for example, a request with only
			// UseIPAddressMask and a row limit is rejected here.
			if (!filterPresent) {
				throw new C2OException(
						"One or more filters need to be set to fetch models");
			}
		} catch (Exception e) {
			// Rethrown without logging; the catch block in run logs it and reports result -1.
			throw e;
		}
	}
}
