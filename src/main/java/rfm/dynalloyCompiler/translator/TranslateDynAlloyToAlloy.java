package rfm.dynalloyCompiler.translator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rfm.dynalloy.A4Reporter;
import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.ErrorType;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Pair;
import rfm.dynalloyCompiler.ast.Command;
import rfm.dynalloyCompiler.ast.Decl;
import rfm.dynalloyCompiler.ast.DynAction;
import rfm.dynalloyCompiler.ast.DynAssert;
import rfm.dynalloyCompiler.ast.DynProgram;
import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementActionCall;
import rfm.dynalloyCompiler.ast.DynStatementAssign;
import rfm.dynalloyCompiler.ast.DynStatementAssume;
import rfm.dynalloyCompiler.ast.DynStatementBlock;
import rfm.dynalloyCompiler.ast.DynStatementChoice;
import rfm.dynalloyCompiler.ast.DynStatementProgramCall;
import rfm.dynalloyCompiler.ast.DynStatementSequential;
import rfm.dynalloyCompiler.ast.DynStatementSkip;
import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprBadJoin;
import rfm.dynalloyCompiler.ast.ExprBinary;
import rfm.dynalloyCompiler.ast.ExprHasName;
import rfm.dynalloyCompiler.ast.ExprList;
import rfm.dynalloyCompiler.ast.ExprVar;
import rfm.dynalloyCompiler.ast.Func;
import rfm.dynalloyCompiler.parser.CompModule;

public class TranslateDynAlloyToAlloy {
	//Indica el separador usado entre los identificadores normales y el índice de las versiones que se crean de estos
	public static String nameSeparator = "$DYN";
	/**
	 * This is static and never reset here, so generated predicate labels keep growing across every
	 * translation in the same JVM.
	 */
	static int dynProgramIndex = 0;
    
		
	/**
	 * Every action is translated even after a failure. Each Err is collected and the loop goes on.
	 */
	private static JoinableList<Err> translateDynActions(CompModule root, A4Reporter rep, JoinableList<Err> errors) {
		Map<String, ArrayList<DynAction>> dynactions = root.getDynActions();
		Set<String> names = dynactions.keySet();
		for (String n : names) {
			ArrayList<DynAction> nDynActions = dynactions.get(n);
			for (DynAction dynAct : nDynActions) {
				try {
					root.linkDynactionToPred(dynAct, dynAct.toPred(), rep, errors);
				} catch (Err e) {
					errors = errors.make(e);
				}
			}
		}
		return errors;
	}
	
	private static JoinableList<Err> translateDynAsserts(CompModule root, A4Reporter rep, JoinableList<Err> errors) {
        
		// cmdIndex counts every command, skipped ones included, so it matches the position
		// setCommand expects.
		int cmdIndex = 0;
		int dynAssertIndex = 0;
		for (Command cmd : root.getAllCommands()) {
			if (!cmd.check) {
				cmdIndex++;
				continue;
			}
			// The formula is cast to ExprHasName, so a check command must name what it checks.
			DynAssert dynAssertInvoked = root.getDynAssert((((ExprHasName)cmd.formula).label));
			if (dynAssertInvoked != null) {
				//Primero se chequea la llamada al programa
				DynStatementProgramCall call = (DynStatementProgramCall)dynAssertInvoked.getBody().getBody();
				errors = call.checkProgramCall(root, errors);
                
				// errors also holds everything passed in, so an earlier error from actions or
				// programs blocks every assert translation.
				if (errors.isEmpty()) {
					DynProgram pInvoked = ((DynStatementProgramCall)dynAssertInvoked.getBody().getBody()).getProgram();
					errors = errors.make(translateDynProgramsInOrder(pInvoked, cmd, cmdIndex, root, rep));
					if (errors.isEmpty()) {
						try {
							Expr eqExpr = dynAssertInvoked.toAlloy(cmd);
							String assertLabel = dynAssertInvoked.label + nameSeparator + dynAssertIndex;
							root.linkDynAssertToAssert(dynAssertInvoked, assertLabel, cmd, eqExpr, rep, errors);
							// This only advances on success. An assert labelled "a" translated
							// third becomes "a$DYN2".
							dynAssertIndex++;
							// The command is rewritten to check the generated assert instead of
							// the dynamic one.
							root.setCommand(cmdIndex, cmd.changeAndRemember(ExprVar.make(dynAssertInvoked.pos, assertLabel)));
						} catch (Err e) {
							errors = errors.make(e);
						}
					}
				}
			}
			cmdIndex++;
		}
		return errors;
	}
	
