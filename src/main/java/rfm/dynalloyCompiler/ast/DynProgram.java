package rfm.dynalloyCompiler.ast;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import org.jgrapht.DirectedGraph;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.CycleDetector;
import org.jgrapht.alg.FloydWarshallShortestPaths;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.GraphPathImpl;
import org.jgrapht.traverse.TopologicalOrderIterator;

import rfm.dynalloy.ConstList;
import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pair;
import rfm.dynalloy.Pos;
import rfm.dynalloyCompiler.parser.CompModule;
import rfm.dynalloyCompiler.translator.StateManager;
import rfm.dynalloyCompiler.translator.TranslateDynAlloyToAlloy;
import rfm.dynalloyCompiler.translator.VersionedVar;

/** Represents a DynAlloy program. */

public final class DynProgram extends Browsable {

    /** The location where this construct occurred in the original source
     * (including both filename, row, and column information). */

    public final Pos pos;

    /** This is the name of the program. */

    public final String label;

    /** This stores the parameter list; never null, but may be the empty list. */

    public final ConstList<Decl> decls;

    /** this stores the local variables; never null, but may be the empty list. */

    public final ConstList<Decl> vars;

    /** Map a command with an Alloy predicate that encode his body. */
    public HashMap<Command,Func> programToFunc;

    /** This will be a set with all programs which are called by this program */
    private Set<DynProgram> programsCaller;

    /* This is a cache of a graph that represent the call structure of the program */
    private DirectedGraph<DynProgram, DefaultEdge> callsGraph;

    /** This distinguish when is a program auto-generated  from a DynAssert,
    * in order to translate in other way and do some checks */

    public final boolean fromDynAssert;


    /** When we create a DynProgram we provide a label, a list of parameters
     * and a list of local vars and an body.
     *
     * The body of this DynProgram */

    private DynStatementBlock body;

    /** Return the number of variables in this parameter list. */
    public int count() {
        // Counts names, not Decls: "a, b: X" adds 2.
        int n = 0;
        for (Decl d:decls) n += d.names.size();
        return n;
    }

    /** Returns the i-th variable in this parameter list.
     * If that does not exist, it will throw NoSuchElementException
     */
    public ExprVar get(int i) {
        // Indexes across all Decls in order. With decls (a, b: X)(c: Y), get(2) is c, and get(3)
        // throws.
        if (i < 0) throw new NoSuchElementException();
        for (Decl d:decls)
            if (i < d.names.size()) return (ExprVar) d.names.get(i); else i-=d.names.size();
        throw new NoSuchElementException();
    }

    /** Returns a list containing in order every parameter. */
    public List<ExprVar> params() {
        List<ExprVar> list = new ArrayList<ExprVar>(count());
        for(Decl d:decls) for(ExprHasName name:d.names) list.add((ExprVar)name);
        return list;
    }

    /**Return the number of local variables. */
    public int countvars() {
        int n = 0;
        for (Decl d:vars) n += d.names.size();
        return n;
    }

    /**Return the i-th local variability in this list. */
    public ExprVar getvar(int i) {
        // Same flat indexing as get, but over the local variables.
        if (i < 0) throw new NoSuchElementException();
        for (Decl d:vars)
            if (i < d.names.size()) return (ExprVar) d.names.get(i); else i-=d.names.size();
        throw new NoSuchElementException();
    }

    /** Return a list containing each local variable. */
    public List<ExprVar> localvars() {
        // The count only sizes the list. Contents come from vars alone.
        List<ExprVar> list = new ArrayList<ExprVar>(count());
        for(Decl d:vars) for(ExprHasName name:d.names) list.add((ExprVar)name);
        return list;
    }

    public void setBody (DynStatementBlock body) throws Err {
    	this.body = body;
    }

    public DynStatementBlock getBody() {
        return body;
    }


