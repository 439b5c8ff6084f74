/*
 * Collects every primed variable in a dynamic program statement by walking the statement tree
 * recursively. Expression parts such as conditions and assigned values are handed to
 * SearchVarPrimedExprVisitor. Results are concatenated in traversal order with no deduplication,
 * so a variable primed in several places is listed once per occurrence.
 */
package rfm.dynalloyCompiler.ast;

import java.util.LinkedList;
import java.util.List;

import rfm.dynalloy.Err;

public class SearchVarPrimedDynStatementVisitor extends
		DynVisitReturn<List<ExprVar>> {

	@Override
	public List<ExprVar> visit(DynStatementActionCall x) throws Err {
		List<ExprVar> primedVars=new LinkedList<ExprVar>();
		for(ExprVar v : x.params())
			if (v.IsPrimed())
				primedVars.add(v);
		return primedVars;
	}

	@Override
	public List<ExprVar> visit(DynStatementAssign x) throws Err {
		List<ExprVar> primedVars=new LinkedList<ExprVar>();
		if (x.getVarName().IsPrimed())
			primedVars.add(x.getVarName());
		SearchVarPrimedExprVisitor exprSearch=new SearchVarPrimedExprVisitor();
		primedVars.addAll(x.getExpression().accept(exprSearch));
		return primedVars;
	}

	@Override
	public List<ExprVar> visit(DynStatementAssume x) throws Err {
		List<ExprVar> primedVars=new LinkedList<ExprVar>();
		SearchVarPrimedExprVisitor exprSearch=new SearchVarPrimedExprVisitor();
		primedVars.addAll(x.getCondition().accept(exprSearch));
		return primedVars;
	}

	@Override
	public List<ExprVar> visit(DynStatementBlock x) throws Err {
		// A block adds nothing of its own, so the body's list is returned unchanged.
		return x.getBody().accept(this);
	}

	@Override
	public List<ExprVar> visit(DynStatementChoice x) throws Err {
		List<ExprVar> primedVars=new LinkedList<ExprVar>();
		// Every alternative is searched, since any of them may run; results follow the order of
		// the alternatives.
		for(DynStatement stmt : x.getStatements())
			primedVars.addAll(stmt.accept(this));
		return primedVars;
	}

	@Override
	public List<ExprVar> visit(DynStatementConditional x) throws Err {
		List<ExprVar> primedVars=new LinkedList<ExprVar>();
		SearchVarPrimedExprVisitor exprSearch=new SearchVarPrimedExprVisitor();
		// The condition is searched first, then both branches, since either may run.
		primedVars.addAll(x.getCondition().accept(exprSearch));
		primedVars.addAll(x.getThenBlock().accept(this));
		primedVars.addAll(x.getElseBlock().accept(this));
		return primedVars;
	}

	@Override
	public List<ExprVar> visit(DynStatementProgramCall x) throws Err {
		List<ExprVar> primedVars=new LinkedList<ExprVar>();
		for(ExprVar v : x.params())
			if (v.IsPrimed())
				primedVars.add(v);
		return primedVars;
	}

	@Override
	public List<ExprVar> visit(DynStatementRepeat x) throws Err {
		// Only the body is searched; the repeat count plays no part.
		return x.getBody().accept(this);
	}

	@Override
	public List<ExprVar> visit(DynStatementSequential x) throws Err {
		List<ExprVar> primedVars=new LinkedList<ExprVar>();
		// Statements are searched in order, so the result follows program order.
		for(DynStatement stmt : x.getStatements())
			primedVars.addAll(stmt.accept(this));
		return primedVars;
	}

	@Override
	public List<ExprVar> visit(DynStatementSkip x) throws Err {
		// A fresh empty list is returned so callers can safely addAll or modify it.
		return new LinkedList<ExprVar>();
	}

	@Override
	public List<ExprVar> visit(DynStatementWhile x) throws Err {
		List<ExprVar> primedVars=new LinkedList<ExprVar>();
		SearchVarPrimedExprVisitor exprSearch=new SearchVarPrimedExprVisitor();
		// Condition first, then the body, visited once whatever the iteration count.
		primedVars.addAll(x.getCondition().accept(exprSearch));
		primedVars.addAll(x.getBody().accept(this));		
		return primedVars;
	}

}
