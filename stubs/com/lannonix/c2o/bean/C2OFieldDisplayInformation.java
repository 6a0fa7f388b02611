/*
 * Stand-in for the host platform's display data of a field (the page, label and description).
 */
package com.lannonix.c2o.bean;

import java.io.Serializable;

public class C2OFieldDisplayInformation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String page;
	private String label;
	private String description;

	public void setPage(String page) {
		this.page = page;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
