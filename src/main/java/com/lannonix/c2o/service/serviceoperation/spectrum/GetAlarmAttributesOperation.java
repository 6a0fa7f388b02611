/*
 * Keeps the AttributeArray and AttributeIDList form fields mutually exclusive. When the boolean
 * UseArray field is true, AttributeArray is editable and AttributeIDList is read-only; when it is
 * false or absent, the reverse holds. The state is applied once before editing, and a listener on
 * UseArray reapplies it after each change.
 */
package com.lannonix.c2o.service.serviceoperation.spectrum;

import com.lannonix.c2o.bean.C2OBoolean;
import com.lannonix.c2o.bean.C2OField;
import com.lannonix.c2o.bean.C2OInteger;
import com.lannonix.c2o.bean.C2OLong;
import com.lannonix.c2o.bean.C2OReadOnly;
import com.lannonix.c2o.bean.C2OString;
import com.lannonix.c2o.bean.C2OValue;
import com.lannonix.c2o.bean.C2OValueArray;
import com.lannonix.c2o.bean.C2OValueMap;
import com.lannonix.c2o.bean.SvcOpDescriptor;
import com.lannonix.c2o.service.serviceoperation.ServiceOpXmlImpl;
import com.lannonix.c2o.service.serviceoperation.ServiceOperationUI;
import com.lannonix.c2o.util.CustomOperationHandlerInterface;

public class GetAlarmAttributesOperation extends ServiceOpXmlImpl {
	
	public GetAlarmAttributesOperation(SvcOpDescriptor descriptor) {
		super(descriptor);
	}

	public GetAlarmAttributesOperation() {
	}
	/**
	 * A null map is ignored. The read-only flags are set before the listener is added, so the form
	 * already matches UseArray when it is first shown.
	 */
	@Override
	public void adjustValueMapBeforeEditing(C2OValueMap map, ServiceOperationUI svcopUI,
			CustomOperationHandlerInterface handler) {
		if (map != null) {
			setDefaultState(map);
			installListeners(map);
		}
		
	}
	private void installListeners(C2OValueMap valMap) {
		if(valMap != null) {
			C2OField fld = null;
			fld = valMap.getC2Ofield("UseArray");
			if(fld != null) {
				// The listener re-reads UseArray from the map passed as new, so the flags follow
				// the value just entered.
				fld.addValueChangeListener(new C2OField.ValueChangeListener() {
					
					private static final long serialVersionUID = 1L;

					@Override
					public boolean onValueChange(C2OValueMap originalC2oValueMap, C2OValueMap newC2OvalueMap) {
						setDefaultState(newC2OvalueMap);
						return true;
					}
				});
			}
		}
	}

	/**
	 * A missing UseArray field or a null value counts as false, which leaves AttributeIDList
	 * editable. A value that is not a C2OBoolean makes the cast throw ClassCastException.
	 */
	private void setDefaultState(C2OValueMap valMap) {
		C2OField val = null;
		C2OValue v = null;
		boolean useArray = false;
		val = valMap.getC2Ofield("UseArray");
		if( val != null) {
			v = val.getC2OValue();
			if (v != null) {
				useArray = ((C2OBoolean)v).getValue();
			}
		}
		this.setReadOnlyCons(valMap.getC2Ofield("AttributeArray"), !useArray);
		this.setReadOnlyCons(valMap.getC2Ofield("AttributeIDList"), useArray);
	}
	
	/**
	 * Each call puts a fresh C2OReadOnly on the constraints object of the field's value. A null
	 * field, a null value, or a value of none of the five handled types is left unchanged.
	 */
	private void setReadOnlyCons(C2OField field, boolean isReadOnly) {
		C2OReadOnly readOnly = new C2OReadOnly();
		readOnly.setIsReadOnly(isReadOnly);
		if(field != null) {
			C2OValue c2oValue = field.getC2OValue();
			if(c2oValue instanceof C2OString) {
				((C2OString)c2oValue).getC2OStringConstraints().setC2OReadOnly(readOnly);
			} else if(c2oValue instanceof C2OInteger) {
				((C2OInteger)c2oValue).getC2OIntegerConstraint().setC2OReadOnly(readOnly);
			} else if(c2oValue instanceof C2OBoolean) {
				((C2OBoolean)c2oValue).getC2OBooleanConstraints().setC2OReadOnly(readOnly);
			} else if(c2oValue instanceof C2OValueArray) {
				((C2OValueArray)c2oValue).getC2OValueArrayConstraints().setC2OReadOnly(readOnly);
			} else if(c2oValue instanceof C2OLong) {
				((C2OLong)c2oValue).getC2OLongConstraint().setC2OReadOnly(readOnly);
			} 
		}
	}
}
