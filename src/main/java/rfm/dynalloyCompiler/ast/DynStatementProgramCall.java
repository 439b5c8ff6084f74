/*
 * Represents a call to a named program with variable arguments. checkProgramCall resolves the name
 * against the module's reachable programs and records the match in program and the outcome in
 * isOkCall. getSubnodes and toAlloy both read program, so they need that resolution first.
 * toAlloy(cmd) expands each argument to fit the predicate the program supplies for a command, then
 * joins everything into a chain of ExprBadJoin nodes.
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
 * Ast node that represents an Program invocation.
 * also include a reference to the resolved program from the module and a list of arguments to the program.
 */

public class DynStatementProgramCall extends DynStatement {

    private String programName;
    /**
     * Public flag set by checkProgramCall; it is true only when the first label match has exactly
     * as many parameters as there are arguments.
     */
    public boolean isOkCall;
    /**
     * Null until checkProgramCall finds a program whose label equals programName.
     */
    private DynProgram program;
    // Invocation arguments
    public List<ExprVar> args;


    public String getProgramName() {
        return programName;
    }

    public void setProgram(DynProgram program) {
        this.program = program;
    }

    public DynProgram getProgram() {
        return program;
    }

    public void setArgs(List<ExprVar> args) {
        this.args = args;
    }

    /**
     * @return Number of arguments the program call
     */
    public int count() {
        return args.size();
    }

    /**
     * @return the i-th arg of the program call
     */
    public ExprVar getarg(int i) {
        if (i < 0 || i >= count()) throw new NoSuchElementException();
        return args.get(i);
    }

    /**
     * @return the list of a arguments of the program call
     */
    public List<ExprVar> params() {
        // Returns a new list holding the same argument objects in the same order; adding or
        // removing entries in it does not touch args.
        List<ExprVar> list = new ArrayList<ExprVar>(count());
        for (int i = 0; i < count(); i++) {
            list.add(args.get(i));
        }
        return list;
    }

    /**
     * Allocates an Ast node that represents an Program invocation.
     */

    public DynStatementProgramCall(Pos pos, Pos closingBracket, String programName, List<ExprVar> args,
                                   long weight, JoinableList<Err> errors){
        super(pos, closingBracket, weight, errors);
        this.programName = programName;
        setArgs(args);
    }

    public String getHTML() {
        return "<b>program call</b>: ";
    }

    public List<? extends Browsable> getSubnodes() {
        // Dereferences program, so it fails if no lookup has succeeded; with no arguments only the
        // body block is listed.
        DynStatementBlock body = program.getBody();
        if (args.size() == 0) return Util.asList(new DynStatementBlock[]{body});
        Browsable a = make(span(), span(),
                    "<b>" + args.size() + " argument" + (args.size() == 1 ? "</b>" : "s</b>"), args);
        return Util.asList(new Browsable[]{body, a});
    }


    public JoinableList<Err> checkProgramCall(CompModule root, JoinableList<Err> errors) {
        isOkCall = false;
        for (DynProgram p : root.getAllReachableDynProgram()) {
            // Labels are compared whole and exactly, with no prefix removed.
            if (!p.label.equals(programName)) continue;
            isOkCall = true;
            setProgram(p);
            // Arity counts every formal parameter returned by params(), primed or not; a mismatch
            // records a message and clears isOkCall.
            if (p.params().size() != args.size()) {
                isOkCall = false;
                StringBuilder sb = new StringBuilder("This cannot be a correct call to ");
                sb.append("DynProgram: ");
                sb.append(programName);
                sb.append((p.count() == 0 ? ".\nIt has no parameters,\n" : ".\nThe amount of parameters is: " + p.count() + "\n"));
                sb.append((args.size() == 0 || p.count() == 0 ? "so the arguments cannot be empty.\n" : "so the amount of arguments cannot be: " + args.size() + "\n"));
                errors = errors.make(new ErrorType(pos, sb.toString()));
            }
            // The search stops at the first program with the right label, whether or not its arity
            // matched.
            break;
        }

        // With no label match, the caller's errors are returned with this message appended,
        // instead of being wrapped into one summary error.
        if (program == null)
            return errors.make(new ErrorType(span(), "The Program invocation \"" + programName + "\" cannot refering in this context."));


        // Error on call to program
        if (!isOkCall) {
            // An arity mismatch is reported as a single error at pos whose text joins every
            // message in errors.
            StringBuilder sb = new StringBuilder();
            sb.append("Name cannot be resolved; incorrect program call");
            for (Err e : errors)
                sb.append('\n').append(e.msg);
            return new JoinableList<Err>(new ErrorType(pos, sb.toString()));
        }else{
            // Success discards the incoming errors and returns emptyListOfErrors.
            return emptyListOfErrors;
        }
    }

    public <T> T accept(DynVisitReturn<T> v) throws Err {
        return v.visit(this);
    }

    public Expr toAlloy(Command cmd) {
        // The predicate is chosen per command, so the same call can expand differently for
        // different commands.
        Func toCall = program.getEqPredForCommand(cmd);
        List<Expr> exprArgs = new ArrayList<Expr>();

        // i tracks the declaration that matches the current argument; toCall.decls needs at least
        // as many entries as args, or get(i) throws.
        int i = 0;
        for(ExprVar v : args){
            boolean first = true;
            // The first name in declaration i receives the argument v itself, and each further
            // name receives a primed copy from ExprVar.makePrimed; a declaration naming a and b
            // therefore yields v, then primed v.
            for(ExprHasName e : toCall.decls.get(i).names){
                if (first) {
                    exprArgs.add(v);
                    first = false;
                }
                else exprArgs.add(ExprVar.makePrimed(v));
            }
            i++;
        }


        // The predicate label goes first, giving [label, expanded args...] for the fold below.
        exprArgs.add(0, ExprVar.make(pos, toCall.label, null));
        return generateExprBadJoin(exprArgs);
    }

    /**
     * Uses the same fold as the action call: [p, a, b] becomes make(b, make(a, p)), with the last
     * element outermost.
     */
    Expr generateExprBadJoin(List<Expr> args) {
        if (args.size() == 1)
            return args.get(0);
        else
            return ExprBadJoin.make(pos,closingBracket,args.get(args.size()-1),generateExprBadJoin(args.subList(0,args.size()-1)));
    }
}
