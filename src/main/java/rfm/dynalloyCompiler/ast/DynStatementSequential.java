package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pos;

/**
 * Ast node that represents a list of statements to be compose in sequential.
 */

public class DynStatementSequential extends DynStatement {

    private ArrayList<DynStatement> statements;

    /**
     * Returns the Statements.
     */
    public ArrayList<DynStatement> getStatements() {
        return statements;
    }

    /**
     * Sets an arrayList of Statements.
     */
    public void setStatements(ArrayList<DynStatement> statements) throws Err {
        // An empty list is rejected, so a sequence built this way always has at least one
        // statement.
        if (statements.isEmpty())
            throw new ErrorSyntax(span(), "sequential composition needs a leat one statment to execute");
        // The list is stored by reference. Callers building several sequences need a separate list
        // for each.
        this.statements = statements;
    }

    /**
     * Adds a statement to the list of Statements.
     */
    public void setStatement(DynStatement statement) throws Err {
        if (statement == null)
            throw new ErrorSyntax(span(), "the statement to add can not be null");
        // Appends to the stored list, which is shared with whoever supplied it.
        this.statements.add(statement);

    }
    public int count() {
        return statements.size();
    }
    public DynStatement getStatement(int i) {
        if (i < 0 || i >= count()) throw new NoSuchElementException();
        return statements.get(i);
    }

    /**
     * Allocates an Ast node that represents a sequential list of Statements.
     */
    public DynStatementSequential(Pos pos, Pos closingBracket, ArrayList<DynStatement> statements,
                                  long weight, JoinableList<Err> errors) throws Err {
        super(pos, closingBracket, weight, errors);
        setStatements(statements);
    }

    /**
     * Leaves statements null. count, getStatement and setStatement need setStatements to have been
     * called first.
     */
    public DynStatementSequential(Pos pos, Pos closingBracket, long weight, JoinableList<Err> errors) throws Err {
        super(pos, closingBracket, weight, errors);
    }

    public String getHTML() {
        return "<b>sequential</b>: ";
    }

    public List<? extends Browsable> getSubnodes() {
        // The live statement list itself serves as the subnodes.
        return statements;
    }

    public <T> T accept(DynVisitReturn<T> v) throws Err {
        return v.visit(this);
    }

}