	private static JoinableList<Err> translateDynPrograms(CompModule root, A4Reporter rep, JoinableList<Err> errors) {
		int cmdIndex = 0;
		for (Command cmd : root.getAllCommands()) {
			if (cmd.check) {
				cmdIndex++;
				continue;
			}
			// Only run commands reach this point. Programs built from dynamic asserts are skipped
			// because translateDynAsserts translates them together with their assert.
			DynProgram dynProgramInvoked = root.getDynProgram((((ExprHasName)cmd.formula).label));
			//Se verifica que el comando sea un command de programa ejecutable
			if (dynProgramInvoked != null && !dynProgramInvoked.fromDynAssert) {
				errors = errors.make(translateDynProgramsInOrder(dynProgramInvoked, cmd, cmdIndex, root, rep));
			}
			cmdIndex++;
		}
		return errors;
	}
	
	private static JoinableList<Err> translateDynProgramsInOrder(DynProgram pInvoked, Command cmd, int cmdIndex, CompModule root, A4Reporter rep) {
		Func eqPred;
        JoinableList<Err> errors = new JoinableList<Err>();
		//Se obtiene el orden (path) para traducir los programas a predicados
		List<DynProgram> order = pInvoked.getOrderForTranslation();
		// A null order means the invoked programs call each other in a cycle. Nothing is
		// translated and a single ErrorType is returned.
		if (order == null) {
			//Si no se puede encontrar un orden de traducción se debe a que hay un ciclo en los programas invocados
			//se envia un error
			errors = errors.make(new ErrorType(pInvoked.pos, pInvoked.getCycleDescription()));
			return errors;
		} else {
			for (DynProgram p : order) {
				try {
					//Intenta realizar la traducción del programa a alloy
					eqPred = p.toAlloy(cmd);
					// For example, a predicate labelled "p" translated while the counter is 3
					// becomes "p$DYN3".
					String predLabel = eqPred.label + nameSeparator + dynProgramIndex;
					errors = errors.make(root.linkDynProgramToPred(p, predLabel, eqPred, cmd, rep, errors));
					dynProgramIndex++;
					// Only the program that the run command names directly gets its command
					// rewritten. Programs it calls just get predicates.
					if (!cmd.check) {
						// se verifica si el comando es una ejecución simple
						if (((ExprHasName)cmd.formula).label.equals(p.label)) {
							// en caso afirmativo se debe reemplazar en el comando del programa por el nombre del predicado que fue generado a partir del mismo
							root.setCommand(cmdIndex, cmd.changeAndRemember(ExprVar.make(p.pos, predLabel)));
						}
					}
				} catch (Err e) {
					// The first failing program ends the loop, so later programs in the order stay
					// untranslated.
					errors = errors.make(e);
					return errors;
				}
			}
			return errors;
		}
	}
	
	public static JoinableList<Err> checkAllProgram(CompModule root, JoinableList<Err> errors) {
		for (DynProgram dynProgram : root.getAllDynProgram()) {
			errors = errors.make(DynProgram.checkProgram(root, dynProgram.getBody()));
		}
		return errors;
	}
	
	public static JoinableList<Err> flattenAllProgram(CompModule root, JoinableList<Err> errors) {
		for (DynProgram dynProgram : root.getAllDynProgram()) {
			try {
				dynProgram.flattenProgram();
			} catch (Err e) {
				errors = errors.make(e);
			}
		}
		return errors;
	}
	
	private static JoinableList<Err> checkAllCommand(CompModule root, JoinableList<Err> errors) {
		for (Command cmd : root.getAllCommands()) {
			try {
				// Only ErrorSyntax is collected. Any other Err thrown here leaves the method.
				cmd.checkLurs(root);
			} catch (ErrorSyntax e) {
				errors = errors.make(e);
			}
		}
		return errors;
	}
	
