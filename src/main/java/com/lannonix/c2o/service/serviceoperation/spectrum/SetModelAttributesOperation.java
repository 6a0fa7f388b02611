/*
 * Prepares the parameter map for editing so that only the fields of the selected input shape can
 * be changed. When UseValueMap is true, AttributeVmArray is editable and AttributeIDList and
 * AttributeValList are read-only; when it is false the reverse holds. adjustValueMapBeforeEditing
 * applies this state once and then installs a listener on UseValueMap that reapplies it to the new
 * map on each change.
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

public class SetModelAttributesOperation extends ServiceOpXmlImpl {

	public SetModelAttributesOperation(SvcOpDescriptor descriptor) {
		super(descriptor);
	}

	public SetModelAttributesOperation() {
		// default constructor
	}

	@Override
	public void adjustValueMapBeforeEditing(C2OValueMap map,
			ServiceOperationUI svcopUI,
			CustomOperationHandlerInterface operHandler) {

		// A null map is ignored; the state is applied first so the initial view matches the
		// current flag, and the listener keeps it in sync afterwards.
		if (map != null) {
			setDefaultState(map);
			installListeners(map);
		}
	}

	private void installListeners(C2OValueMap valMap) {
		if (valMap != null) {
			C2OField fld = null;
			
			fld = valMap.getC2Ofield("UseValueMap");
			if (fld != null) {
				fld.addValueChangeListener(new C2OField.ValueChangeListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public boolean onValueChange(
							C2OValueMap originalC2oValueMap,
							C2OValueMap newC2OvalueMap) {
						// Recomputes read-only flags from the new map, so the fields follow the
						// flag the user just set.
						setDefaultState(newC2OvalueMap);
						return true;
					}
				});
			}
		}
	}

	private void setDefaultState(C2OValueMap valMap) {
		C2OField val = null;
		boolean useValueMap = false;

		// A missing field or a null value leaves useValueMap false, making the two list fields
		// editable and the value-map array read-only; a present value is cast to C2OBoolean.
		val = valMap.getC2Ofield("UseValueMap");

		if (val != null) {
			C2OValue v = val.getC2OValue();
			if (v != null) {
				useValueMap = ((C2OBoolean) v).getValue();
			}
		}
		// The value-map field gets the opposite flag of the list fields; with UseValueMap true,
		// AttributeVmArray gets read-only false and both lists get read-only true.
		setReadOnlyCons(valMap.getC2Ofield("AttributeVmArray"), !useValueMap);
		setReadOnlyCons(valMap.getC2Ofield("AttributeIDList"), useValueMap);
		setReadOnlyCons(valMap.getC2Ofield("AttributeValList"), useValueMap);
	}

	private void setReadOnlyCons(C2OField field, boolean isReadOnly) {
		// A fresh C2OReadOnly is attached to the constraint object matching the value's type; a
		// null field, a null value or a type outside the five handled here is left unchanged.
		C2OReadOnly readOnly = new C2OReadOnly();
		readOnly.setIsReadOnly(isReadOnly);
		if (field != null) {
			C2OValue c2oValue = field.getC2OValue();

			if (c2oValue instanceof C2OString) {
				((C2OString) c2oValue).getC2OStringConstraints()
						.setC2OReadOnly(readOnly);
			} else if (c2oValue instanceof C2OInteger) {
				((C2OInteger) c2oValue).getC2OIntegerConstraint()
						.setC2OReadOnly(readOnly);
			} else if (c2oValue instanceof C2OBoolean) {
				((C2OBoolean) c2oValue).getC2OBooleanConstraints()
						.setC2OReadOnly(readOnly);
			} else if (c2oValue instanceof C2OValueArray) {
				((C2OValueArray) c2oValue).getC2OValueArrayConstraints()
						.setC2OReadOnly(readOnly);
			} else if (c2oValue instanceof C2OLong) {
				((C2OLong) c2oValue).getC2OLongConstraint().setC2OReadOnly(
						readOnly);
			}
		}
	}

}
