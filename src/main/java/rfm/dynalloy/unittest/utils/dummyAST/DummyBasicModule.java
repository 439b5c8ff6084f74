/*
 * Describes an expected DynAlloy module for tests and checks a parsed CompModule against it. The
 * constructors index the given dummy nodes by label; predicates, functions and actions that share
 * a name are grouped into lists, and a null list leaves its map null, which makes the matching
 * validator accept that category unchecked. The translate_ methods rewrite this expected model in
 * place and, except the one that builds programs from asserts, recurse into the imported dummy
 * modules, so they must run before validate for their effect to be checked. validate checks name
 * and path first, then imports, signatures, predicates, functions, facts, actions, asserts and
 * programs in that order, stopping at the first failing category and reporting it through the
 * inherited report, incLevel and decLevel.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import rfm.dynalloy.Pair;
import rfm.dynalloy.SafeList;
import rfm.dynalloyCompiler.ast.DynAction;
import rfm.dynalloyCompiler.ast.DynAssert;
import rfm.dynalloyCompiler.ast.DynProgram;
import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprVar;
import rfm.dynalloyCompiler.ast.Func;
import rfm.dynalloyCompiler.ast.Sig;
import rfm.dynalloyCompiler.parser.CompModule;

/**
 * Expected shape of one module; the label inherited from DummyBasicASTNode holds the module name
 * that the parsed module's model name must equal.
 */
public class DummyBasicModule extends DummyBasicASTNode{
	/**
	 * When null, validateThisModule accepts any path; otherwise the parsed module's path must be
	 * exactly equal.
	 */
	protected String path; //optional
	/**
	 * Keyed by each imported dummy module's label, which validateImportedModules compares with the
	 * model names of the reachable parsed modules.
	 */
	protected Map<String,DummyBasicModule> importedModules; //optional
	/**
	 * Keyed by label; a second signature with the same label replaces the first, so duplicates
	 * shrink the expected count.
	 */
	protected Map<String,DummyBasicSig> signatures;

	/**
	 * Name to every expected predicate with that name, in insertion order; overloads are told
	 * apart later by their parameters.
	 */
	protected Map<String,List<DummyBasicPred>> predicates; //optional

	/**
	 * Same grouping as predicates; the expected function count is the sum of all list sizes, not
	 * the number of names.
	 */
	protected Map<String,List<DummyBasicFun>> functions; //optional

	/**
	 * Keyed by fact label; validateFacts looks entries up with the cleaned name of each parsed
	 * fact.
	 */
	protected Map<String,DummyBasicFact> facts; //optional

	/**
	 * Name to overloads, like predicates; validateActions compares the number of names, then
	 * matches each parsed action to an overload by parameters.
	 */
	protected Map<String,List<DummyBasicAction>> actions; //optional

	/**
	 * Keyed by label and replaced wholesale by translate_flatenize and
	 * translate_ConditionalsAndWhilesToStarAndTestOps.
	 */
	protected Map<String,DummyBasicDynAssert> asserts;
	/**
	 * Filled by the constructor or lazily by
	 * translate_CreateProgramForEachAssertWithoutProgramCall, which puts one program per assert
	 * label.
	 */
	protected Map<String,DummyBasicDynProgram> programs;

	/**
	 * Both maps are built by translate_flatenize and then become the current asserts and programs
	 * maps, so they point to the same map objects afterwards.
	 */
	protected Map<String,DummyBasicDynProgram> programs_flatenized;
	protected Map<String,DummyBasicDynAssert> asserts_flatenized;
	/**
	 * Set only by translate_flatenize; lets programs created from asserts afterwards be flatenized
	 * too, so a later call order still gives flat programs.
	 */
	private boolean flatenized=false;

	/**
	 * The constructors form a chain: each one delegates to the one with one parameter fewer and
	 * then fills the map of its own last argument, so every map given is built in a single pass.
	 */
	public DummyBasicModule(String name, String path, List<DummyBasicModule> importedModules, List<DummyBasicSig> signatures, List<DummyBasicPred> predicates, List<? extends DummyBasicFun> functions, List<DummyBasicFact> facts, List<DummyBasicAction> actions, List<DummyBasicDynAssert> asserts, List<DummyBasicDynProgram> programs) {
		this(name, path, importedModules, signatures, predicates, functions, facts, actions, asserts);
		// A null list gives a null map, which tells validatePrograms not to check programs at all;
		// an empty list gives an empty map, which expects zero programs.
		this.programs = programs ==null? null : new HashMap<String,DummyBasicDynProgram>();
		if(programs ==null)
			return;
		for(DummyBasicDynProgram dp: programs){
			this.programs.put(dp.label, dp);
		}
	}

	public DummyBasicModule(String name, String path, List<DummyBasicModule> importedModules, List<DummyBasicSig> signatures, List<DummyBasicPred> predicates, List<? extends DummyBasicFun> functions, List<DummyBasicFact> facts, List<DummyBasicAction> actions, List<DummyBasicDynAssert> asserts) {
		this(name, path, importedModules, signatures, predicates, functions, facts, actions);
		// Same null versus empty distinction as for programs; on duplicate labels the later assert
		// wins.
		this.asserts = asserts ==null? null : new HashMap<String,DummyBasicDynAssert>();
		if(asserts ==null)
			return;
		for(DummyBasicDynAssert da: asserts){
			this.asserts.put(da.label, da);
		}
	}

