/*
 * Stand-in for the host platform's form side of an operation.
 */
package com.lannonix.c2o.service.serviceoperation;

import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.SvcOpDescriptor;
import com.lannonix.c2o.util.CustomOperationHandlerInterface;

public interface ServiceOperationDescriptor {
	SvcOpDescriptor getDescriptor();

	/**
	 * Called with the form's map before the user edits it.
	 */
	void adjustValueMapBeforeEditing(C2OValueMap map, ServiceOperationUI svcopUI,
			CustomOperationHandlerInterface handler);
}
