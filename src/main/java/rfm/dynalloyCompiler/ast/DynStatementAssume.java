package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/**
 * Ast node that represents a Assume of a expression condition.
 */

public class DynStatementAssume extends DynStatement {

    private Expr condition;

    /**
     * Sets an expression to the current assume condition
     */
    public void setCondition(Expr condition) throws Err {
        // A null condition has no span of its own, so the error is placed at
        // ExprConstant.EMPTYNESS.
        if (condition == null)
            throw new ErrorSyntax(ExprConstant.EMPTYNESS.span(), "Condition Expression must be present in a Conditional statement");
        // A non-zero mult marks a multiplicity expression, which is not a valid condition.
        if (condition.mult != 0)
            throw new ErrorSyntax(condition.span(), "Multiplicity expression not allowed here.");
        this.condition = condition;
    }

    /**
     * Returns the condition of of the current Assume.
     */
    public Expr getCondition() {
        return condition;
    }

    /**
     * Allocates an Ast node that represents a Assume
     */
    public DynStatementAssume(Pos pos, Pos closingBracket, Expr condition, long weight,
                              JoinableList<Err> errors) throws Err {
        super(pos, closingBracket, weight, errors);
        
        // Validation runs in the constructor, so an invalid condition never yields a node.
        setCondition(condition);   
        
    }

    public String getHTML() {
        return "<b>Assume</b>: ";
    }

    public List<? extends Browsable> getSubnodes() {
        return Util.asList(new Expr[]{condition});
    }

    public <T> T accept(DynVisitReturn<T> v) throws Err {
        return v.visit(this);
    }

}
