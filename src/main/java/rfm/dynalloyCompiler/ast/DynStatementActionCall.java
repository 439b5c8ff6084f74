/*
 * Represents a call to a named action with variable arguments. checkActionCall looks the name up
 * among the module's reachable actions, stores the match in action and sets isOkCall. getSubnodes
 * reads the stored action, so it needs that lookup to have found a match first. toAlloy turns the
 * call into a chain of ExprBadJoin nodes headed by a variable carrying the action name.
 */
package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorType;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;
import rfm.dynalloyCompiler.parser.CompModule;

/**
 * Ast node that represents an Action invocation.
 * also include a reference to the resolved action from the module and a list of arguments to the action.
 */

public class DynStatementActionCall extends DynStatement {

    private String actionName;
    /**
     * Public flag written only by checkActionCall; it ends true only when a candidate's non-primed
     * parameter count equals the argument count.
     */
    public boolean isOkCall;
    /**
     * Stays null until checkActionCall finds an action whose trimmed label matches; after an arity
     * mismatch it still holds the last matching candidate.
     */
    private DynAction action;
    // Invocation arguments
    public List<ExprVar> args;


    public String getActionName() {
        return actionName;
    }

    public void setAction(DynAction action) {
        this.action = action;
    }

    public DynAction getAction() {
        return action;
    }

    public void setArgs(List<ExprVar> args) {
        this.args = args;
    }

    /**
     * @return Number of arguments the action call
     */
    public int count() {
        // Throws NullPointerException if the constructor was given a null argument list.
        return args.size();
    }

    /**
     * @return the i-th arg of the action call
     */
    public ExprVar getarg(int i) {
        if (i < 0 || i >= count()) throw new NoSuchElementException();
        return args.get(i);
    }

    /**
     * @return the list of a arguments of the action call
     */
    public List<ExprVar> params() {
        // Builds a fresh list with the same elements in the same order, so adding or removing
        // entries in the result leaves args unchanged.
        List<ExprVar> list = new ArrayList<ExprVar>(count());
        for (int i = 0; i < count(); i++) {
            list.add(args.get(i));
        }
        return list;
    }

    /**
     * Allocates an Ast node that represents an Action invocation.
     */

    public DynStatementActionCall(Pos pos, Pos closingBracket, String actionName, List<ExprVar> args,
                                  long weight, JoinableList<Err> errors) {
        super(pos, closingBracket, weight, errors);
        this.actionName = actionName;
        setArgs(args);
    }

    public String getHTML() {
        return "<b>Action call</b>: ";
    }

    public List<? extends Browsable> getSubnodes() {
        Expr precondition = action.getPrecondition();
        Expr poscondition = action.getPoscondition();
        // Requires action to be resolved; with no arguments only the precondition and
        // postcondition are listed.
        if (args.size() == 0) return Util.asList(new Expr[]{precondition, poscondition});
        // The label changes with the count: one argument gives "1 argument", three give "3
        // arguments".
        Browsable a = make(span(), span(), "<b>" + args.size() + " argument" + (args.size() == 1 ? "</b>" : "s</b>"), args);
        return Util.asList(new Browsable[]{precondition, poscondition, a});
    }


    public JoinableList<Err> checkActionCall(CompModule root, JoinableList<Err> errors) {
        isOkCall = false;
        for (DynAction p : root.getAllReachableDynAction()) {
            // The first five characters of each action label are dropped before comparing with
            // actionName; a label shorter than five characters makes substring throw.
            if (p.label.substring(5).equals(actionName)) {
                isOkCall = true;
                setAction(p);
                // Only non-primed formal parameters count toward arity; for formals x, x' and y,
                // where x' is primed, a call with two arguments matches.
                int amountParamsNotPrimed = 0;
                for(ExprVar v : p.params()){
                    if (!v.IsPrimed())amountParamsNotPrimed++;
                }
                // A matching arity ends the search with isOkCall true; otherwise the loop goes on,
                // so each same-named action with the wrong arity adds its own message to errors.
                if (amountParamsNotPrimed == args.size()) break;
                isOkCall = false;
                StringBuilder sb = new StringBuilder("This cannot be a correct call to ");
                sb.append("action: ");
                sb.append(actionName);
                sb.append((p.count() == 0 ? ".\nIt has no parameters,\n" : ".\nThe amount of formal parameters is " + p.countNonPrimed() + "\n"));
                sb.append((args.size() == 0 || p.count() == 0 ? "so the arguments cannot be empty.\n" : "so the amount of arguments cannot be " + args.size() + "\n"));
                errors = errors.make(new ErrorType(pos, sb.toString()));
            }
        }

        // Action is still null here only when no label matched at all; this message is added to
        // errors so the summary below includes it.
        if(action == null)
            errors = errors.make(new ErrorType(span(), "The Action invocation \"" + actionName + "\" cannot refering in this context."));

        // Error on call to action
        if (!isOkCall) {
            // Failure returns a new list holding a single error at pos, whose text joins every
            // message in errors, including those the caller passed in.
            StringBuilder sb = new StringBuilder();
            sb.append("Name cannot be resolved; incorrect action call");
            for (Err e : errors)
                sb.append('\n').append(e.msg);
            return new JoinableList<Err>(new ErrorType(pos, sb.toString()));
        }else{
            // Success returns emptyListOfErrors, so errors passed in by the caller are not carried
            // forward.
            return emptyListOfErrors;
        }
    }

    public <T> T accept(DynVisitReturn<T> v) throws Err {
        return v.visit(this);
    }

    public Expr toAlloy() throws Err {
        // The action name becomes a variable with null type placed before the arguments, giving
        // the list [name, a1, ..., an].
        List<Expr> exprArgs = new ArrayList<Expr>(this.args);
        exprArgs.add(0, ExprVar.make(pos, actionName, null));
        return generateExprBadJoin(exprArgs);
    }

    /**
     * Folds the list from the end: [f, a, b] becomes make(b, make(a, f)), so the last argument is
     * the outermost node and the head is innermost. A one-element list is returned as is; an empty
     * list would make get(-1) throw.
     */
    Expr generateExprBadJoin(List<Expr> args) {
        if (args.size() == 1)
            return args.get(0);
        else
            return ExprBadJoin.make(pos,closingBracket,args.get(args.size()-1),generateExprBadJoin(args.subList(0,args.size()-1)));
    }

}
