/*
 * Stand-in for the host platform's plain form of an operation declared in the group XML.
 */
package com.lannonix.c2o.service.serviceoperation;

import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.SvcOpDescriptor;
import com.lannonix.c2o.util.CustomOperationHandlerInterface;

public class ServiceOpXmlImpl implements ServiceOperationDescriptor {
	private SvcOpDescriptor descriptor;

	public ServiceOpXmlImpl() {
	}

	public ServiceOpXmlImpl(SvcOpDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public SvcOpDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * The plain form changes nothing.
	 */
	public void adjustValueMapBeforeEditing(C2OValueMap map, ServiceOperationUI svcopUI,
			CustomOperationHandlerInterface handler) {
	}
}
