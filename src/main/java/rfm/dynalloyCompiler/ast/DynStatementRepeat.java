/*
 * Represents a bounded loop whose body is a block; unrollme expands it into loop-free statements.
 * The bound comes from the command's scope for this statement's programOwner. An exact scope
 * repeats the body exactly n times in sequence; otherwise nested choices let it run any number of
 * times from zero to n. Each node built while unrolling, and the body itself when reused directly,
 * is tagged with the body as original statement and with the same programOwner.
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
 * Ast node that represents a Repeat statement.
 */

public class DynStatementRepeat extends DynStatement {

    private DynStatementBlock body;

    /**
     * Sets the body of the current repeat statement.
     */
    public void setBody(DynStatementBlock body) throws Err {
        // A missing body is rejected at construction, so unrollme can rely on body being non-null.
        if (body == null)
            throw new ErrorSyntax(span(), "The body must be present in a While statement");
        this.body = body;
    }

    /**
     * Returns the body of the current repeat statement
     */
    public DynStatementBlock getBody() {
        return body;
    }

    /**
     * Allocates an Ast node that represents a Repeat statement.
     */
    public DynStatementRepeat(Pos pos, Pos closingBracket, DynStatementBlock body, long weight, JoinableList<Err> errors) throws Err {
        super(pos, closingBracket, weight, errors);
        setBody(body);
    }

    public String getHTML() {
        return "<b>while</b>: ";
    }

    public List<? extends Browsable> getSubnodes() {
        return Util.asList(new DynStatementBlock[]{body});
    }

    public <T> T accept(DynVisitReturn<T> v) throws Err {
        return v.visit(this);
    }

    public DynStatementBlock unrollme(Command cmd) throws Err {

        // programOwner is inherited state and must be set before unrolling, because it selects the
        // scope entry in cmd.
        DynCommandScope amountUnroll = cmd.getDynScope(programOwner);

        DynStatement stmt;
        if (amountUnroll.isExact){
            stmt = strictUnrolls(body,amountUnroll.scope);
        }
        else{
            stmt = nonStrictUnroll(body,amountUnroll.scope);
        }
        // The unrolled statement is wrapped in a fresh block that reuses the body's position,
        // weight and errors, so callers always get a block back.
        DynStatementBlock result = new DynStatementBlock(body.pos, body.closingBracket, stmt, body.weight, body.errors);
        result.setOriginalStmt(body);
        result.setProgramOwner(programOwner);
        return result;
    }

    private DynStatement strictUnrolls(DynStatementBlock body, int n) throws Err {

        DynStatement result;

        // Exact unrolling: 0 gives a skip, 1 gives the body node itself, and n of 2 or more gives
        // a sequence listing the same body object n times; for n = 3 this is seq[body, body,
        // body].
        switch (n){
            case 0:
                result = new DynStatementSkip(body.pos, body.closingBracket, body.weight, body.errors);
                break;
            case 1:
                result = body;
                break;
            default:
                ArrayList<DynStatement> listStmts = new ArrayList<DynStatement>(n);
                for(int i = 0; i < n; i++){
                    listStmts.add(body);
                }
                result = new DynStatementSequential(body.pos, body.closingBracket, listStmts, body.weight, body.errors);
        }

        // When n is 1 the result is body, so these calls retag the body node itself.
        result.setOriginalStmt(body);
        result.setProgramOwner(programOwner);
        return result;
    }

    private DynStatement nonStrictUnroll(DynStatementBlock body, int n) throws Err {
        // Each recursion level builds its own skip, which is the zero-iteration branch of that
        // level's choice.
        DynStatementSkip skip = new DynStatementSkip(body.pos, body.closingBracket, body.weight, body.errors);
        skip.setOriginalStmt(body);
        skip.setProgramOwner(programOwner);

        if (n == 0)
            return skip;

        // The choice is skip versus one or more iterations; for n = 2 the result is choice(skip,
        // seq(body, choice(skip, body))), which allows 0, 1 or 2 runs.
        ArrayList<DynStatement> listChoiceStmts = new ArrayList<DynStatement>(2);
        listChoiceStmts.add(skip);

        if(n == 1)
            listChoiceStmts.add(body);
        else {
            // Recursion depth equals n, and each level nests one more choice inside a sequence
            // that follows body.
            DynStatement nSub1Unroll = nonStrictUnroll(body,n-1);
            ArrayList<DynStatement> listSequentialStmts = new ArrayList<DynStatement>(2);
            listSequentialStmts.add(body);
            listSequentialStmts.add(nSub1Unroll);
            DynStatementSequential sequentialStmt = new DynStatementSequential(body.pos, body.closingBracket, listSequentialStmts, body.weight, body.errors);
            sequentialStmt.setOriginalStmt(body);
            sequentialStmt.setProgramOwner(programOwner);
            listChoiceStmts.add(sequentialStmt);
        }

        DynStatementChoice choiceStmt = new DynStatementChoice(body.pos, body.closingBracket, listChoiceStmts, body.weight, body.errors);
        choiceStmt.setOriginalStmt(body);
        choiceStmt.setProgramOwner(programOwner);

        return choiceStmt;

    }

}