    /** Constructs a DynProgram
     * @param pos - the position in the original file for the label (can be null)
     * @param label - the name of the program (cannot be null)
     * @param decls - the parameters to this predicate (can be null if the list of decls is empty)
     * @param vars - the local variables (can be null if the list of decls is empty)
     * @param body - the body (cannot be null)
     * @throws ErrorSyntax if the label is null
     * @throws ErrorSyntax if the same variable appears more than once in the parameter list
     *
     */
    public DynProgram(Pos pos, String label, List<Decl> decls, List<Decl> vars,
            DynStatementBlock body, boolean fromDynAssert) throws Err {
        // A missing position becomes Pos.UNKNOWN, so pos is never null for span() and pos().
        if (pos==null) pos=Pos.UNKNOWN;
        this.pos = pos;

        // Body must be non-null here: the error position and the primed-variable search below both
        // read it.
        if (label == null) throw new ErrorSyntax(body.span(), "The program must have a label.");
        this.label = label;

        /* We look for primed var, because we should not have primed var in the programs */
        SearchVarPrimedDynStatementVisitor searchPrimedVars = new SearchVarPrimedDynStatementVisitor();
        // The primed-variable check runs before any field is assigned, so a rejected body leaves
        // no partly built program. Every offending variable is listed in one error rather than
        // stopping at the first.
        List<ExprVar> primedVars = body.accept(searchPrimedVars);
        if (!primedVars.isEmpty()) {
        	throw new ErrorSyntax(body.pos, reportPrimedVarError(primedVars));
        }
        this.setBody(body);
        this.decls = ConstList.make(decls);
        this.vars = ConstList.make(vars);
        // Parameters are compared by object identity here, while the next check compares local
        // variables with parameters by label.
        int n = count();
        for(int i=0; i<n; i++)
            for(int j=i+1; j<n; j++) if (get(i)==get(j)) {
                // You can't use this variable because you specified it more than once in the list
                throw new ErrorSyntax(get(j).span(), "The same variable cannot appear more than once " +
                            "in a predicate/function's parameter list.");
            }
            // Any shared name is rejected. This keeps labels unique across parameters and locals,
            // which toAlloy relies on when it keys its map by label.
            for(int k=0; k<countvars(); k++)
                for(int l=0; l<count(); l++) if (getvar(k).label.equals(get(l).label)) {
                    // A name can't be both a local var and a parameter
                    throw new ErrorSyntax(get(l).span(), "The same variable cannot appear in " +
                                "a predicate/function's local var list and parameter list.");
                }
        programToFunc = new HashMap<Command,Func>();
        // Filled only while checkProgram visits program calls, so the call graph is empty until
        // checking has run.
        programsCaller = new HashSet<DynProgram>();
        this.fromDynAssert = fromDynAssert;
    }
    public DynProgram(Pos pos, String label, List<Decl> decls, List<Decl> vars,
                 DynStatementBlock body) throws Err {
    	this(pos, label, decls, vars, body, false);
    }

    @Override
    public final String toString() { return "Program "+label; }

    /** {@inheritDoc} */
    @Override
    public final Pos pos() { return pos; }

    /** {@inheritDoc} */
    @Override
    public final Pos span() { return pos; }

    /** {@inheritDoc} */
    @Override
    public String getHTML() { return "<b>Program</b> " + label; }

    /** {@inheritDoc} */
    @Override
    public List<? extends Browsable> getSubnodes() {
        ArrayList<Browsable> ans = new ArrayList<Browsable>();
        for(Decl d:decls)
           for(ExprHasName v:d.names)
              ans.add(make(v.pos, v.pos, "<b>parameter</b> "+v.label+" <i>"+v.type+"</i>", d.expr));
        ans.add(make(body.span(),body.span(),"<b>body</b>",body));
        return ans;
    }

    /** This will flattenthe program */
    public void flattenProgram() throws Err {
    	// Nested sequences and choices are merged in place into the body tree; nothing new is
    	// returned.
    	DynProgram.VisitorToFlatten v = new DynProgram.VisitorToFlatten();
    	getBody().accept(v);
    }

    /**
     * Splices a child into its parent only when both are the same kind. seq(a, seq(b, c)) becomes
     * seq(a, b, c), but a choice inside a sequence stays nested.
     */
    private class VisitorToFlatten extends  DynVisitReturnDynStatement {

