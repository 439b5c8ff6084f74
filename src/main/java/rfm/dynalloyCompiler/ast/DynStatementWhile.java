/*
 * Models a while loop as a condition expression plus a body block. The constructor routes both
 * through setters, so an instance never holds a null part or a condition whose mult is nonzero.
 * toCoreStatement rewrites the loop into core statements: a repeat of the block [assume c; body],
 * followed by assume not c. For example, while[x<3]{b} becomes {[assume[x<3]; b]}; assume[not
 * x<3], so only runs that end with the guard false remain. Every node built this way records this
 * loop as its original statement and shares its program owner.
 */
package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/**
 * Represents a while statement
 * 
 */
public class DynStatementWhile extends DynStatement {

	private Expr condition;
	private DynStatementBlock body;
	
	public void setCondition(Expr condition) throws Err{
		if(condition == null) throw new ErrorSyntax(span(), "Condition Expression must be present in a Conditional statement");
		// A condition carrying a multiplicity (nonzero mult) is rejected, and the error points at
		// the condition's own span rather than the loop's.
		if(condition.mult != 0 ) throw new ErrorSyntax(condition.span(), "Multiplicity expression not allowed here.");
		this.condition = condition;}
	public Expr getCondition() {return this.condition;}
		
	public void setBody(DynStatementBlock body) throws Err{ 
		if(body == null) throw new ErrorSyntax(span(), "The body must be present in a While statement");
		this.body = body;}
	public DynStatementBlock getBody() {return this.body;}
		
	
	public DynStatementWhile(Pos pos, Pos closingBracket, Expr condition, DynStatementBlock body, long weight, JoinableList<Err> errors) throws Err {
		super(pos, closingBracket, weight, errors);
		// Calling the setters here makes a missing condition or body fail at construction with
		// ErrorSyntax, before toCoreStatement can dereference it.
		setCondition(condition);
		setBody(body);
	}
	
	// ------------------------------------------------------------------------
	// DYNSTATEMENT STARTS HERE
	
	@Override
	public String getHTML() { return "<b>while</b>: ";}

	@Override
	public List<? extends Browsable> getSubnodes() {
		// Subnodes are listed in the order condition, then body.
		return Util.asList(new Browsable[]{condition, body});
	}

	@Override
	public <T> T accept(DynVisitReturn<T> v) throws Err {
		return v.visit(this);
	}
	
	// ------------------------------------------------------------------------
	// DYNALLOY-TO-ALLOY 
	public DynStatementSequential toCoreStatement() throws Err {

		// Un dyn de la forma: while[c]{b} --> {[assume[c]; b]}; assume[~c]
		
		DynStatementAssume conAssume = new DynStatementAssume(pos, closingBracket, condition, weight, errors);
		// Every generated node gets this loop as its original statement and this loop's program
		// owner.
		conAssume.setOriginalStmt(this);
		conAssume.setProgramOwner(this.programOwner);
		// The negated guard comes only after the repeat. Runs that leave the loop while c still
		// holds are therefore discarded.
		DynStatementAssume notConAssume = new DynStatementAssume(pos, closingBracket, condition.not(), weight, errors);
		notConAssume.setOriginalStmt(this);
		notConAssume.setProgramOwner(this.programOwner);
		
		//coloco en un array la sequencia "assume[cond]; body" 
		ArrayList<DynStatement> conEvalTrueStmts = new ArrayList<DynStatement>();
		conEvalTrueStmts.add(conAssume);
		conEvalTrueStmts.add(body);
		// The inner sequences take the body's positions and weight, while the assume, block and
		// repeat wrappers take the loop's own.
		DynStatementSequential leftSide = new DynStatementSequential(body.pos, body.closingBracket, conEvalTrueStmts, body.weight, errors);
		leftSide.setOriginalStmt(this);
		leftSide.setProgramOwner(this.programOwner);
		//encierro la sequencia con corchetes: [assume[cond];body]
		DynStatementBlock blockLeftSide = new DynStatementBlock(pos, closingBracket, leftSide, weight, errors);
		blockLeftSide.setOriginalStmt(this);
		blockLeftSide.setProgramOwner(this.programOwner);
		//lo encierro entre acoladores esta vez: {[assume[cond];body]}
		DynStatementRepeat repeatLeftSide = new DynStatementRepeat(pos, closingBracket, blockLeftSide, weight, errors);
		repeatLeftSide.setOriginalStmt(this);
		repeatLeftSide.setProgramOwner(this.programOwner);
		//coloco en un array la sequencia "{[assume[cond];body]}; assume[~cond]"
		ArrayList<DynStatement> whileCoreStmts = new ArrayList<DynStatement>();
		whileCoreStmts.add(repeatLeftSide); 
		whileCoreStmts.add(notConAssume);

		DynStatementSequential whileCoreSeq = new DynStatementSequential(body.pos, body.closingBracket, whileCoreStmts, body.weight, errors);
		whileCoreSeq.setOriginalStmt(this);
		whileCoreSeq.setProgramOwner(this.programOwner);
		
		// The result is a sequential statement, so callers must accept a DynStatementSequential in
		// place of the while.
		return whileCoreSeq;
	}
	
}
