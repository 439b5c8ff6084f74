package rfm.dynalloyCompiler.ast;

import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorType;

/** A visitor over expressions that returns a value of type T. */
public abstract class VisitReturn<T> {

    public T visitThis(Expr x) throws Err {
        return x.accept(this);
    }

    /** An unresolved join has no meaning of its own until resolution makes it a join or a call. */
    public T visit(ExprBadJoin x) throws Err {
        throw new ErrorType(x.span(), "This expression is not resolved yet: " + x);
    }

    public abstract T visit(ExprBinary x) throws Err;

    public abstract T visit(ExprList x) throws Err;

    public abstract T visit(ExprCall x) throws Err;

    public abstract T visit(ExprConstant x) throws Err;

    public abstract T visit(ExprITE x) throws Err;

    public abstract T visit(ExprLet x) throws Err;

    public abstract T visit(ExprQt x) throws Err;

    public abstract T visit(ExprUnary x) throws Err;

    public abstract T visit(ExprVar x) throws Err;

    public abstract T visit(Sig x) throws Err;

    public abstract T visit(Sig.Field x) throws Err;
}
