/*
 * Stand-in for the host platform's named field, with the value-change listeners that forms install.
 */
package com.lannonix.c2o.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class C2OField implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private C2OValue value;
	private boolean standardParam;
	private C2OFieldDisplayInformation displayInformation;
	private final List<ValueChangeListener> listeners = new ArrayList<ValueChangeListener>();

	/**
	 * Told of a change: the map as it was, and the map with the new value. False refuses it.
	 */
	public interface ValueChangeListener extends Serializable {
		boolean onValueChange(C2OValueMap originalC2oValueMap, C2OValueMap newC2OvalueMap);
	}

	public C2OField() {
	}

	public C2OField(String name, C2OValue value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public C2OValue getC2OValue() {
		return value;
	}

	public void setC2OValue(C2OValue value) {
		this.value = value;
	}

	public void setIsStandardParam(boolean standardParam) {
		this.standardParam = standardParam;
	}

	public void setC2OFieldDisplayInformation(C2OFieldDisplayInformation displayInformation) {
		this.displayInformation = displayInformation;
	}

	public void addValueChangeListener(ValueChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Sets a new value of this field, which stands in map, through its listeners; the old value
	 * stays when one of them refuses.
	 */
	public boolean changeValue(C2OValueMap map, C2OValue newValue) {
		C2OValueMap original = new C2OValueMap();
		for (C2OField field : map.getC2OField()) {
			original.addC2OField(field == this ? new C2OField(name, value) : field);
		}
		C2OValue old = value;
		value = newValue;
		for (ValueChangeListener listener : listeners) {
			if (!listener.onValueChange(original, map)) {
				value = old;
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