	/**
	 * Actions are grouped rather than replaced, so two actions labelled "move" both survive in one
	 * list in the order given.
	 */
	public DummyBasicModule(String name, String path, List<DummyBasicModule> importedModules, List<DummyBasicSig> signatures, List<DummyBasicPred> predicates, List<? extends DummyBasicFun> functions, List<DummyBasicFact> facts, List<DummyBasicAction> actions) {
		this(name, path, importedModules, signatures, predicates, functions, facts);
		this.actions = actions ==null? null : new HashMap<String,List<DummyBasicAction>>();
		if(actions ==null)
			return;
		for(DummyBasicAction da: actions){
			String actionName = da.label;
			List<DummyBasicAction> actionsWithSameName;
			// Looks up or creates the list for this name so overloads accumulate instead of
			// overwriting each other.
			if(this.actions.containsKey(actionName)){
				actionsWithSameName = this.actions.get(actionName);
			}
			else{
				actionsWithSameName = new LinkedList<DummyBasicAction>();
				this.actions.put(actionName, actionsWithSameName);
			}
			actionsWithSameName.add(da);
		}
	}

	public DummyBasicModule(String name, String path, List<DummyBasicModule> importedModules, List<DummyBasicSig> signatures, List<DummyBasicPred> predicates, List<? extends DummyBasicFun> functions, List<DummyBasicFact> facts) {
		this(name, path, importedModules, signatures, predicates, functions);
		// Facts are keyed by label with no grouping, so a repeated fact label keeps only the last
		// fact.
		this.facts = facts ==null? null : new HashMap<String,DummyBasicFact>();
		if(facts ==null)
			return;
		for(DummyBasicFact df: facts){
			this.facts.put(df.label, df);
		}
	}

	public DummyBasicModule(String name, String path, List<DummyBasicModule> importedModules, List<DummyBasicSig> signatures, List<DummyBasicPred> predicates, List<? extends DummyBasicFun> functions) {
		this(name, path, importedModules, signatures, predicates);
		// The list may hold subclasses of DummyBasicFun, which validateFunctions needs as
		// DummyFunWithParams when a name has more than one entry.
		this.functions = functions ==null? null : new HashMap<String,List<DummyBasicFun>>();
		if(functions ==null)
			return;
		for(DummyBasicFun df: functions){
			List<DummyBasicFun> functionsWithSameName = null;
			if(this.functions.containsKey(df.label)){
				functionsWithSameName = this.functions.get(df.label);
			}
			else{
				functionsWithSameName = new LinkedList<DummyBasicFun>();
				this.functions.put(df.label, functionsWithSameName);
			}
			functionsWithSameName.add(df);
		}
	}

	public DummyBasicModule(String name, String path, List<DummyBasicModule> importedModules, List<DummyBasicSig> signatures, List<DummyBasicPred> predicates) {
		this(name, path, importedModules, signatures);
		// Grouping by label works like the action grouping above; the same lists are later
		// extended by translate_AddActionsAsPredicates.
		this.predicates = predicates ==null? null : new HashMap<String,List<DummyBasicPred>>();
		if(predicates ==null)
			return;
		for(DummyBasicPred dp: predicates){
			List<DummyBasicPred> predicatesWithSameName = null;
			if(this.predicates.containsKey(dp.label)){
				predicatesWithSameName = this.predicates.get(dp.label);
			}
			else{
				predicatesWithSameName = new LinkedList<DummyBasicPred>();
				this.predicates.put(dp.label, predicatesWithSameName);
			}
			predicatesWithSameName.add(dp);
		}
	}

	/**
	 * Base of the constructor chain: it alone sets label and path, so every other constructor's
	 * maps are filled after these two fields exist.
	 */
	public DummyBasicModule(String name, String path, List<DummyBasicModule> importedModules, List<DummyBasicSig> signatures) {
		this.label = name;
		this.path = path;
		// The imports map is built before the early return below, so a null signature list still
		// keeps the imports.
		this.importedModules = importedModules ==null? null : new HashMap<String,DummyBasicModule>();
		if(importedModules !=null){
			for(DummyBasicModule dm: importedModules){
				this.importedModules.put(dm.label, dm);
			}
		}
		this.signatures = signatures ==null? null : new HashMap<String,DummyBasicSig>();
		if(signatures ==null)
			return;
		for(DummyBasicSig ds: signatures){
			this.signatures.put(ds.label, ds);
		}
	}

	/**
	 * Shortcut constructors: passing null leaves signatures, and with them every later category,
	 * unchecked.
	 */
	public DummyBasicModule(String name, String path, List<DummyBasicModule> importedModules) {
		this(name, path, importedModules, null);
	}

	public DummyBasicModule(String name, String path) {
		this(name, path, null);
	}

