package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/**
 * Ast node that represents a block.
 */

public class DynStatementBlock extends DynStatement {
    
    /**
     * A single statement; several statements are held through a nested sequential node.
     */
    private DynStatement body;

    /**
     * Sets the body.
     */
    public void setBody(DynStatement body) {
        this.body = body;
    }

    /**
     * Returns the body
     */
    public DynStatement getBody() {
        return body;
    }

    /**
     * Allocates an Ast node that represents a Block of Statements.
     */

    public DynStatementBlock(Pos pos, Pos closingBracket, DynStatement body,
                             long weight, JoinableList<Err> errors){
        super(pos, closingBracket, weight, errors);
        // Unlike other statement setters, the body is not checked for null.
        setBody(body);
    }

    public String getHTML() {
        return " <i>Block</i>";
    }

    public List<? extends Browsable> getSubnodes() {
        return Util.asList(new DynStatement[]{body});
    }

    public <T> T accept(DynVisitReturn<T> v) throws Err {
        return v.visit(this);
    }

}
