package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/**
 * Ast node that represents a Conditional statement
 */

public class DynStatementConditional extends DynStatement {

    private Expr condition;
    private DynStatementBlock thenBlock;
    private DynStatementBlock elseBlock;

    /**
     * Sets an expression to the current conditional statement.
     */
    public void setCondition(Expr condition) throws Err {
        if (condition == null)
            throw new ErrorSyntax(span(), "Condition Expression must be present in a Conditional statement");
        if (condition.mult != 0)
            throw new ErrorSyntax(condition.span(), "Multiplicity expression not allowed here.");
        this.condition = condition;
    }

    /**
     * Returns the condition of of the current conditional statement
     */
    public Expr getCondition() {
        return condition;
    }

    /**
     * Sets a then block to the conditional statement.
     */
    public void setThenBlock(DynStatementBlock thenBlock) throws Err {
        if (thenBlock == null)
            throw new ErrorSyntax(span(), "Then block must be present in a Conditional statement");
        this.thenBlock = thenBlock;
    }
    /**
     * Returns the thenBlock of of the current conditional statement.
     */
    public DynStatementBlock getThenBlock() {
        return thenBlock;
    }

    /**
     * Sets a elseBlock to the conditional statement; a missing one becomes a block with a skip.
     */
    public void setElseBlock(DynStatementBlock elseBlock) throws Err {
        // A missing else becomes a block holding a skip, so toCoreStatement always has two
        // branches. These generated nodes get weight 0 and null errors.
        if (elseBlock == null){
            DynStatementSkip nskip = new DynStatementSkip(pos(),null,0,null);
            DynStatementBlock nblock = new DynStatementBlock(span(),null,nskip,0,null);
            this.elseBlock = nblock;
        }
        else
            this.elseBlock = elseBlock;
    }
    /**
     * Returns the elseBlock of of the current conditional statement.
     */
    public DynStatementBlock getElseBlock() {
        return elseBlock;
    }

    /**
     * Allocates an Ast node that represents a Conditional statement.
     */
    public DynStatementConditional(Pos pos, Pos closingBracket, Expr condition, DynStatementBlock thenBlock, DynStatementBlock elseBlock,
                                   long weight, JoinableList<Err> errors) throws Err {
        super(pos, closingBracket, weight, errors);
        setCondition(condition);
        setThenBlock(thenBlock);
        setElseBlock(elseBlock);

    }

    public String getHTML() {
        return "<b>conditional</b>: ";
    }

    public List<? extends Browsable> getSubnodes() {
        return Util.asList(new Browsable[]{condition, thenBlock, elseBlock});
    }

    /**
     * Desugars "if c then T else E" into the choice (assume c; T) [] (assume !c; E). The result
     * remembers this node as its original statement.
     */
    public DynStatementChoice toCoreStatement() throws Err {

        DynStatementAssume ifAssume = new DynStatementAssume(pos, closingBracket, condition, weight, errors);
        // The else branch assumes the negated condition, so exactly one branch's assume can hold.
        DynStatementAssume elseAssume = new DynStatementAssume(pos, closingBracket, condition.not(), weight, errors);

        ArrayList<DynStatement> listStmt = new ArrayList<DynStatement>(2);
        listStmt.add(ifAssume);
        listStmt.add(thenBlock);
        DynStatementSequential ifSec = new DynStatementSequential(pos, closingBracket, listStmt, weight, errors);

        // A fresh list is needed because DynStatementSequential keeps the list by reference.
        // Reusing the first list would merge both branches.
        listStmt = new ArrayList<DynStatement>(2);
        listStmt.add(elseAssume);
        listStmt.add(elseBlock);
        DynStatementSequential elseSec = new DynStatementSequential(pos, closingBracket, listStmt, weight, errors);

        listStmt = new ArrayList<DynStatement>(2);
        listStmt.add(ifSec);
        listStmt.add(elseSec);
        DynStatementChoice choiceStmt = new DynStatementChoice(pos, closingBracket, listStmt, weight,errors);
        choiceStmt.setOriginalStmt(this);
        
        return choiceStmt;

    }

    public <T> T accept(DynVisitReturn<T> v) throws Err {
        return v.visit(this);
    }

}