	/**
	 * This method adds the actions as predicates
	 */
	public void translate_AddActionsAsPredicates(){
		// Each action becomes a DummyPredWithParams carrying the action's current parameters, so
		// running translate_ExpandActionsParameters first makes these predicates include the
		// primed variables too.
		if(actions!=null){
			if(!actions.isEmpty()){
				// The predicates map is created only when there is at least one action; an empty
				// action map leaves a null predicates map untouched and the loop below does
				// nothing.
				if(predicates==null){
					predicates = new HashMap<String, List<DummyBasicPred>>();
				}
			}
			for(Entry<String, List<DummyBasicAction>> actionEntry : actions.entrySet()){
				for(DummyBasicAction action : actionEntry.getValue()){
					List<DummyBasicVar> actionParams = null;
					// Parameters are copied in the iteration order of the action's params map; an
					// action with null params yields a predicate built with a null list.
					if(action.params!=null){
						actionParams = new LinkedList<DummyBasicVar>();
						for(Entry<String, DummyBasicVar> paramEntry : action.params.entrySet()){
							actionParams.add(paramEntry.getValue());
						}
					}
					DummyPredWithParams dummyPred = new DummyPredWithParams(action.label, actionParams);
					// The new predicate shares this module's reporter so its validation messages
					// go to the same place as the module's.
					dummyPred.setReporter(reporter);
					List<DummyBasicPred> predicatesWithSameName = null;
					// Appends to any existing group, so an action named like an existing predicate
					// makes that name overloaded, and validatePredicates then needs every entry to
					// be a DummyPredWithParams.
					if(predicates.containsKey(dummyPred.label)){
						predicatesWithSameName = predicates.get(dummyPred.label);
					}
					else{
						predicatesWithSameName = new LinkedList<DummyBasicPred>();
						predicates.put(dummyPred.label, predicatesWithSameName);
					}
					predicatesWithSameName.add(dummyPred);					
				}
			}
		}
		// Recursion applies the same rewrite to each imported dummy module, so the whole import
		// tree is translated by one call on the root.
		if(importedModules!=null){
			for(Entry<String, DummyBasicModule> importedModuleEntry: importedModules.entrySet()){
				importedModuleEntry.getValue().translate_AddActionsAsPredicates();
			}			
		}
	}
	
	/**
	 * This method adds the primed variables of the postcondition of each action to its params
	 */
	public void translate_ExpandActionsParameters(){
		if(actions!=null){
			for(Entry<String, List<DummyBasicAction>> actionsEntry : actions.entrySet()){
				for(DummyBasicAction action : actionsEntry.getValue()){
					// Each primed variable is stored under its label; one whose label matches an
					// existing parameter replaces it, and new ones raise the parameter count used
					// when matching actions to parsed ones.
					for(DummyBasicVar primedVar : action.getPosConditionPrimedVars()){
						String primedVarName = primedVar.label;
						action.params.put(primedVarName, primedVar);
					}
				}
			}
		}
		if(importedModules!=null){
			for(Entry<String, DummyBasicModule> importedModuleEntry: importedModules.entrySet()){
				importedModuleEntry.getValue().translate_ExpandActionsParameters();
			}			
		}
	}
	
	/**
	 * This method creates a program for each assert
	 */
	public void translate_CreateProgramForEachAssertWithoutProgramCall(){
		// Each assert gives a program with the same label, parameters, body and reporter, so a
		// program already stored under that label is replaced; imported modules are not visited.
		DummyBasicDynProgram program;
		if(asserts!=null){
			for(Entry<String,DummyBasicDynAssert> asrt : asserts.entrySet()){
				List<DummyBasicVar> parameters = asrt.getValue().getParametersList();
				DummyBasicDynStatementBlock body = asrt.getValue().body;
				String label = asrt.getValue().label;
				program = new DummyBasicDynProgram(label, parameters, body);
				program.setReporter(asrt.getValue().getReporter());
				// When translate_flatenize has already run on this module, flatenize is also
				// called on the new program.
				if(flatenized){
					program.flatenize();
				}
				// The map is created only on demand, so a module built with a null program list
				// starts expecting programs once any assert exists.
				if(programs==null){
					programs=new HashMap<String, DummyBasicDynProgram>();
				}
				programs.put(label,program);
			}				
		}
	}

	/**
	 * Each assert and program is replaced by the value its flatenize returns, new maps take the
	 * place of the old ones, and imported modules are flattened before the flag is set here.
	 */
	public void translate_flatenize(){
		if(asserts!=null){
			asserts_flatenized = new HashMap<String, DummyBasicDynAssert>();
			for(Entry<String,DummyBasicDynAssert> entry : asserts.entrySet()){
				asserts_flatenized.put(entry.getKey(), entry.getValue().flatenize());
			}
			asserts = asserts_flatenized;
		}
		if(programs!=null){
			programs_flatenized = new HashMap<String, DummyBasicDynProgram>();
			for(Entry<String,DummyBasicDynProgram> entry : programs.entrySet()){
				programs_flatenized.put(entry.getKey(), entry.getValue().flatenize());
			}
			programs = programs_flatenized;
		}
		if(importedModules!=null){
			for(Entry<String, DummyBasicModule> entry: importedModules.entrySet()){
				entry.getValue().translate_flatenize();
			}
		}
		flatenized=true;
	}
	
