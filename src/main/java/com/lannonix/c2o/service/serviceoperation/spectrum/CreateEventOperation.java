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

/**
 * User interface and listeners for the [Create SPECTRUM Event] service operation
 */
public class CreateEventOperation extends ServiceOpXmlImpl {

	/**
	 * No-argument constructor
	 */
	public CreateEventOperation(){
	}
	
	/**
	 * Constructor. Calls superclass with the descriptor
	 */
	public CreateEventOperation (SvcOpDescriptor desc) {
		super(desc);
	}

	/**
	 * Called by framework to install listeners like [ValueChangeListener]
	 * to handle changes made by user to values.
	 */
	@Override
	public void adjustValueMapBeforeEditing(C2OValueMap currMap,
			ServiceOperationUI svcopUI,
			CustomOperationHandlerInterface customOpHandler) {
		//Just return if map is null. No changes to be installed
		if (currMap != null) {
			//Disable the fields depending on the field state set by user
			//This will be later changed by listeners 'onValueCHange' method if 
			//user changes values
			setDefaultState(currMap);
			
			// Listeners are installed after the defaults are applied, so the first state does not
			// depend on a value change.
			installListeners(currMap);
		}
	}
	
	/**
	 * Installs any event/change listeners required for the service operation
	 */
	private void installListeners(C2OValueMap valMap) {
		if (valMap != null) {
			C2OField fld = null;
			
			fld = valMap.getC2Ofield("UseValueMap");
			if (fld != null) {
				//Listener added to handle change of selection in the 'UseValueMap' field
				fld.addValueChangeListener(new C2OField.ValueChangeListener() {
				
					private static final long serialVersionUID = 1L;
	
					@Override
					public boolean onValueChange(C2OValueMap originalC2oValueMap,	C2OValueMap newC2OvalueMap) {
						setDefaultState(newC2OvalueMap);
						return true; // returning true here means the changes to the field will be allowed
					}
				});
			}
		}
	}
	
	/**
	 * Set initial behaviour correctly for the fields of the service operation
	 * based on earlier user selection or defaults
	 */
	private void setDefaultState(C2OValueMap valMap) {
		// Sets the two input modes as mutually exclusive. If UseValueMap is true, the value-map
		// array is editable and both ID and value lists are read-only; if false, it is the other
		// way round.
		C2OField val = null;
		boolean useValueMap = false;
		
		val = valMap.getC2Ofield("UseValueMap");
		if (val != null) {
			C2OValue v = val.getC2OValue();
			// A missing UseValueMap field or value is treated as false, which means list mode.
			if (v != null)
				useValueMap = ((C2OBoolean)v).getValue();
		}
		
		setReadOnlyCons(valMap.getC2Ofield("AttributeVmArray"), !useValueMap);
		setReadOnlyCons(valMap.getC2Ofield("AttributeIDList"), useValueMap);
		setReadOnlyCons(valMap.getC2Ofield("AttributeValList"), useValueMap);
	}


	/**
	 * Only these five value types get a read-only constraint; fields of any other type, and null
	 * fields, are left unchanged.
	 */
	private void setReadOnlyCons(C2OField field, boolean isReadOnly) {
		C2OReadOnly readOnly = new C2OReadOnly();
		readOnly.setIsReadOnly(isReadOnly);
		
		if(field != null) {
			C2OValue c2oValue = field.getC2OValue();
			
			if(c2oValue instanceof C2OString){
				C2OString c2oString = (C2OString) c2oValue;
				c2oString.getC2OStringConstraints().setC2OReadOnly(readOnly);
			}else if(c2oValue instanceof C2OInteger){
				C2OInteger c2oInt = (C2OInteger) c2oValue;
				c2oInt.getC2OIntegerConstraint().setC2OReadOnly(readOnly);
			}else if(c2oValue instanceof C2OBoolean){
				C2OBoolean c2oBool = (C2OBoolean)c2oValue;
				c2oBool.getC2OBooleanConstraints().setC2OReadOnly(readOnly);
			}else if(c2oValue instanceof C2OValueArray){
				C2OValueArray c2oValueArr = (C2OValueArray)c2oValue;
				c2oValueArr.getC2OValueArrayConstraints().setC2OReadOnly(readOnly);
			}else if(c2oValue instanceof C2OLong){
				C2OLong c2oLong = (C2OLong)c2oValue;
				c2oLong.getC2OLongConstraint().setC2OReadOnly(readOnly);
			}
		}
	}
}
