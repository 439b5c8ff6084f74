/*
 * Holds a loop-unroll scope for one named program, or a default, in a command. The checked
 * constructor rejects negative scopes, while the one-argument constructor skips the check and
 * names the program "default". dynProgram starts null.
 */
package rfm.dynalloyCompiler.ast;

import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.Pos;

public class DynCommandScope {
	
	public final Pos pos;
	public final String dynProgramName;
	public DynProgram dynProgram;
	public final boolean isExact;
	public final int scope;
	
	public DynCommandScope(Pos pos, String dynProgramName, boolean isExact, int scope) throws ErrorSyntax {
		if (pos == null)
			pos = Pos.UNKNOWN;
		// An empty name marks the default scope and selects the second error message.
		if (scope < 0)
			if (!"".equals(dynProgramName))
				throw new ErrorSyntax(pos, "Program " + dynProgramName + " cannot have a negative scope for " + "loops unrools" + " (" + scope	+ ")");
			else
				throw new ErrorSyntax(pos, "Default " + "Loop unrool" + " scope cannot have a negative value (" + scope + ")");
		
		this.pos = pos;
		this.dynProgramName = dynProgramName;
		this.isExact = isExact;
		this.scope = scope;
		this.dynProgram = null;
	}
	
	public DynCommandScope(int scope) {
		this.pos = Pos.UNKNOWN;
		this.dynProgramName = "default";
		this.isExact = false;
		this.scope = scope;
		this.dynProgram = null;
	}

	/**
	 * An exact scope of 3 for p prints "exactly 3 p".
	 */
	public String toString() {
		return (isExact ? "exactly " : "") + scope + " " + dynProgramName;
	}
	
}
