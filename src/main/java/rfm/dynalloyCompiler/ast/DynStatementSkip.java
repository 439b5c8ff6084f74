/*
 * Models the skip statement of a DynAlloy program tree. It has no subnodes and dispatches to the
 * visitor's skip overload. Its Alloy translation is the constant true at the statement's position,
 * so it constrains nothing.
 */
package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pos;

/**
 * Represents a skip statement
 * 
 */
public class DynStatementSkip extends DynStatement {
	
	public DynStatementSkip(Pos pos, Pos closingBracket, long weight, JoinableList<Err> errors) {
		super(pos, closingBracket, weight, errors);
	}

	// ------------------------------------------------------------------------
	// DYNSTATEMENT STARTS HERE

	@Override public String getHTML() { return " <i>Skip</i>"; }

	@Override
	public List<? extends Browsable> getSubnodes() { return new ArrayList<Browsable>(0);}

	@Override
	public <T> T accept(DynVisitReturn<T> v) throws Err {
		return v.visit(this);
	}
	
	// ------------------------------------------------------------------------
	// DYNALLOY-TO-ALLOY 
	public Expr toAlloy() {
		// Skip becomes the formula true, which is the identity for conjunction.
		return ExprConstant.Op.TRUE.make(pos, 0);
	}

}
