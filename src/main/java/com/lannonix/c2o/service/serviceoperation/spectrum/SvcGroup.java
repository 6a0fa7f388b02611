package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.SvcOpDescriptor;
import com.lannonix.c2o.reporting.C2OReportingSvcOpFields;
import com.lannonix.c2o.reporting.C2OReportingUtil;
import com.lannonix.c2o.service.serviceoperation.ServiceGroupInterface;
import com.lannonix.c2o.service.serviceoperation.ServiceGroupXmlImpl;
import com.lannonix.c2o.service.serviceoperation.ServiceOpXmlImpl;
import com.lannonix.c2o.service.serviceoperation.ServiceOperation;
import com.lannonix.c2o.service.serviceoperation.ServiceOperationDescriptor;

import java.util.HashMap;

public class SvcGroup extends ServiceGroupXmlImpl implements
		ServiceGroupInterface {

	/**
	 * The group definitions are loaded from SpectrumSvcGroup.xml, and the InstantiationException
	 * is passed on to the caller.
	 */
	public SvcGroup() throws InstantiationException {
		super("SpectrumSvcGroup.xml");
	}

	@Override
	/**
	 * Override default base class method, and provide custom/derived class. Most of the times, you can just return an instance of the base class.
	 * However, for advanced cases, you can specify custom instances that will handle specific service operations differently.
	 */
	public ServiceOperationDescriptor getServiceOperation(String serviceOpName) {
		// The descriptor is looked up once and shared by every custom operation class below. An
		// unknown name yields whatever operations.get returns for it.
		SvcOpDescriptor svcopdesc = operations.get(serviceOpName);
		if("GetSpectrumAlarmAttrs".equals(serviceOpName)){
			return new GetAlarmAttributesOperation(svcopdesc);
		}else if("SetSpectrumAlarmAttrs".equals(serviceOpName)){
			return new SetAlarmAttributesOperation(svcopdesc);
		}else if("UpdateSpectrumAlarm".equals(serviceOpName)){
			return new UpdateAlarmOperation(svcopdesc);
		}else if("CreateSpectrumEvent".equals(serviceOpName)){
			return new CreateEventOperation(svcopdesc);
		}else if("ListSpectrumModels".equals(serviceOpName)){
			return new ListModelsOperation(svcopdesc);
		}else if("GetSpectrumModelAttrs".equals(serviceOpName)){
			return new GetModelAttributesOperation(svcopdesc);
		}else if("SetSpectrumModelAttrs".equals(serviceOpName)){
			return new SetModelAttributesOperation(svcopdesc);
		}
		// Any operation not named above falls back to the generic XML-driven implementation; the
		// Set*Runner operations have no branch here, so they use it.
		return new ServiceOpXmlImpl(operations.get(serviceOpName));
	}

	// leave as is if no specific sql statements are needed. 
	public HashMap<Integer, String> getListOfSQLStatements(
			ServiceOperation svcOp, C2OReportingSvcOpFields reportingFields) {
		// A fresh map is built on every call, so the only statements returned are the common
		// service-operation insert added below.
		HashMap<Integer, String> mapOfSQLStatements = new HashMap<Integer,String> ();
		// first insert a row into the table that contains all the common reporting data elements of the service operation
		C2OReportingUtil.getInsertSvcOpStatement(reportingFields, mapOfSQLStatements);
		return mapOfSQLStatements;
	}

	
}