	/**
	 * Rewrites every assert and program of this module and its imports through
	 * translateWhilesAndConditionalsToStarAndTestOp, swapping in new maps keyed as before; unlike
	 * translate_flatenize it sets no flag.
	 */
	public void translate_ConditionalsAndWhilesToStarAndTestOps(){
		if(asserts!=null){
			Map<String, DummyBasicDynAssert> translatedAsserts = new HashMap<String, DummyBasicDynAssert>();
			for(Entry<String, DummyBasicDynAssert> asrt : asserts.entrySet()){
				translatedAsserts.put(asrt.getKey(), asrt.getValue().translateWhilesAndConditionalsToStarAndTestOp());
			}
			asserts = translatedAsserts;
		}
		if(programs!=null){
			Map<String, DummyBasicDynProgram> translatedPrograms = new HashMap<String,DummyBasicDynProgram>();
			for(Entry<String, DummyBasicDynProgram> program : programs.entrySet()){
				translatedPrograms.put(program.getKey(), program.getValue().translateWhilesAndConditionalsToStarAndTestOp());
			}
			programs = translatedPrograms;
		}
		if(importedModules!=null){
			for(Entry<String, DummyBasicModule> module : importedModules.entrySet()){
				module.getValue().translate_ConditionalsAndWhilesToStarAndTestOps();
			}
		}
	}

	/**
	 * Public entry point; imported dummy modules are checked through this same method during
	 * recursion.
	 */
	public boolean validate(CompModule moduleToValidate){
		return validateModule(moduleToValidate);
	}

	protected boolean validateModule(CompModule moduleToValidate) {
		boolean validated = true;
		// The name and path check gates the rest: a module with the wrong name reports only the
		// general failure and nothing else.
		if(validateThisModule(moduleToValidate)){
			List<CompModule> importedModules = getImportedModules(moduleToValidate);

			// The else-if chain stops at the first failing category, so for example a signature
			// mismatch means predicates and everything after are never checked or reported.
			if(!validateImportedModules(importedModules)){
				report("failed "+moduleToValidate.getModelName()+" imported modules validation");
				validated = false;
			}
			else if(!validateSignatures(moduleToValidate.getAllSigs())){
				report("failed "+moduleToValidate.getModelName()+" declared signatures validation");
				validated = false;
			}
			else if(!validatePredicates(filterFunctions(moduleToValidate.getAllFunc(),true))){
				report("failed "+moduleToValidate.getModelName()+" declared predicates validation");
				validated = false;
			}
			else if(!validateFunctions(filterFunctions(moduleToValidate.getAllFunc(),false))){
				report("failed "+moduleToValidate.getModelName()+" declared functions validation");
				validated = false;
			}
			else if(!	validateFacts(moduleToValidate.getAllFacts())){
				report("failed "+moduleToValidate.getModelName()+" declared facts validation");
				validated = false;
			}
			else if(!	validateActions(moduleToValidate.getDynActions())){
				report("failed "+moduleToValidate.getModelName()+" declared actions validation");
				validated = false;
			}
			else if(!	validateAsserts(moduleToValidate.getDynAsserts())){
				report("failed "+moduleToValidate.getModelName()+" declared asserts validation");
				validated = false;
			}
			else if(!	validatePrograms(moduleToValidate.getAllDynProgram())){
				report("failed "+moduleToValidate.getModelName()+" declared programs validation");
				validated = false;
			}
		}
		else{
			report("failed "+moduleToValidate.getModelName()+" validation");
			validated = false;
		}
		return validated;
	}

	/**
	 * Every reachable module whose model name differs from this module's label counts as an
	 * import; a reachable module named exactly like this one is left out.
	 */
	private List<CompModule> getImportedModules(CompModule moduleToValidate) {
		List<CompModule> importedModules = new LinkedList<CompModule>();
		for(CompModule impMod : moduleToValidate.getAllReachableModules()){
			if(impMod.getModelName().compareTo(this.label)!=0){
				importedModules.add(impMod);
			}
		}
		return  importedModules;
	}

	/**
	 * Keeps the entries whose isPred equals the flag, in their original order; true gives
	 * predicates, false gives functions.
	 */
	private List<Func> filterFunctions(SafeList<Func> functions, boolean isPred) {
		List<Func> filteredFunctions = new LinkedList<Func>();
		for(Func f: functions){
			if(f.isPred==isPred){
				filteredFunctions.add(f);
			}
		}
		return filteredFunctions;
	}

