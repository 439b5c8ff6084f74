package rfm.dynalloyCompiler.ast;

import rfm.dynalloy.Pos;

/** The scope a command gives one sig: "[exactly] N Sig". */
public final class CommandScope {

    public final Pos pos;

    /** The name of the sig, as written. */
    public final ExprVar sigRef;

    /** The sig; set when the command is resolved. */
    public Sig sig;

    public final boolean isExact;

    public final int startingScope;

    public CommandScope(Pos pos, ExprVar sigRef, boolean isExact, int startingScope) {
        this.pos = pos == null ? Pos.UNKNOWN : pos;
        this.sigRef = sigRef;
        this.isExact = isExact;
        this.startingScope = startingScope;
    }

    @Override
    public String toString() {
        return (isExact ? "exactly " : "") + startingScope + " " + (sig == null ? sigRef.label : sig.label);
    }
}