	//Este método se encarga de realizar la traducción de una sentencia de programa a una expresión alloy
    //La traducción requiere de un estado inicial de variables y a partir de ese estado inicial, el método
    //retornara el nuevo estado que es producido después de la traducción de la sentencia. Además se mantiene
    //un registro de las variables libres que han sido usadas en cada estado, con cada una de sus versiones indexadas
    public static Pair<Expr, List<VersionedVar>>  programToAlloy(DynStatement prog, List<VersionedVar> initialState, HashMap<String, Pair<Decl, Set<VersionedVar>>> assertFreeVars, Command cmd) throws Err {
        // These are separate ifs, so a statement of none of these kinds returns null.
        // assertFreeVars must hold an entry for every state variable label, or the lookups below
        // throw NullPointerException.
        Expr resAlloyExpr;
        Pair<Expr, List<VersionedVar>> res = null;
        if (prog instanceof DynStatementSkip) {
            //el estado inicial es conservado
            res = new Pair<Expr, List<VersionedVar>>(((DynStatementSkip)prog).toAlloy(), initialState);
        }
        
        // A condition reads only the current versions: with x at index 1 it refers to x_1, and the
        // state is returned unchanged.
        if (prog instanceof DynStatementAssume) {
            //Generamos una sustitución de las variables originales por sus versiones del estado actual
            //el assume no modifica el estado
            Set<Pair<ExprVar, ExprVar>> currStateSubs = StateManager.genSubstitution(initialState);
            Expr resAlloyExpr_old = ((DynStatementAssume)prog).getCondition();
            resAlloyExpr =  resAlloyExpr_old.accept(new ExprSustitutionVisitor(currStateSubs));
            res = new Pair<Expr, List<VersionedVar>>(resAlloyExpr, initialState);
        }
        
        if(prog instanceof DynStatementActionCall) {
            //obtengo los parametros del action llamado
            List<ExprVar> params = ((DynStatementActionCall)prog).params();
            List<ExprVar> actCallPrimedVars = new ArrayList<ExprVar>(params.size());
            //obtenemos los parametros primos (variables de estado prima)
            for (ExprVar p : params ) {
              // Only primed parameters mark variables the action changes. Unprimed ones keep their
              // version.
              if (p.IsPrimed()) actCallPrimedVars.add(p);
            }
            
            //generamos un nuevo estado tomando los parametros del action que son primos
            List<VersionedVar> finalState = StateManager.genNextVars(initialState, actCallPrimedVars);
            //generamos un mapping de las variables hacia sus versiones del estado anterior y del nuevo estado para su uso en la traducción
            Set<Pair<ExprVar, ExprVar>> finalStateSubs = StateManager.genSubstitution(initialState, finalState);
            //Actualizamos el registro de variables libres. Para cada variable del nuevo estado
            //las consideramos una variable libre con su versión indexada
            for (VersionedVar currVar : finalState) {
                // Every variable of the new state is recorded, changed or not. Repeats collapse
                // because VersionedVar equality is by label and index.
                assertFreeVars.get(currVar.getOrigVar().label).b.add(currVar);
            }
            //Generamos la expresión de alloy correspondiente al action call
            Expr resAlloyExpr_old = ((DynStatementActionCall)prog).toAlloy();
            //Según el mapping generado se reemplaza cada una de las variables de estado en la expresión en alloy por sus versiones indexadas
            resAlloyExpr = replaceVars(resAlloyExpr_old,finalStateSubs);
            res = new Pair<Expr, List<VersionedVar>>(resAlloyExpr,finalState);
        }
        
        if (prog instanceof DynStatementAssign) {
            //generamos un mapa para convertir las variables de estado de la expresión
            Set<Pair<ExprVar, ExprVar>> rightSubs = StateManager.genSubstitution(initialState);
            Expr rightAlloyExpr = replaceVars(((DynStatementAssign)prog).getExpression(),rightSubs);

            List<ExprVar> actCallPrimedVars;
            actCallPrimedVars = new ArrayList<ExprVar>(1);
            //tomamos la variable primada a la que se le asigna un valor
            actCallPrimedVars.add(ExprVar.makePrimed(((DynStatementAssign)prog).getVarName()));
            //generamos el nuevo estado después de la asignación
            List<VersionedVar> finalState = StateManager.genNextVars(initialState, actCallPrimedVars);
            //generamos el mapper para las variables de estado nuevo y anterior
            Set<Pair<ExprVar, ExprVar>> leftSubs = StateManager.genSubstitution(initialState, finalState);
            //Generamos la expresión izquierda que consiste en la variable a la que se le asigna algo,
            //reemplazando sus variables según el mapper generado
            Expr leftAlloyExpr = replaceVars(ExprVar.makePrimed(((DynStatementAssign)prog).getVarName()),leftSubs);
            //creamos una expresión igual que vincula la asignación
            Expr result=ExprBinary.Op.EQUALS.make(prog.pos, prog.closingBracket, leftAlloyExpr, rightAlloyExpr);
            res = new Pair<Expr, List<VersionedVar>>(result,finalState);

            //vamos agregando las variables libres que están en el nuevo estado
            for (VersionedVar currVar : finalState) {
                assertFreeVars.get(currVar.getOrigVar().label).b.add(currVar);
            }
        }
        
        //en el caso de las secuencias se deben ir procesando en orden, por lo que el estado
        //inicial va variando para cada una de las sentencias a procesar
        if (prog instanceof DynStatementSequential) {
            List<DynStatement> stmts = ((DynStatementSequential)prog).getStatements();
            // Each statement starts from the state the previous one produced. Statements that
            // translate to null are left out of the conjunction.
            List<VersionedVar> currState = initialState;
            List<Expr> alloyexprs = new ArrayList<Expr>(stmts.size());
            for (DynStatement s : stmts) {
                res = programToAlloy(s, currState, assertFreeVars, cmd);
                currState = res.b;
                if (res.a != null) {
                    alloyexprs.add(res.a);
                }
            }
            resAlloyExpr = ExprList.make(prog.pos, prog.closingBracket, ExprList.Op.AND, alloyexprs);
            res = new Pair<Expr, List<VersionedVar>>(resAlloyExpr, currState);
        }
        
        if (prog instanceof DynStatementChoice) {
            List<DynStatement> stmts = ((DynStatementChoice)prog).getStatements();
            List<Expr> alloyExprs = new ArrayList<Expr>(stmts.size());
            List<List<VersionedVar>> finalStates = new ArrayList<List<VersionedVar>>(stmts.size());
            for (DynStatement s : stmts) {
                // Every branch starts from the same initial state.
                res = programToAlloy(s, initialState, assertFreeVars, cmd);
                alloyExprs.add(res.a);
                finalStates.add(res.b);
            }
            //En el caso de esta estructura se toma en estado final la maxima versión indexada de cada variable
            //que se obtiene a partir de los estados finales de cada elementos del choice
            List<VersionedVar> finalState = StateManager.computeMaxState(finalStates);
            //Luego de haber obtenido la expresión de alloy para cada uno de los estados y el estado final después de que haya tenido la expresión
            List<Expr> currStmtNewExpr;
            // A branch that ends below the maximum version gets an equality to it, so all branches
            // finish on the same names. If one branch leaves x at x_1 and another at x_2, the
            // first gets x_1 = x_2 added.
            for (int i = 0; i < alloyExprs.size(); i++) {
                //obtenemos el estado final de esta sentencia del choice
                List<VersionedVar> currStmtFinalState = finalStates.get(i);
                //creamos una lista para obtener todas las igualdades necesarias
                currStmtNewExpr = new ArrayList<Expr>(alloyExprs.size());
                //agregamos la expresión de esta sentencia
                currStmtNewExpr.add(alloyExprs.get(i));
                for (int j = 0; j < finalState.size(); j++) {
                    //obtenemos la versión de una variable en una sentencia del choice
                    VersionedVar currVersionedVar = currStmtFinalState.get(j);
                    //obtenemos la versión de la misma variable pero del estado final tomado para el choice
                    VersionedVar finalVersionedVar = finalState.get(j);
                    //no se necesita agregar una igualdad si ambas variables son las mismas
                    if (!currVersionedVar.equals(finalVersionedVar)) {
                        Expr newEqExpr = ExprBinary.Op.EQUALS.make(prog.pos, prog.closingBracket, currVersionedVar.getVersionedVar(), finalVersionedVar.getVersionedVar());
                        currStmtNewExpr.add(newEqExpr);
                    }
                }
                //si hubieran igualdades que agregar entonces generamos una expresión de AND
                if (currStmtNewExpr.size() > 1) {
                    //se reemplaza la expresión de esta sentencia en la lista
                    alloyExprs.set(i, ExprList.make(prog.pos, prog.closingBracket, ExprList.Op.AND, currStmtNewExpr));
                }
                //en caso de que no halla que agregar igualdades se mantiene
            }
            
            resAlloyExpr = ExprList.make(prog.pos, prog.closingBracket, ExprList.Op.OR, alloyExprs);
            res = new Pair<Expr, List<VersionedVar>>(resAlloyExpr, finalState);
        }
        
        if (prog instanceof DynStatementBlock) {
            // A block is translated as its body, from the same state.
            res = programToAlloy(((DynStatementBlock)prog).getBody(), initialState, assertFreeVars, cmd);
        }
        
        if (prog instanceof DynStatementProgramCall){
            Expr e = ((DynStatementProgramCall)prog).toAlloy(cmd);
				// A result shaped as a join is rewritten part by part, advancing the state for
				// each primed operand. Any other result keeps the state unchanged.
				if (e instanceof ExprBadJoin) {
					return makeSubstitutionsWithPart((ExprBadJoin)e, ((DynStatementProgramCall)prog).args, initialState, assertFreeVars);
				} else {
					res = new Pair<Expr, List<VersionedVar>>(e, initialState);
				}	
        }
        return res;
    }
	