	/**
	 * Every validator pairs incLevel with decLevel on each exit path, so the level is back to its
	 * starting value when it returns.
	 */
	protected boolean validateThisModule(
			CompModule moduleToValidate) {
		incLevel();
		String moduleName = moduleToValidate.getModelName();
		String modulePath = moduleToValidate.path();
		boolean nameIsValid = (moduleName.compareTo(this.label)==0);
		// A null expected path accepts any parsed path; the name must always match exactly.
		boolean pathIsValid = (this.path==null) || (modulePath.compareTo(this.path)==0);

		boolean mainModuleIsValid = nameIsValid && pathIsValid;
		if(!mainModuleIsValid){
			// When the name matches, the mismatch must be the path, so only that message is
			// reported.
			if(nameIsValid)
				report("expected file path is " + this.path + " but module path is " + moduleToValidate.path);
			else
				report("expected module name is " + this.label + " but module's name is " + moduleToValidate.getModelName() );
		}
		decLevel();
		return mainModuleIsValid;
	}

	protected boolean validateImportedModules(
			List<CompModule> importedModules) {
		incLevel();
		boolean validated = true;
		// With a null imports map any set of imports passes; an empty map instead requires zero
		// reachable modules besides this one.
		if(this.importedModules!=null){
			if(this.importedModules.size()!=importedModules.size()){
				int expectedImports = this.importedModules.size();
				int moduleImports = importedModules.size();
				report("module "+label+" is expected to have "+expectedImports+" imports, but have "+moduleImports);
				validated = false;
			}
			else{
				for (CompModule impMod : importedModules) {
					DummyBasicModule dimpComp = this.importedModules.get(impMod.getModelName());
					// An unexpected import name fails and stops the loop before the recursive
					// check, since there is nothing to compare it with.
					if(dimpComp==null){
						report("missing module " + impMod.getModelName());
						validated = false;
					}
					if(!validated)
						break;
					incLevel();
					// Validates the expected import against its parsed counterpart through the
					// full validate, so a whole import tree is checked depth first.
					validated = dimpComp.validate(impMod);
					decLevel();
					if(!validated)
						break;
				}
			}
		}
		decLevel();
		return validated;
	}

	protected boolean validateSignatures(
			SafeList<Sig> declaredSignatures) {
		incLevel();
		boolean validated = true;
		if(signatures!=null){
			//1] validate matching signatures

			if(signatures.size()!=declaredSignatures.size()){
				report("expected " +signatures.size()+" declared signatures in module "+label+" but encountered "+declaredSignatures.size());
				validated = false;
			}
			else{
				for(Sig declaredSig: declaredSignatures){
					// The parsed label goes through cleanName before lookup, so the expected map
					// is keyed by cleaned names.
					DummyBasicSig dsig = signatures.get(cleanName(declaredSig.label));
					if(dsig==null){
						report("missing signature " + declaredSig.label);
						validated = false;
						break;
					}
					incLevel();
					boolean sigValidated = dsig.validate(declaredSig);
					decLevel();
					if(!sigValidated){
						report("could not validate signature " + dsig.label); 
						validated = false;
						break;
					}
				}
			}
		}
		decLevel();
		return validated;
	}

	protected boolean validatePredicates(
			List<Func> predicates) {
		incLevel();
		boolean validated = true;
		if(this.predicates!=null){
			// Compares the total of all overloads, for example two expected "move" and one "init"
			// give 3, with the number of parsed predicates.
			int expectedPredicates = expectedPredicates();
			if(expectedPredicates!=predicates.size()){
				//REPORTS THE EXPECTED PREDICATES TO ANALYZE THE SPECIFICATIONS
				report("expected "+expectedPredicatesAsString()+"\n" + "found "+funsAsString(predicates) );
				report("expected " +expectedPredicates+" declared predicates in module "+label+" but encountered "+predicates.size());
				validated = false;
			}
			else{
				for(Func declaredFunc: predicates){
					// A failure in the previous iteration, including the continue paths below,
					// ends the loop here at the start of the next one.
					if(!validated){
						break;
					}
					List<DummyBasicPred> predicatesWithSameName = this.predicates.get(cleanName(declaredFunc.label));
					if(predicatesWithSameName == null || predicatesWithSameName.isEmpty()){
						report("no predicate expected with name " + cleanName(declaredFunc.label));
						validated = false;
						continue;
					}

					// A single expected predicate for the name is validated directly, with no
					// parameter matching, so its own validate must reject wrong parameters.
					if(predicatesWithSameName.size()==1){
						validated = predicatesWithSameName.get(0).validate(declaredFunc);
						if(!validated){
							report("could not validate predicate "+predicatesWithSameName.get(0).label);
						}
						continue;
					}

					boolean found = false;
					//by using the parameters, determine which of the predicates is the one to be validated
					for(DummyBasicPred dummyPred: predicatesWithSameName){
						boolean invalidParams = false;
						// Several expected overloads can only be told apart by their parameters,
						// so an entry without them is an error in the expected specification and
						// aborts the search.
						if(!(dummyPred instanceof DummyPredWithParams)){
							report(	"ERROR (check the xml specification)",
									new IllegalStateException("more than one predicate declared with label "+dummyPred.label+" without declaring the parameters"));
							validated = false;
							found = false;
							break;
						}
						if(dummyPred.label.compareTo(cleanName(declaredFunc.label))==0){
							List<ExprVar> predicateParameters = declaredFunc.params();
							Map<String, DummyBasicVar> dummyPredicateParameters = ((DummyPredWithParams)dummyPred).parameters;
							// An overload matches when the parameter counts agree and every parsed
							// parameter's cleaned name exists and validates; for example parsed
							// move[a,b] skips an overload with one parameter and matches one
							// declaring a and b.
							if(predicateParameters.size() == dummyPredicateParameters.size()){
								for(ExprVar param: predicateParameters){
									String paramName = cleanName(param.label);
									if(!dummyPredicateParameters.containsKey(paramName)){
										invalidParams = true;
										break;
									}
									// The trial check runs between stopRecording and
									// startRecording, and the failure branch calls startRecording
									// before breaking, so the pair stays balanced on every path.
									stopRecording();
									if(!dummyPredicateParameters.get(paramName).validate(param)){
										invalidParams = true;
										startRecording();
										break;
									}
									startRecording();
								}
							}
							else
								invalidParams = true;

							found = !invalidParams;
						}
						// Only the first overload whose parameters match is fully validated, and
						// its result decides this predicate.
						if(found){
							validated = dummyPred.validate(declaredFunc);
							if(!validated){
								report("could not validate predicate "+dummyPred.label);
							}
							break;
						}
					}
					// Also reached after the error above for an overload without parameters, so
					// that case reports two messages.
					if(!found){
						report("no predicate matches the signature of "+cleanName(declaredFunc.label));
						validated = false;
					}
				}
			}
		}
		decLevel();
		return validated;
	}

