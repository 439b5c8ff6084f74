/*
 * Pairs an original variable with a version index. The versioned name is the label, then "_", then
 * the index, and it is built on first use and cached. nextVersion returns a new object one index
 * higher and leaves this one unchanged. equals and hashCode use the label and index together,
 * while compareTo uses the index alone.
 */
package rfm.dynalloyCompiler.translator;

import rfm.dynalloyCompiler.ast.ExprVar;

public class VersionedVar implements Comparable {
	private ExprVar origvar;
	private int index;
	private ExprVar versionedvar;
	private String separator = "_";
	
	VersionedVar(ExprVar var) {
		origvar = var;
		index = 0;
		versionedvar = null;
	}
	
	public boolean firstVersion() {
	    if (index == 0) return true;
	    return false;
	}
	
	public ExprVar getOrigVar() {
		return origvar;
	}
	
	public ExprVar getVersionedVar() {
		if (versionedvar == null){
			// For example, variable "x" at index 2 becomes "x_2". Later calls return this same
			// instance.
			versionedvar = ExprVar.make(origvar.pos, origvar.label + separator + index, origvar.type());
		}
		return versionedvar;
	}
	
	public int getIndex() {
		return index;
	}
	
	public VersionedVar nextVersion() {
		VersionedVar res = new VersionedVar(origvar);
		res.index = index + 1;
		return res;
	}
	
	public boolean equals(Object other) {
		if (other == null) return false;
		if (other == this) return true;
		// Compares by label and index, not by object identity. The cast requires other to be a
		// VersionedVar.
		if (this.origvar.label.equals(((VersionedVar)other).origvar.label) && this.index == ((VersionedVar)other).index) return true;
		return false;
	}
	
	public String toString() {
		return origvar.label + separator + index;
	}
	
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public int compareTo(Object other) {
		// Two different variables with the same index compare as 0 here.
		return Integer.compare(index, ((VersionedVar)other).index);
	}
}
