/*
 * Controls the editing form for alarm attribute updates, switching between two input modes on the
 * UseValueMap flag. adjustValueMapBeforeEditing sets the read-only state once. It then attaches a
 * listener to UseValueMap that reapplies the state from the new map on each change.
 * setDefaultState works out the flag and setReadOnlyCons writes it into the constraints of each
 * affected field.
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

public class SetAlarmAttributesOperation extends ServiceOpXmlImpl {

	public SetAlarmAttributesOperation(SvcOpDescriptor descriptor) {
		super(descriptor);
	}

	public SetAlarmAttributesOperation() {
		super();
	}

	public void adjustValueMapBeforeEditing(C2OValueMap map,
			ServiceOperationUI svcopUI,
			CustomOperationHandlerInterface handler) {
		// Null maps are skipped. The initial state is applied before the listener, so editing
		// starts in the mode the default flag selects.
		if (map != null) {
			setDefaultState(map);
			installListeners(map);
		}
	}

	/**
	 * Install listeners based on default map values and actions needed on them
	 * 
	 * @param valMap
	 */
	private void installListeners(C2OValueMap valMap) {
		if (valMap != null) {
			C2OField fld = null;
			fld = valMap.getC2Ofield("UseValueMap");
			if (fld != null) {
				fld.addValueChangeListener(new C2OField.ValueChangeListener() {
					private static final long serialVersionUID = 1L;

					public boolean onValueChange(C2OValueMap originalC2oValueMap,
							C2OValueMap newC2OvalueMap) {
						// Uses the new map passed to the listener, so the toggled value decides
						// the state.
						setDefaultState(newC2OvalueMap);
						return true;
					}
				});
			}
		}
	}

	/** Set the initial/default state of fields based on default map values
	 * 
	 * @param valMap
	 */
	private void setDefaultState(C2OValueMap valMap) {
		C2OField val = null;

		// A missing field or null value means false. When true, AttributeVmArray is editable and
		// AttributeIDList and AttributeValList are read-only; when false it is the reverse, so
		// only one mode can be edited at a time.
		boolean useValueMap = false;
		val = valMap.getC2Ofield("UseValueMap");
		if (val != null) {
			C2OValue v = val.getC2OValue();
			if (v != null) {
				useValueMap = ((C2OBoolean) v).getValue();
			}
		}
		setReadOnlyCons(valMap.getC2Ofield("AttributeVmArray"), !useValueMap);
		setReadOnlyCons(valMap.getC2Ofield("AttributeIDList"), useValueMap);
		setReadOnlyCons(valMap.getC2Ofield("AttributeValList"), useValueMap);
	}

	/**
	 * Set the Read only property for the field passed
	 * 
	 * @param field
	 * @param isReadOnly
	 */
	private void setReadOnlyCons(C2OField field, boolean isReadOnly) {
		// A new C2OReadOnly is made on each call; a null field, or any value type other than the
		// five checked, is left as it was.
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
