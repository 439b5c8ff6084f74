package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.ErrorType;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/**
 * Ast node that represents an assignment of a variable with an expression.
 */

public class DynStatementAssign extends DynStatement {

    private ExprVar varAssigned;
    private Expr expression;

    /**
     * Sets a variable to the current varName.
     */
    public void setVarName(ExprVar var) throws Err {
        varAssigned = var;
        // The field is set before the check, so a rejected primed variable is still stored when
        // the error is thrown.
        if (varAssigned.IsPrimed())
            throw new ErrorSyntax(varAssigned.span(),"Assigned variable can't be primed");
    }

    /**
     * Returns the variable of of the current assignment.
     */
    public ExprVar getVarName() {
        return varAssigned;
    }

    /**
     * Sets an expression to the current assignment
     */
    public void setExpression(Expr expression) {
        this.expression = expression;
    }

    /**
     * Returns the expression of the assignment
     */
    public Expr getExpression() {
        return expression;
    }

    /**
     * Allocates an Ast node that represents an assignment of a variable with an expression.
     */
    public DynStatementAssign(Pos pos, Pos closingBracket, ExprVar varAssigned, Expr expression,
                              long weight, JoinableList<Err> errors) throws Err {
        super(pos, closingBracket, weight, errors);
        // A primed target makes the constructor throw, so no assignment node exists for it.
        setVarName(varAssigned);
        setExpression(expression);
    }

    public void checkAssign() throws Err {
        // The types are compared by value, and the error span covers both the variable and the
        // expression.
        if (!varAssigned.type().equals(expression.type()))
            throw new ErrorType(varAssigned.span().merge(expression.span()),
                    "Type assignment inconsistent.");
    }

    public String getHTML() {
        return "<b>assignment</b>: " + varAssigned + " <i>" + expression.type + "</i>";
    }

    public List<? extends Browsable> getSubnodes() {
        return Util.asList(new Expr[]{varAssigned, expression});
    }

    public <T> T accept(DynVisitReturn<T> v) throws Err {
        return v.visit(this);
    }

    public Expr toAlloy() {
        // In Alloy the assignment is the equality constraint var = expression.
        return ExprBinary.Op.EQUALS.make(pos,closingBracket,varAssigned,expression);
    }

}
