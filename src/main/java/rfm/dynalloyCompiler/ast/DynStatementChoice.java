package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pos;

/**
 * Ast node that represents a Choice of Statements.
 */

public class DynStatementChoice extends DynStatement {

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
        // An empty list is rejected, so a constructed choice always has at least one branch.
        if (statements.isEmpty())
            throw new ErrorSyntax(span(),"Choice composition needs a leat one statment to execute");
        // The list is stored by reference, not copied. Later additions through setStatement, or
        // changes the caller makes, are shared.
        this.statements = statements;
    }

    /**
     * Adds a statement to the list of Statements.
     */
    public void setStatement(DynStatement statement) throws Err {
        if (statement == null)
            throw new ErrorSyntax(span(), "the statement to add can not be null");
        // Appends to the stored list, so the caller's list grows too.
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
     * Allocates an Ast node that represents a Choice of a list of Statements.
     */
    public DynStatementChoice(Pos pos, Pos closingBracket, ArrayList<DynStatement> statements,
                              long weight, JoinableList<Err> errors) throws Err {
        super(pos, closingBracket, weight, errors);
        setStatements(statements);
    }

    public String getHTML() {
        return "<b>choice</b>: ";
    }

    public List<? extends Browsable> getSubnodes() {
        // The live statement list itself serves as the subnodes.
        return statements;
    }

    public <T> T accept(DynVisitReturn<T> v) throws Err {
        return v.visit(this);
    }

}
