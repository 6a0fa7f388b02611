/*
 * A search filter sent to the Spectrum server stand-in: an attribute tested by a relation against
 * a value, or two filters joined by AND.
 */
package standin.spectrum;

import java.io.Serializable;

public class Filter implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int EQUALS = 0, AT_MOST = 1, AT_LEAST = 2, CONTAINS = 3, AND = 4, STARTS_WITH = 7,
			ENDS_WITH = 8;
	public final int attr;
	public final int relation;
	public final Object value;
	public final Filter left;
	public final Filter right;

	public Filter(int attr, int relation, Object value) {
		this(attr, relation, value, null, null);
	}

	public Filter(int relation, Filter left, Filter right) {
		this(0, relation, null, left, right);
	}

	private Filter(int attr, int relation, Object value, Filter left, Filter right) {
		this.attr = attr;
		this.relation = relation;
		this.value = value;
		this.left = left;
		this.right = right;
	}
}
