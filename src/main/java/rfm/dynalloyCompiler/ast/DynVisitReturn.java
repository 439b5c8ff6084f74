/*
 * Base statement visitor returning T. Leaf statements yield null. Composite ones (block, choice,
 * conditional, repeat, sequential, while) visit each child through accept, discard the children's
 * results and also return null. Subclasses override only the node types they need, and visitThis
 * dispatches through the node's own accept.
 */
package rfm.dynalloyCompiler.ast;

import rfm.dynalloy.Err;

public abstract class DynVisitReturn<T>{
	public T visitThis(DynStatement x) throws Err {
		return x.accept(this);}
	public T visit(DynStatementActionCall x) throws Err {return null;}
	public T visit(DynStatementAssign x) throws Err {return null;}
	public T visit(DynStatementAssume x) throws Err {return null;}
	public T visit(DynStatementBlock x) throws Err {
		x.getBody().accept(this);
  		return null;}
	public T visit(DynStatementChoice x) throws Err {
		  for (DynStatement stmt : x.getStatements()) stmt.accept(this);
		  return null;}
	public T visit(DynStatementConditional x) throws Err {
		x.getThenBlock().accept(this);
		x.getElseBlock().accept(this);
	    return null;}
	public T visit(DynStatementProgramCall x) throws Err {return null;}
	public T visit(DynStatementRepeat x) throws Err {
		  x.getBody().accept(this);
		  return null;} 
	public T visit(DynStatementSequential x) throws Err {
		  for (DynStatement stmt : x.getStatements()) stmt.accept(this);
		  return null;}
	public T visit(DynStatementSkip x) throws Err {return null;}
	/**
	 * Only the body is traversed; the loop condition is not visited.
	 */
	public T visit(DynStatementWhile x) throws Err {
		x.getBody().accept(this);
	    return null;}
}
