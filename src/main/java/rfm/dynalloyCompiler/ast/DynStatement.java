package rfm.dynalloyCompiler.ast;

import rfm.dynalloy.Err;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pos;

/**
 * Base of DynAlloy body statements. Each keeps its source positions, a non-negative weight, and
 * its error list.
 */
public abstract class DynStatement extends Browsable {

    //TODO: Probably I should needs a boolean to establish if a StmtAction is used for a model (include assert, and pred body)
    /*
     * When some code is annotating, this position is setting from the position
     * of the code annotated;
     * */
    public final Pos pos;

    @Override
    public final Pos pos() { return pos;}

    /** The location of the closing bracket (eg } ) of this statement block if any,
     * or else of the leftmost token of the leftmost terminal symbol of the
     * right hand side of its production. */
    public final Pos closingBracket;

    public final long weight;

    public final JoinableList<Err> errors;

    /** This can be set as the empty list */
    static final JoinableList<Err> emptyListOfErrors = new JoinableList<Err>();

    DynStatement(Pos pos, Pos closingBracket, long weight, JoinableList<Err> errors) {
        // Null positions become Pos.UNKNOWN, so pos and closingBracket are never null.
        this.pos = pos!=null ? pos : Pos.UNKNOWN;
        this.closingBracket = closingBracket!=null ? closingBracket : Pos.UNKNOWN;
        if (errors==null) errors = emptyListOfErrors;
        // Negative weights are clamped to 0.
        this.weight = (weight > 0 ? weight : 0);
        this.errors=errors;
        // A statement counts as its own original until a rewrite sets another.
        this.originalStmt = this;
    }

    public DynStatement originalStmt;
    public DynProgram programOwner;

    public void setOriginalStmt (DynStatement coreStatement) {
        originalStmt = coreStatement;
    }

    public void setProgramOwner(DynProgram owner) {
        this.programOwner = owner;
    }

    /* Visitor dedicated for the AST of Dynalloy body */
    public abstract<T> T accept(DynVisitReturn<T> visitor) throws Err;


}
