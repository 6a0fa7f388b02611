/*
 * An attribute of the Spectrum server stand-in's catalogues.
 */
package standin.spectrum;

import java.io.Serializable;

public class AttrDef implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public int typeId;
	public String typeName;
	public int groupId;
	public boolean readable;
	public boolean writable;
	public boolean list;
}