		/**
		 * Mirrors validatePredicates for non-predicate Funcs, using DummyFunWithParams and its
		 * params map to pick among overloads that share a name.
		 */
		protected boolean validateFunctions(
				List<Func> functions) {
			incLevel();
			boolean validated = true;
			if(this.functions!=null){
				int expectedFunctions = expectedFunctions();
				// The expected count is the total over all name groups, so one name with two
				// overloads counts as two functions.
				if(expectedFunctions!=functions.size()){
					//REPORTS THE EXPECTED FUNCTIONS TO ANALYZE THE SPECIFICATIONS
					report("expected "+expectedFunctionsAsString()+"\n" + "found "+funsAsString(functions) );
					report("expected " +expectedFunctions+" declared functions in module "+label+" but encountered "+functions.size());
					validated = false;
				}
				else{
					for(Func declaredFunc: functions){
						if(!validated){
							break;
						}
						List<DummyBasicFun> functionsWithSameName = this.functions.get(cleanName(declaredFunc.label));
						if(functionsWithSameName == null || functionsWithSameName.isEmpty()){
							report("no function expected with name " + cleanName(declaredFunc.label));
							validated = false;
							continue;
						}
	
						// A sole candidate skips parameter matching and decides the result through
						// its own validate.
						if(functionsWithSameName.size()==1){
							validated = functionsWithSameName.get(0).validate(declaredFunc);
							if(!validated){
								report("could not validate function "+functionsWithSameName.get(0).label);
							}
							continue;
						}
	
						boolean found = false;
						//by using the parameters, determine which of the functions is the one to be validated
						for(DummyBasicFun dummyFun: functionsWithSameName){
							boolean invalidParams = false;
							// With more than one candidate every entry needs declared parameters;
							// otherwise the search stops and the name is reported as unmatched.
							if(!(dummyFun instanceof DummyFunWithParams)){
								report(	"ERROR (check the xml specification)",
										new IllegalStateException("more than one function declared with label "+dummyFun.label+" without declaring the parameters"));
								validated = false;
								found = false;
								break;
							}
							if(dummyFun.label.compareTo(cleanName(declaredFunc.label))==0){
								List<ExprVar> functionParameters = declaredFunc.params();
								Map<String, DummyBasicVar> dummyFunctionParameters = ((DummyFunWithParams)dummyFun).params;
								if(functionParameters.size() == dummyFunctionParameters.size()){
									for(ExprVar param: functionParameters){
										String paramName = cleanName(param.label);
										if(!dummyFunctionParameters.containsKey(paramName)){
											invalidParams = true;
											break;
										}
										// Parameter checks here are trial matches run with
										// recording stopped; startRecording is called on both the
										// failure and the success path.
										stopRecording();
										if(!dummyFunctionParameters.get(paramName).validate(param)){
											invalidParams = true;
											startRecording();
											break;
										}
										startRecording();
									}
								}
								else
									invalidParams = true;
	
								found = !invalidParams;
							}
							// The first matching overload decides the result; later overloads with
							// the same parameters are never tried.
							if(found){
								validated = dummyFun.validate(declaredFunc);
								if(!validated){
									report("could not validate function "+dummyFun.label);
								}
								break;
							}
						}
						if(!found){
							report("no function matches the signature of "+cleanName(declaredFunc.label));
							validated = false;
						}
					}
				}
			}
			decLevel();
			return validated;  
		}