		@Override
		public DynStatement visit(DynStatementSequential seqStmt) throws Err {
			LinkedList<DynStatement> auxList = new LinkedList<DynStatement>();
			for (DynStatement dS : seqStmt.getStatements()) {
				// The child is flattened first and returns the same object, so the statements
				// copied from it are already flat.
				if (dS.accept(this) instanceof DynStatementSequential) {
					auxList.addAll(((DynStatementSequential) dS).getStatements());
				}
				else auxList.add(dS);
			}
			seqStmt.setStatements(new ArrayList<DynStatement>(auxList));
			return seqStmt;
		}

		@Override
		public DynStatement visit(DynStatementChoice choiceStmt) throws Err {
			LinkedList<DynStatement> auxList = new LinkedList<DynStatement>();
			for (DynStatement dS : choiceStmt.getStatements()) {
				if (dS.accept(this) instanceof DynStatementChoice) {
					auxList.addAll(((DynStatementChoice) dS).getStatements());
				}
				else auxList.add(dS);
			}
			choiceStmt.setStatements(new ArrayList<DynStatement>(auxList));
			return choiceStmt;
		}

		@Override
		public final DynStatementBlock visit(DynStatementBlock blockStmt) throws Err {
			// A block is kept; only its contents are replaced by their flattened form.
			blockStmt.setBody(blockStmt.getBody().accept(this));
			return blockStmt;
		}

    }

// -----------------------------------------------------------------------------
    /* Checking code */

    /* Simple class for check dynalloy's expressions*/
    private static class CheckProgVisitor extends DynVisitReturn<JoinableList<Err>> {
        private CompModule root;

        public CheckProgVisitor(CompModule root) {
            this.root = root;
        }

        @Override
        public JoinableList<Err> visitThis(DynStatement x) throws Err {
            return x.accept(this);
        }

        @Override
        public JoinableList<Err> visit(DynStatementActionCall x) throws Err {
            JoinableList<Err> errors = new JoinableList<Err>();

            // Arguments are rewritten only when the call passes all checks, so the index
            // arithmetic below never runs on a bad call.
            errors = x.checkActionCall(root,errors);

            if (errors.size()==0) {
                Set<Pair<ExprVar, ExprVar>> substitutions = new HashSet<Pair<ExprVar, ExprVar>>();
                // Each non-primed formal takes the next actual argument in order. Each primed
                // formal is then bound to the primed form of the argument given for the matching
                // unprimed formal.
                int index = 0;
                for (ExprVar n: x.getAction().params()) {
                    if (!n.IsPrimed()) {
                        ExprVar actualPrimedVar = ExprVar.makePrimed(x.args.get(index));
                        ExprVar formalPrimedVar = ExprVar.makePrimed(ExprVar.make(n.pos,
                                n.label, null));
                        substitutions.add(new Pair<ExprVar,ExprVar>(formalPrimedVar,actualPrimedVar));
                        index++;
                    }
                }
                index=0;
                ArrayList<ExprVar> newParameters = new ArrayList<ExprVar>();
                // Builds the full argument list in the action's formal order, with primed formals
                // filled from the substitutions. A call written with only unprimed arguments thus
                // gets one argument per formal.
                for (ExprVar e : x.getAction().params()) {
                    if (!e.IsPrimed()) {
                        newParameters.add(x.args.get(index));
                        index++;
                    } else {
                        for (Pair<ExprVar,ExprVar> s:substitutions) {
                            if (e.label.equals(s.a.label)){
                                newParameters.add(s.b);
                                break;
                            }
                        }
                    }
                }
                x.setArgs(newParameters);
            }

            return errors;
        }

        @Override
        public JoinableList<Err> visit(DynStatementAssign x) throws Err {
            return new JoinableList<Err>();
        }

        @Override
        public JoinableList<Err> visit(DynStatementAssume x) throws Err {
            return new JoinableList<Err>();
        }

        @Override
        public JoinableList<Err> visit(DynStatementBlock x) throws Err {
            return x.getBody().accept(this);
        }