	public static Expr replaceVars(Expr expr, Set<Pair<ExprVar, ExprVar>> toreplace) throws Err {
		return expr.accept(new ExprSustitutionVisitor(toreplace));
	}
	
	private static Pair<Expr, List<VersionedVar>> makeSubstitutionsWithPart(ExprBadJoin expr, List<ExprVar> params, List<VersionedVar> initialState, HashMap<String, Pair<Decl, Set<VersionedVar>>> assertFreeVars) throws Err {
		Expr newRight;
		// Operands must be ExprVar or a nested ExprBadJoin, or the casts throw.
		if (!(expr.right instanceof ExprBadJoin)) {
			List<ExprVar> actCallPrimedVars = new ArrayList<ExprVar>();
			if (((ExprVar)expr.right).IsPrimed()) actCallPrimedVars.add(((ExprVar)expr.right));
			
			List<VersionedVar> finalState = StateManager.genNextVars(initialState, actCallPrimedVars);
			Set<Pair<ExprVar, ExprVar>> finalStateSubs = StateManager.genSubstitution(initialState, finalState);
			for (VersionedVar currVar : finalState) {
				assertFreeVars.get(currVar.getOrigVar().label).b.add(currVar);
			}
			newRight = expr.right.accept(new ExprSustitutionVisitor(finalStateSubs));
		} else {
			// A nested right side is translated first, and its resulting state becomes the
			// starting state for the left operand.
			Pair<Expr, List<VersionedVar>> res = makeSubstitutionsWithPart((ExprBadJoin)expr.right, params, initialState, assertFreeVars);
			newRight = res.a;
			initialState = res.b;
		}
		List<ExprVar> actCallPrimedVars = new ArrayList<ExprVar>();
		// A primed left operand advances its variable one more version.
		if (((ExprVar)expr.left).IsPrimed()) actCallPrimedVars.add(((ExprVar)expr.left));
		
		List<VersionedVar> finalState = StateManager.genNextVars(initialState, actCallPrimedVars);
		Set<Pair<ExprVar, ExprVar>> finalStateSubs = StateManager.genSubstitution(initialState, finalState);
		for (VersionedVar currVar : finalState) {
			assertFreeVars.get(currVar.getOrigVar().label).b.add(currVar);
		}
		Expr newLeft = expr.left.accept(new ExprSustitutionVisitor(finalStateSubs));
		return new Pair<Expr, List<VersionedVar>>(ExprBadJoin.make(expr.pos, expr.closingBracket, newLeft, newRight), finalState);
	}
	     