		/**
		 * Builds the listing as groups in braces inside brackets, for example [{f(a), f(a,b)},
		 * {g}], following the HashMap's iteration order.
		 */
		private String expectedFunctionsAsString() {
			String expectedFunctionsAsString = "[";
			for(Iterator<List<DummyBasicFun>> funIt = functions.values().iterator();funIt.hasNext();){
				String funsWithSameNameAsString = "{";
				List<DummyBasicFun> funsWithSameName = funIt.next();
				for(int f = 0;f<funsWithSameName.size();f++){
					funsWithSameNameAsString += funsWithSameName.get(f).toString();
					if((f+1)<funsWithSameName.size()){
						funsWithSameNameAsString += ", ";
					}
				}
				funsWithSameNameAsString += "}";
				// Adds the separator only when another group follows, so no comma trails before
				// the closing bracket.
				if(funIt.hasNext()){
					funsWithSameNameAsString += ", ";
				}
				expectedFunctionsAsString += funsWithSameNameAsString;
			}
			expectedFunctionsAsString += "]";
			return expectedFunctionsAsString;
		}

		/**
		 * Joins each Func's toString with ", " inside brackets; an empty list gives "[]".
		 */
		private String funsAsString(List<Func> functions) {
			String funsAsString = "[";
			for(int f=0;f<functions.size();f++){
				funsAsString += functions.get(f).toString();
				if((f+1)<functions.size()){
					funsAsString += ", ";
				}
			}
			funsAsString += "]";
			return funsAsString;
		}

		/**
		 * Sums the sizes of all name groups; for example groups of sizes 2 and 1 give 3.
		 */
		private int expectedFunctions() {
			int expectedFunctions = 0;
			for(List<DummyBasicFun> funsWithSameName: functions.values()){
				expectedFunctions += funsWithSameName.size(); 
			}
			return expectedFunctions;
		}

	/**
	 * Counts every expected predicate, overloads included, and is called only when the predicates
	 * map is not null.
	 */
	private int expectedPredicates() {
		int expectedPredicates = 0;
		for(List<DummyBasicPred> predsWithSameName: predicates.values()){
			expectedPredicates += predsWithSameName.size(); 
		}
		return expectedPredicates;
	}

	/**
	 * Same format as expectedFunctionsAsString, used in the count mismatch report of
	 * validatePredicates.
	 */
	private String expectedPredicatesAsString() {
		String expectedPredicatesAsString = "[";
		for(Iterator<List<DummyBasicPred>> predIt = predicates.values().iterator();predIt.hasNext();){
			String predsWithSameNameAsString = "{";
			List<DummyBasicPred> predsWithSameName = predIt.next();
			for(int f = 0;f<predsWithSameName.size();f++){
				predsWithSameNameAsString += predsWithSameName.get(f).toString();
				if((f+1)<predsWithSameName.size()){
					predsWithSameNameAsString += ", ";
				}
			}
			predsWithSameNameAsString += "}";
			if(predIt.hasNext()){
				predsWithSameNameAsString += ", ";
			}
			expectedPredicatesAsString += predsWithSameNameAsString;
		}
		expectedPredicatesAsString += "]";
		return expectedPredicatesAsString;
	}

	/**
	 * Facts arrive as name and expression pairs; the name is cleaned before lookup, and the whole
	 * pair goes to the expected fact's validate.
	 */
	protected boolean validateFacts(SafeList<Pair<String,Expr>> facts) {
		incLevel();
		boolean validated = true;
		if(this.facts!=null){
			// The counts must agree first; a missing expected fact then stops the loop at the
			// first parsed fact without a match.
			if(this.facts.size()!=facts.size()){
				report("expected " +this.facts.size()+" declared facts in module "+label+" but encountered "+facts.size());
				validated = false;
			}
			else{
				for(Pair<String,Expr> declaredFact: facts){
					DummyBasicFact dfact = this.facts.get(cleanName(declaredFact.a));
					if(dfact==null){
						report("missing fact " + declaredFact.a);
						validated = false;
						break;
					}
					incLevel();
					boolean factValidated = dfact.validate(declaredFact);
					decLevel();
					if(!factValidated){
						report("could not validate fact " + dfact.label); 
						validated = false;
						break;
					}
				}
			}
		}
		decLevel();
		return validated;
	}