        @Override
        public JoinableList<Err> visit(DynStatementChoice x) throws Err {
            JoinableList<Err> errors = new JoinableList<Err>();
            for (DynStatement stmt : x.getStatements()) {
                errors = errors.make(stmt.accept(this));
            }
            return errors;
        }

        @Override
        public JoinableList<Err> visit(DynStatementConditional x)
                throws Err {
            JoinableList<Err> errors = new JoinableList<Err>();
            errors = errors.make(x.getThenBlock().accept(this));
            errors = errors.make(x.getElseBlock().accept(this));
            return errors;
        }

        @Override
        public JoinableList<Err> visit(DynStatementProgramCall x) throws Err {
            JoinableList<Err> errors = new JoinableList<Err>();

            errors = x.checkProgramCall(root,errors);
            if (x.getProgram() !=null) {
                // Records the callee on the calling program, building the edges used by
                // getProgramsCallerGraph. Only calls that resolved to a program are recorded.
                x.programOwner.programsCaller.add(x.getProgram());
            }
            return errors;
        }

        @Override
        public JoinableList<Err> visit(DynStatementRepeat x) throws Err {
            return x.getBody().accept(this);
        }

        @Override
        public JoinableList<Err> visit(DynStatementSequential x) throws Err {
            JoinableList<Err> errors = new JoinableList<Err>();
            for (DynStatement stmt:x.getStatements()) {
                errors = errors.make(stmt.accept(this));
            }
            return errors;
        }

        @Override
        public JoinableList<Err> visit(DynStatementSkip x) throws Err {
            return new JoinableList<Err>();
        }

        @Override
        public JoinableList<Err> visit(DynStatementWhile x) throws Err {
            return x.getBody().accept(this);
        }
    }

