/*
 * Specializes the base visitor so each visit returns the very statement it received. Composite
 * statements first visit their children recursively for side effects only. The children's results
 * are dropped, so an override that returns a different statement for a child does not replace that
 * child in the tree. Work must therefore be done by mutating nodes during the walk.
 */
package rfm.dynalloyCompiler.ast;

import rfm.dynalloy.Err;

public abstract class DynVisitReturnDynStatement extends DynVisitReturn<DynStatement>{
	/**
	 * The value returned by accept is ignored; x itself is always returned.
	 */
	public DynStatement visitThis(DynStatement x) throws Err {
		x.accept(this);
		return x;}
	public DynStatement visit(DynStatementActionCall x) throws Err {return x;}
	public DynStatement visit(DynStatementAssign x) throws Err {return x;}
	public DynStatement visit(DynStatementAssume x) throws Err {return x;}
	public DynStatement visit(DynStatementBlock x) throws Err {
		x.getBody().accept(this);
  		return x;}
	public DynStatement visit(DynStatementChoice x) throws Err {
		  for (DynStatement stmt : x.getStatements()) stmt.accept(this);
		  return x;}
	public DynStatement visit(DynStatementConditional x) throws Err {
		x.getThenBlock().accept(this);
		x.getElseBlock().accept(this);
	    return x;}
	public DynStatement visit(DynStatementProgramCall x) throws Err {return x;}
	public DynStatement visit(DynStatementRepeat x) throws Err {
		  x.getBody().accept(this);
		  return x;}
	public DynStatement visit(DynStatementSequential x) throws Err {
		  for (DynStatement stmt : x.getStatements()) stmt.accept(this);
		  return x;}
	public DynStatement visit(DynStatementSkip x) throws Err {return x;}
	public DynStatement visit(DynStatementWhile x) throws Err {
		x.getBody().accept(this);
	    return x;}
}