	/**
	 * Counts names, not overloads: the parsed map and the expected map must hold the same number
	 * of distinct action names before any action is matched.
	 */
	protected boolean validateActions(Map<String, ArrayList<DynAction>> actionsToValidate) {
		incLevel();
		boolean validate = true;
		if(actions!=null){
			int expectedActionNames = actions.size();
			int obtainedActionNames = actionsToValidate.size();
			validate = (expectedActionNames==obtainedActionNames);
			if(validate){
				// Each parsed name group is matched against the expected group under the cleaned
				// name, and each parsed action in it must find an expected overload.
				for(Entry<String, ArrayList<DynAction>> actionsWithSameName: actionsToValidate.entrySet()){
					if(!validate){
						break;
					}
					String actionName = cleanName(actionsWithSameName.getKey());
					if(actions.containsKey(actionName)){
						List<DynAction> actionsWithSameNameToValidate = actionsWithSameName.getValue();
						List<DummyBasicAction> dummyActionsWithSameName = actions.get(actionName);
						//find valid combinations
						boolean found = false;
						String actionToValidateToString = "";
						for(DynAction actionToValidate: actionsWithSameNameToValidate){
							if(!validate){
								break;
							}
							found = false;
							// Kept for the report below so the unmatched action can be named if no
							// overload fits.
							actionToValidateToString = cleanName(actionToValidate.toString());
							List<ExprVar> actionToValidateParams = actionToValidate.params();
							for(DummyBasicAction dummyAction: dummyActionsWithSameName){
								Map<String,DummyBasicVar> dummyActionParams = dummyAction.params;
								//if the number of params is not the same, then these actions are not the same
								//if the number of params is the same, go through the list to validate that they all match
								boolean validParam = true;
								boolean missingParam = false; 
								// A candidate whose parameter count differs is rejected outright;
								// otherwise each parsed parameter's cleaned name must be present
								// and must validate.
								if(actionToValidateParams.size()==dummyActionParams.size()){
									for(ExprVar paramToValidate: actionToValidateParams){
										if(!dummyActionParams.containsKey(cleanName(paramToValidate.label))){
											missingParam = true;
											break;
										}
										// The trial parameter check runs with recording stopped,
										// and startRecording follows right after it, so a failed
										// trial leaves no report of its own.
										stopRecording();
										validParam = dummyActionParams.get(cleanName(paramToValidate.label)).validate(paramToValidate);
										startRecording();
										if(!validParam){
											break;
										}
									}									
								}
								else
									validParam = false;

								// A match needs both every name present and every parameter valid;
								// the first matching overload is then fully validated and decides
								// the result.
								found = validParam && !missingParam;
								if(found){
									validate = dummyAction.validate(actionToValidate);
									if(!validate){
										report("could not validate action "+dummyAction.label);
									}
									break;
								}
							}
							if(!found){
								validate = false;
								report("no action matches the signature of "+actionToValidateToString);
								break;
							}
						}
						// After a parsed action with no matching overload, the outer loop stops
						// too instead of moving on to the next name.
						if(!found){
							break;
						}
					}
					else{
						validate = false;
						report("no action expected with name " + actionName);
						break;
					}
				}
			}
			else{
				// The count mismatch already set validate to false above; this branch only reports
				// it.
				report("expected "+expectedActionNames+" action names but got "+ obtainedActionNames +" instead");
			}
		}
		decLevel();
		return validate;
	}

	/**
	 * Compares assert counts, then looks up each parsed assert under its cleaned name and
	 * validates it, stopping at the first missing or failing one.
	 */
	protected boolean validateAsserts(Map<String, DynAssert> assertsToValidate) {
		incLevel();
		boolean validate = true;
		if(asserts!=null){
			int expectedAsserts = asserts.size();
			int obtainedAsserts = assertsToValidate.size();
			// Equal counts plus a successful lookup for every parsed assert means both sides hold
			// the same set of names.
			validate = (expectedAsserts==obtainedAsserts);
			if(validate){
				Iterator<Entry<String, DynAssert>> it = assertsToValidate.entrySet().iterator();
				DummyBasicDynAssert dummyAssert;
				while(it.hasNext()){
					Entry<String, DynAssert> assertToValidate = it.next();
					if(asserts.containsKey(cleanName(assertToValidate.getKey()))){
						dummyAssert = asserts.get(cleanName(assertToValidate.getKey()));
						incLevel();
						validate = dummyAssert.validate(assertToValidate.getValue());
						decLevel();
						if(!validate){
							report("failed to validate assert "+dummyAssert.label);
							break;
						}
					}
					else{
						validate = false;
						report("missing assert " + cleanName(assertToValidate.getKey()));
						break;
					}
				}
			}
			else{
				report("expected "+expectedAsserts+" asserts but got "+obtainedAsserts+" instead");
			}
		}
		decLevel();
		return validate;
	}

	/**
	 * Works like validateAsserts but takes a list of parsed programs and uses each program's label
	 * as the key.
	 */
	protected boolean validatePrograms(List<DynProgram> programsToValidate) {
		incLevel();
		boolean validate = true;
		if(programs!=null){
			int expectedPrograms = programs.size();
			int obtainedPrograms = programsToValidate.size();
			validate = (expectedPrograms==obtainedPrograms);
			if(validate){
				Iterator<DynProgram> it = programsToValidate.iterator();
				DummyBasicDynProgram dummyProgram;
				while(it.hasNext()){
					DynProgram programToValidate = it.next();
					// A parsed program with no expected entry under its cleaned label fails the
					// check and stops the loop.
					if(programs.containsKey(cleanName(programToValidate.label))){
						dummyProgram = programs.get(cleanName(programToValidate.label));
						incLevel();
						validate = dummyProgram.validate(programToValidate);
						decLevel();
						if(!validate){
							report("failed to validate program "+dummyProgram.label);
							break;
						}
					}
					else{
						validate = false;
						report("unexpected program found " + cleanName(programToValidate.label));
						break;
					}
				}
			}
			else{
				report("expected "+expectedPrograms+" programs but got "+obtainedPrograms+" instead");
			}
		}
		decLevel();
		return validate;
	}

}