    /**
     * Put static because it doesn't require any code from this clause.
     */
	public static JoinableList<Err> checkProgram(CompModule root, DynStatementBlock body) {
      // An Err thrown during the walk becomes a one-item error list, so callers always get a list
      // back and never an exception.
      CheckProgVisitor checkProg = new CheckProgVisitor(root);
      try {
          return body.accept(checkProg);
      } catch (Err e) {
          JoinableList<Err> errors = new JoinableList<Err>();
          errors = errors.make(e);
          return errors;
      }
	}


// -----------------------------------------------------------------------------
    /* Translation to Alloy Code */
    public Func toAlloy(Command cmd) throws Err {
        /* What it need this predicate from an AST:
         * Parameters of These predicate, the same as in the AST,
         * but the local parameters would be like void and there is no return type
         * The number of version for each var
         * The code with the body
         * Local variables
         * */

        DynStatement unrolledBody = unrollProgram(cmd);

        //Here I see the program variable that I extract from the Dynalloy program
        List<ExprVar> program_vars = new ArrayList<ExprVar>(countvars() + count()); // The produces program variables
        // Parameters come before locals; the initial state variables follow this order.
        program_vars.addAll(params());
        program_vars.addAll(localvars());

        // First for the initial state I search what variables program used to generate it
        List<VersionedVar> init_state_vars = StateManager.genInitialVars(program_vars);

        //Map each var to the corresponding decl and the set of version used by the program
        HashMap<String, Pair<Decl,Set<VersionedVar>>> assert_free_vars = new HashMap<String, Pair<Decl,Set<VersionedVar>>>();
        List<Decl> program_decls= new ArrayList<Decl>(decls.size() + vars.size());
        program_decls.addAll(decls);
        program_decls.addAll(vars);
        // Every name gets an entry with an empty version set, so the lookups below never miss for
        // a declared parameter or local.
        for (Decl d: program_decls) {
            for (ExprHasName v:d.names) {
                Pair<Decl, Set<VersionedVar>> value= new Pair<Decl, Set<VersionedVar>>(d, new TreeSet<VersionedVar>());
                assert_free_vars.put(v.label, value);
            }
        }

        for (VersionedVar v : init_state_vars) {
            // Seeds each variable's version set with its initial version. The translation then
            // adds the versions it creates.
            assert_free_vars.get(v.getOrigVar().label).b.add(v);
        }
        Pair<Expr, List<VersionedVar>> p2ares = TranslateDynAlloyToAlloy.programToAlloy(unrolledBody,
                init_state_vars, assert_free_vars, cmd);
        Expr progExpr = p2ares.a;
        List<VersionedVar> final_state_vars = p2ares.b;

        //After that, i need to generate the params input and output corresponding to each one from the program;
        // cross the final and initial state vars
        AbstractList<Decl> newDecls = new ArrayList<Decl>();
        // Each parameter expands to one Alloy variable for each version in its set, all sharing
        // the original Decl's bound and flags.
        for (Decl d: decls) {
            //TODO: This is a litle ugly, it could be better if i change the DecL to receive a vars by list.
            for (ExprHasName v:d.names) {
                Pair<Decl, Set<VersionedVar>> mapping = assert_free_vars.get(v.label);
                ArrayList<ExprHasName> varList = new ArrayList<ExprHasName>(
                        			StateManager.genAlloyVars(mapping.b));
                ((ExprVar)varList.get(0)).setOrigVar(ExprVar.make(v.pos,v.label));
                newDecls.add(new Decl(mapping.a.isPrivate, mapping.a.disjoint,
                        mapping.a.disjoint2, varList, mapping.a.expr));
            }
        }

        //Created the Local versioned vars introduce
        AbstractList<Decl> newLocalDecls = new ArrayList<Decl>();
        for (Decl d: vars) {
            for (ExprHasName v:d.names) {
                Pair<Decl, Set<VersionedVar>> mapping = assert_free_vars.get(v.label);
                ArrayList<ExprHasName> varList = new ArrayList<ExprHasName>(
                        StateManager.genAlloyVars(mapping.b));
                newLocalDecls.add(new Decl(mapping.a.isPrivate, mapping.a.disjoint,
                                    mapping.a.disjoint2, varList, mapping.a.expr));
            }
        }

        //Make the Predicate that encode this program eq
        Func eqPred;
        // Local variables are not predicate parameters. Their versions are bound with an
        // existential around the body, and that is skipped when there are none.
        if (!newLocalDecls.isEmpty()) {
            ConstList<Decl> constNewLocalDecl = ConstList.make(newLocalDecls);
            Expr someExpr = ExprQt.Op.SOME.make(pos, pos, constNewLocalDecl, progExpr);
            eqPred = new Func(pos, null, label , newDecls, null, someExpr, null, this);
        } else {
            eqPred = new Func(pos, null, label , newDecls, null, progExpr, null, this);
        }
        // One predicate is kept per command, because unrolling differs per command.
        programToFunc.put(cmd, eqPred);
        return eqPred;
    }

    private DynStatement unrollProgram(Command cmd) throws Err {
        // Choices and sequences are rebuilt as new nodes, so unrolling does not change the
        // program's own body.
        DynVisitReturnDynStatement unroller = new DynVisitReturnDynStatement() {
            @Override
            public DynStatement visit(DynStatementBlock x) throws Err {
                // Blocks are removed here: the result is the bare body.
                return x.getBody().accept(this);
            }

            @Override
            public DynStatement visit(DynStatementChoice x) throws Err {
                ArrayList<DynStatement> newStatements = new ArrayList<DynStatement>();

                for (DynStatement s: x.getStatements()){
                    newStatements.add(s.accept(this));
                }
                return new DynStatementChoice(x.pos,x.closingBracket,newStatements,x.weight,x.errors);
            }

            @Override
            public DynStatement visit(DynStatementSequential x) throws Err {
                ArrayList<DynStatement> newStatements = new ArrayList<DynStatement>();
                for (DynStatement s: x.getStatements()){
                    newStatements.add(s.accept(this));
                }
                return new DynStatementSequential(x.pos,x.closingBracket, newStatements,x.weight,x.errors);
            }

            @Override
            public DynStatement visit(DynStatementRepeat x) throws Err {
                // Each repeat is replaced by its unrolling for this command's bound.
                return x.unrollme(cmd);
            }

        };
        return getBody().accept(unroller);
    }

    public Func getEqPredForCommand(Command cmd) {
        return programToFunc.get(cmd);
    }

    public void setEqPred(Command cmd, Func newPred) {
        programToFunc.put(cmd, newPred);

    }

