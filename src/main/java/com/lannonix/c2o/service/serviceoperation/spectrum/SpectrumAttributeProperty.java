package com.lannonix.c2o.service.serviceoperation.spectrum;

/**
 * What the Spectrum server's catalogue says of one attribute.
 */
public class SpectrumAttributeProperty {
	/**
	 * Filled field by field from the server's AttrDef; id is the key callers map values by.
	 */
	public int id;
	public String name;
	public int typeId;
	public String typeName;
	public int groupId;
	public boolean readable;
	public boolean writable;
	public boolean isList;
}
