/*
 * Stand-in for the host platform's description of one operation, as read from the group XML: its
 * name, runner class and declared input fields.
 */
package com.lannonix.c2o.bean;

import com.lannonix.c2o.bean.types.C2OValueTypeList;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SvcOpDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String runnerClass;
	private final Map<String, C2OValueTypeList> types = new LinkedHashMap<String, C2OValueTypeList>();
	private final Map<String, String> defaults = new LinkedHashMap<String, String>();
	private final Set<String> mapArrays = new HashSet<String>();

	public SvcOpDescriptor(String name, String runnerClass) {
		this.name = name;
		this.runnerClass = runnerClass;
	}

	public String getName() {
		return name;
	}

	public String getRunnerClass() {
		return runnerClass;
	}

	/**
	 * mapItems: an array whose items are value maps of Keys and Values.
	 */
	public void addField(String field, C2OValueTypeList type, String defaultValue, boolean mapItems) {
		types.put(field, type);
		defaults.put(field, defaultValue);
		if (mapItems) {
			mapArrays.add(field);
		}
	}

	public boolean isMapArray(String field) {
		return mapArrays.contains(field);
	}

	public Map<String, C2OValueTypeList> getFieldTypes() {
		return types;
	}

	public Map<String, String> getFieldDefaults() {
		return defaults;
	}
}