    public DynStatementProgramCall makeCall() {
        // Arguments are the parameters themselves, by label and in declaration order; locals are
        // not passed. Weight 0 and an empty error list are fresh for the call.
        ArrayList<ExprVar> args = new ArrayList<ExprVar>();
        for (Decl d : decls) {
            for (ExprHasName v : d.names) {
                args.add(ExprVar.make(v.pos, v.label, null));
            }
        }
        return new DynStatementProgramCall(pos, pos, label,
                args, 0, new JoinableList<Err>());
    }

    /**
     * This will translate all Conditionals ans Loops, to an logical expression
     * in the context of DynAlloy.
     * @throws Err If there is an error that at this time it should be reported to
     * the user.
     */
    public void toCoreStatements() throws Err {
        DynVisitReturnDynStatement v = new DynVisitReturnDynStatement() {

            @Override
            public DynStatement visit(DynStatementBlock x) throws Err {
                // The top-level body is a block, so rewriting its contents in place is enough; the
                // value returned by body.accept is not needed.
                x.setBody(x.getBody().accept(this));
                return x;
            }

            @Override
            public DynStatement visit(DynStatementSequential x) throws Err {
                ArrayList<DynStatement> newListDynStmt = new ArrayList<DynStatement>();
                for (DynStatement stmt : x.getStatements()) {
                    newListDynStmt.add(stmt.accept(this));
                }
                x.setStatements(newListDynStmt);
                return x;
            }

            @Override
            public DynStatement visit(DynStatementChoice x) throws Err {
                ArrayList<DynStatement> newListDynStmt = new ArrayList<DynStatement>();
                for (DynStatement stmt : x.getStatements()) {
                    newListDynStmt.add(stmt.accept(this));
                }
                x.setStatements(newListDynStmt);
                return x;
            }

            @Override
            public DynStatement visit(DynStatementConditional x) throws Err {
                // The rewritten form is visited again, so conditionals and loops nested inside it
                // are rewritten as well.
                return x.toCoreStatement().accept(this);
            }

            @Override
            public DynStatement visit(DynStatementWhile x) throws Err {
            	return x.toCoreStatement().accept(this);
            }
        };
        body.accept(v);
    }

    private DirectedGraph<DynProgram, DefaultEdge> getProgramsCallerGraph() {
        // Built once and cached. Calls recorded after the first request are not reflected.
        if (callsGraph == null) {
            DirectedGraph<DynProgram, DefaultEdge> graph =  new DefaultDirectedGraph<DynProgram, DefaultEdge>(DefaultEdge.class);
            LinkedList<DynProgram> forVisit = new LinkedList<DynProgram>();
            forVisit.add(this);
            graph.addVertex(this);
            // Walks the programs reachable from this one. A program is queued only when it is
            // first added, so shared callees and cycles are expanded once.
            while (!forVisit.isEmpty()) {
                DynProgram current = forVisit.pop();
                for(DynProgram p : current.programsCaller) {
                    if (graph.addVertex(p)) {
                        forVisit.push(p);
                    }
                    graph.addEdge(current, p);
                }
            }
            callsGraph = graph;
        }
        return callsGraph;
    }

    /**
     * Returns null when the reachable call graph has a cycle; see getCycleDescription for the
     * message.
     */
    public List<DynProgram> getOrderForTranslation() {
        CycleDetector<DynProgram, DefaultEdge> cycleDetector = new CycleDetector<DynProgram, DefaultEdge>(getProgramsCallerGraph());

        if (!cycleDetector.detectCycles()) {
            LinkedList<DynProgram> order = new LinkedList<DynProgram>();
            TopologicalOrderIterator<DynProgram, DefaultEdge> topologialOrderIterator = new TopologicalOrderIterator<DynProgram, DefaultEdge>(getProgramsCallerGraph());
            while (topologialOrderIterator.hasNext()) {
                DynProgram prog = topologialOrderIterator.next();
                // Pushing to the front reverses the topological order. Callees come before their
                // callers, and this program is last.
                order.push(prog);
            }
            return order;
        }

        return null;
    }

