/*
 * Stand-in for the host platform's base of an operation runner: the request it runs on (input
 * map, group name, settings, validate-only flag) and the response it builds.
 */
package com.lannonix.c2o.service.serviceoperation;

import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OValueMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class RunnableServiceOperation implements ServiceOperation, Runnable, Serializable {
	private static final long serialVersionUID = 1L;
	protected String pageName = "";
	private String groupName;
	private C2OValueMap paramValueMap;
	private Properties settings;
	private final SvcState state = new SvcState();
	private final List<C2OField> responseFields = new ArrayList<C2OField>();
	private String responseCode;
	private long result;
	private String reason;
	private boolean completed;

	public static class SvcState implements Serializable {
		private static final long serialVersionUID = 1L;
		private final ServiceRequest request = new ServiceRequest();
		private int state;

		public ServiceRequest getServiceRequest() {
			return request;
		}
	}

	public static class ServiceRequest implements Serializable {
		private static final long serialVersionUID = 1L;
		private boolean validateOnly;

		public boolean getValidateOnly() {
			return validateOnly;
		}
	}

	/**
	 * What the host hands a runner before it runs it.
	 */
	public void setRequest(String groupName, C2OValueMap input, Properties settings, boolean validateOnly) {
		this.groupName = groupName;
		this.paramValueMap = input;
		this.settings = settings;
		state.request.validateOnly = validateOnly;
	}

	protected void setPageName() {
		pageName = getOperationName();
	}

	public String getGroupName() {
		return groupName;
	}

	public C2OValueMap getParamValueMap() {
		return paramValueMap;
	}

	public Properties getConfigurationHandler() {
		return settings;
	}

	public SvcState getSvcState() {
		return state;
	}

	public void updateState(int newState) {
		state.state = newState;
	}

	public void addResponseField(C2OField field) {
		responseFields.add(field);
	}

	public List<C2OField> getResponseFields() {
		return responseFields;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public long getResult() {
		return result;
	}

	public void setResult(long result) {
		this.result = result;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void sendCompletedSvcResponse() {
		completed = true;
	}

	public boolean isCompleted() {
		return completed;
	}
}
