/*
 * Prepares the alarm-update form before editing by making the TroubleTicketURL field read-only
 * unless the IsTroubleTicketURL flag is true. adjustValueMapBeforeEditing applies this state once.
 * It then registers a listener on the flag field, so each later change to the flag reapplies the
 * state to the new value map.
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

public class UpdateAlarmOperation extends ServiceOpXmlImpl {

	public UpdateAlarmOperation(SvcOpDescriptor descriptor) {
		super(descriptor);
	}

	public UpdateAlarmOperation() {
		super();
	}

	public void adjustValueMapBeforeEditing(C2OValueMap map,
			ServiceOperationUI svcopUI, CustomOperationHandlerInterface handler) {
		// A null map is ignored. The state is set before the listener is added so the form opens
		// in a consistent state rather than waiting for the first flag change.
		if (map != null) {
			setDefaultState(map);
			installListeners(map);
		}
	}

	private void installListeners(C2OValueMap valMap) {
		if (valMap != null) {
			C2OField fld = null;
			fld = valMap.getC2Ofield("IsTroubleTicketURL");
			// When the flag field is absent, no listener is installed and the URL field keeps the
			// state set by setDefaultState.
			if (fld != null) {
				fld.addValueChangeListener(new C2OField.ValueChangeListener() {
					private static final long serialVersionUID = 1L;

					public boolean onValueChange(
							C2OValueMap originalC2oValueMap,
							C2OValueMap newC2OvalueMap) {
						setDefaultState(newC2OvalueMap);
						return true;
					}
				});
			}
		}

	}

	private void setDefaultState(C2OValueMap valMap) {
		C2OField val = null;
		// Defaults to false, so a missing flag field or an unset value leaves the URL field
		// read-only.
		boolean createTicketUrl = false;

		/* disable troubleticketurl field for editing if not needed */
		val = valMap.getC2Ofield("IsTroubleTicketURL");
		if (val != null) {
			C2OValue v = val.getC2OValue();
			if (v != null) {
				// Assumes the flag holds a C2OBoolean; any other value type throws
				// ClassCastException here.
				createTicketUrl = ((C2OBoolean) v).getValue();

			}
		}

		setReadOnlyCons(valMap.getC2Ofield("TroubleTicketURL"),
				!createTicketUrl);
	}

	/**
	 * Builds one C2OReadOnly and attaches it to the constraint object of whichever of five value
	 * types the field holds; a null field or any other type is left unchanged.
	 */
	private void setReadOnlyCons(C2OField field, boolean isReadOnly) {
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
				((C2OLong) c2oValue).getC2OLongConstraint()
						.setC2OReadOnly(readOnly);
			}

		}
	}
}