    public String getCycleDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append("Loops or Recursion in program calls is forbidden\n\n");
        // A direct self-call is reported on its own. Otherwise the report names the cycle member
        // closest to this program.
        if (!haveRecursionCall()) {
            CycleDetector<DynProgram, DefaultEdge> cycleDetector =
                    new CycleDetector<DynProgram, DefaultEdge>(getProgramsCallerGraph());

            Set<DynProgram> nodesCycle = cycleDetector.findCycles();
            FloydWarshallShortestPaths<DynProgram, DefaultEdge> warshallAlg =
                    new FloydWarshallShortestPaths<DynProgram, DefaultEdge>(getProgramsCallerGraph());
            double min = Double.MAX_VALUE;
            DynProgram minProg = null;
            for (DynProgram pInCycle : nodesCycle) {
                // Distance is 0 when this program is itself in a cycle, and 1 for a direct callee.
                if (min > warshallAlg.shortestDistance(this, pInCycle)) {
                    min = warshallAlg.shortestDistance(this, pInCycle);
                    minProg = pInCycle;
                }
            }
            GraphPath<DynProgram, DefaultEdge> p = warshallAlg.getShortestPath(this,minProg);
            // A recursive callee reached by a direct call gets the shorter message; longer paths
            // print the chain of calls.
            if (minProg.haveRecursionCall()) {
                sb.append(min==1 ? "Your program " + label + " calls " + minProg.label + " and it call recursively" :
                    "Your program " + label + " produce the following calls:  " + p.toString() +
                    " and in the last call, program " + minProg.label + " call recursively");
            }
            else {
                sb.append("Your program " + label + " have a cycle in invocation");
                GraphPath<DynProgram, DefaultEdge> cycle = getCyclePath(minProg, nodesCycle, warshallAlg);
                if (this==minProg) {
                    sb.append(":\n" + cycle.toString());
                } else {
                    sb.append(p.getWeight()==1 ? ". It calls " + minProg.label + " and here there is the following cycle:\n" + cycle.toString() :
                        "produce the following calls:  " + p.toString() +
                    " and in the last call, there is the following cycle:\n" + cycle.toString());
                }
            }
        } else {
            sb.append("Recursive invocation: Program " + label + " calls itself and it isn't possible");
        }
        sb.append(".");
        return sb.toString();
    }

    private GraphPath<DynProgram, DefaultEdge> getCyclePath(DynProgram progInCycle,
            Set<DynProgram> nodesCycle, FloydWarshallShortestPaths<DynProgram, DefaultEdge> warshallAlg) {
        GraphPath<DynProgram, DefaultEdge> cycle = null;
        for( DynProgram pp : nodesCycle) {
            // Finds a caller of progInCycle inside the cycle. The shortest path back to it, plus
            // the closing edge, forms the cycle, so its weight is path weight + 1.
            if (callsGraph.containsEdge(pp, progInCycle)) {
                cycle = warshallAlg.getShortestPath(progInCycle, pp);
                List<DefaultEdge> edges = cycle.getEdgeList();
                edges.add(callsGraph.getEdge(pp, progInCycle));
                cycle = new GraphPathImpl<DynProgram, DefaultEdge>(callsGraph, progInCycle, progInCycle, edges, cycle.getWeight() + 1.0);
                break;
            }
        }
        return cycle;
    }

    private boolean haveRecursionCall() {
        // True only for a direct call to itself; longer cycles are not detected here.
        return programsCaller.contains(this);
    }

    private String reportPrimedVarError(List<ExprVar> primedVars) {
        StringBuilder sb = new StringBuilder();
        sb.append("Error in Program: " + label + " at body declaration.\n");
        sb.append("In it can't made a reference to a primed variables.\n");
        sb.append("Use primed variables in the folowing " + (primedVars.size()>1? "cases:" : "case:") + "\n");
        for (ExprVar v: primedVars) {
            // Positions are printed as y for line and x for column.
            sb.append("\t line " + v.pos.y + ", column  " + v.pos.x + ": " + v.label + "\n");
        }
    	return sb.toString();
    }

}
