/*
 * A model of the Spectrum server stand-in: its identity and its type's attribute catalogue.
 */
package standin.spectrum;

import java.io.Serializable;

public class ModelInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int handle;
	public String name;
	public int domain;
	public int typeHandle;
	public String typeName;
	public AttrDef[] catalogue;
}
