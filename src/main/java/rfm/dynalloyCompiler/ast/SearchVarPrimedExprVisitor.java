/*
 * Collects the primed variables occurring in an expression by recursing into every subexpression
 * and returning them in left-to-right order. Leaves such as constants, sigs and fields add
 * nothing, and each visit builds a new list from its children's results.
 */
package rfm.dynalloyCompiler.ast;

import java.util.LinkedList;
import java.util.List;

import rfm.dynalloy.Err;

public class SearchVarPrimedExprVisitor extends VisitReturn<List<ExprVar>> {

	/**
	 * Handled exactly like a binary expression: left operand, then right.
	 */
	public List<ExprVar> visit(ExprBadJoin x) throws Err {
		LinkedList<ExprVar> primedVars = new LinkedList<ExprVar>();
		primedVars.addAll(x.left.accept(this));
		primedVars.addAll(x.right.accept(this));
		return primedVars;
	}

	public List<ExprVar> visit(ExprBinary x) throws Err {
		LinkedList<ExprVar> primedVars = new LinkedList<ExprVar>();
		primedVars.addAll(x.left.accept(this));
		primedVars.addAll(x.right.accept(this));
		return primedVars;
	}

	public List<ExprVar> visit(ExprList x) throws Err {
		LinkedList<ExprVar> primedVars = new LinkedList<ExprVar>();
		// Arguments are searched in order; an empty argument list yields an empty result.
		for (Expr e : x.args)
			primedVars.addAll(e.accept(this));
		return primedVars;
	}

	public List<ExprVar> visit(ExprCall x) throws Err {
		LinkedList<ExprVar> primedVars = new LinkedList<ExprVar>();
		for (Expr e : x.args)
			primedVars.addAll(e.accept(this));
		return primedVars;
	}

	public List<ExprVar> visit(ExprConstant x) throws Err {
		return new LinkedList<ExprVar>();
	}

	/**
	 * Order is condition, then the then-branch, then the else-branch.
	 */
	public List<ExprVar> visit(ExprITE x) throws Err {
		LinkedList<ExprVar> primedVars = new LinkedList<ExprVar>();
		primedVars.addAll(x.cond.accept(this));
		primedVars.addAll(x.left.accept(this));
		primedVars.addAll(x.right.accept(this));
		return primedVars;
	}

	public List<ExprVar> visit(ExprLet x) throws Err {
		LinkedList<ExprVar> primedVars = new LinkedList<ExprVar>();
		// The bound variable is checked too, so a primed let variable is reported alongside any
		// primed variables in its value and body.
		primedVars.addAll(x.var.accept(this));
		primedVars.addAll(x.expr.accept(this));
		primedVars.addAll(x.sub.accept(this));
		return primedVars;
	}

	/**
	 * Only the body is searched.
	 */
	public List<ExprVar> visit(ExprQt x) throws Err {
		LinkedList<ExprVar> primedVars = new LinkedList<ExprVar>();
		primedVars.addAll(x.sub.accept(this));
		return primedVars;

	}

	public List<ExprVar> visit(ExprUnary x) throws Err {
		LinkedList<ExprVar> primedVars = new LinkedList<ExprVar>();
		primedVars.addAll(x.sub.accept(this));
		return primedVars;
	}

	/**
	 * Base case of the recursion; for example, a primed x yields a one-element list and an
	 * unprimed x an empty one.
	 */
	public List<ExprVar> visit(ExprVar x) throws Err {
		LinkedList<ExprVar> primedVars = new LinkedList<ExprVar>();
		if (x.IsPrimed())
			primedVars.add(x);
		return primedVars;
	}

	/**
	 * Sigs and fields are never variables, so they contribute nothing.
	 */
	public List<ExprVar> visit(Sig x) throws Err {
		return new LinkedList<ExprVar>();
	}

	public List<ExprVar> visit(Sig.Field x) throws Err {
		return new LinkedList<ExprVar>();
	}

}