    public static JoinableList<Err> preProcessing(CompModule root, A4Reporter rep, JoinableList<Err> errors) {
        try {
            // A null reporter is replaced by NOP. The steps run in this order; the first two return
            // errors with their own appended, the others only theirs, which are merged into errors.
            // An Err thrown out of an early step skips all later ones.
            errors = root.makeNamedProgramForAllDynAssertProgram(rep==null?A4Reporter.NOP:rep, errors);
            errors = root.addPrimedVarsToDynActionsDecl(rep==null?A4Reporter.NOP:rep, errors, new ArrayList<>());
            root.SetDynStatementProgramReference();
            // These loops collect errors and keep going over all programs.
            errors = errors.make(translateAllDynProgramToCoreStatement(root, new JoinableList<Err>()));
            errors = errors.make(flattenAllProgram(root, new JoinableList<Err>()));
            errors = errors.make(checkAllProgram(root, new JoinableList<Err>()));
            errors = errors.make(checkAllCommand(root, new JoinableList<Err>()));
        } catch (Err e) {
            errors = errors.make(e);
        }
        return errors;
    }
    
    public static JoinableList<Err> translateAll(CompModule root, A4Reporter rep, JoinableList<Err> errors) {
    	// Actions go first, then run commands, then check commands. Each phase returns errors with
    	// its own appended. Any error from the first two phases stops assert translation, since
    	// translateDynAsserts tests errors.isEmpty().
    	errors = translateDynActions(root, rep, errors);
    	errors = translateDynPrograms(root, rep, errors);
    	errors = translateDynAsserts(root, rep, errors);
        return errors;
    }
    
    public static JoinableList<Err> translateAllDynProgramToCoreStatement(CompModule root, JoinableList<Err> errors) {
		for (DynProgram dynProgram : root.getAllDynProgram()) {
			try {
				dynProgram.toCoreStatements();
			} catch (Err e) {
				errors = errors.make(e);
			}
		}
		return errors;
	}
}
