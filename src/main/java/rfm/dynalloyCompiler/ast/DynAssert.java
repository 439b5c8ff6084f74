package rfm.dynalloyCompiler.ast;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import rfm.dynalloy.ConstList;
import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.Pair;
import rfm.dynalloy.Pos;
import rfm.dynalloyCompiler.translator.ExprSustitutionVisitor;
import rfm.dynalloyCompiler.translator.StateManager;
import rfm.dynalloyCompiler.translator.TranslateDynAlloyToAlloy;
import rfm.dynalloyCompiler.translator.VersionedVar;

/**
 * Correctness assertion: checks that when the precondition holds and the body runs, the
 * postcondition holds afterwards; toAlloy turns this into one Alloy formula for each command.
 */
public final class DynAssert extends Browsable {
	public final Pos pos; // full span of source text
	public final String label; // name of this assertion
	public final ConstList<Decl> decls;
	/**
	 * Holds the last formula built for each command, either by toAlloy or by setEqExpr, which
	 * overwrites it.
	 */
	public HashMap<Command, Expr> dynAssertToAssert;
	private Expr precondition;
	private Expr poscondition;
	private DynStatementBlock body;
	
	/** Returns the number of parameters of this assertion. */
	public int count() {
		// Counts names, not declarations: with "a, b: X" and "c: Y" this gives 3.
		int n = 0;
		for (Decl d : decls)
			n += d.names.size();
		return n;
	}
	
	/** Get the i'th parameter. */
	public ExprVar get(int i) {
		if (i < 0)
			throw new NoSuchElementException();
		// Each declaration's size is subtracted in order, so with "a, b" and "c", get(2) skips the
		// first declaration, i becomes 0, and c is returned.
		for (Decl d : decls) {
			if (i < d.names.size())
				return ((ExprVar) (d.names.get(i)));
			i -= d.names.size();
		}
		throw new NoSuchElementException();
	}
	
	/** Returns a list of the parameters' variables */
	public List<ExprVar> params() {
		List<ExprVar> list = new ArrayList<ExprVar>(count());
		for (Decl d : decls)
			for (ExprHasName name : d.names)
				list.add((ExprVar) name);
		return list;
	}
		
	public void setPrecondition(Expr precondition) throws Err {
		// A missing precondition becomes true; a multiplicity expression is rejected.
		if (precondition == null)
			precondition = ExprConstant.TRUE;
		else if(precondition.mult != 0) 
			throw new ErrorSyntax(precondition.span(), "Multiplicity expression not allowed here.");
		this.precondition = precondition;
	}
	
	public Expr getPrecondition() {
		return precondition;
	}
	
	public void setPoscondition(Expr poscondition) throws Err {
		if (poscondition == null)
			poscondition = ExprConstant.TRUE;
		else if(poscondition.mult!=0)
			throw new ErrorSyntax(poscondition.span(), "Multiplicity expression not allowed here.");
		this.poscondition = poscondition;
	}
	
	public Expr getPoscondition() {
		return poscondition;
	}
	
	public void setBody(DynStatementBlock body) throws Err {
		// A null body is stored as null; getSubnodes and toAlloy read the body without a null
		// check.
		this.body = body;
	}
	
	public DynStatementBlock getBody() {
		return this.body;
	}
	
	/**
	 * Constructs a new correctness assertion.
	 * 
	 * @param pos
	 *            - the position of the assertion in the original file
	 *            (can be null)
	 * @param label
	 *            - the name of this assertion
	 * @param decls
	 *            - the list of parameter declarations
	 * @param body is the body of the program
	 * @throws Err
	 *             if the label is missing, a parameter is repeated, or the
	 *             precondition or body refer primed variables
	 */
	public DynAssert(Pos pos, String label, List<Decl> decls, Expr precondition, Expr poscondition, DynStatementBlock body) throws Err {
		if (pos == null)
			pos = Pos.UNKNOWN;
		this.pos = pos;
		
		// este chequeo falla cuando el programa no tiene label
		if (label == null)
			throw new ErrorSyntax(body.span(), "The program must have a label.");
		this.label = label;
		this.decls = ConstList.make(decls);

		// chequear que no existan dos variables iguales en la lista de parámetros.
		// despues se revisara que la precondicion o el cuerpo no utilicen variables primadas
		int n = count();
		// Parameters are compared by reference, so this rejects only the same ExprVar object
		// appearing twice, not two variables that share a label.
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				if (get(i) == get(j))
					throw new ErrorSyntax(get(j).span(), "The same variable cannot appear more than once in a predicate/function's parameter list.");

		// Ahora revisamos que la precondicion no use variables primadas encuentra todas en la precondicion.	
		SearchVarPrimedExprVisitor searchPrimedVarsAtPre =  new SearchVarPrimedExprVisitor();
		// Primed variables are searched for before anything is stored, so an error leaves no
		// partial state behind.
		List<ExprVar> primedVars = precondition.accept(searchPrimedVarsAtPre);
		
		// si encontro variables primadas lanza un error
		if(!primedVars.isEmpty())
			throw new ErrorSyntax(precondition.pos, reportPrimedVarError(primedVars, true));
		
		// asignamos la precondicion
		this.precondition = precondition;
		
		// asignamos la poscondicion
		this.poscondition = poscondition;
		
		// Ahora revisamos el cuerpo del progama. Buscamos las variables primadas en el mismo.
		SearchVarPrimedDynStatementVisitor searchPrimedVarsAtBody =  new SearchVarPrimedDynStatementVisitor();
		primedVars = body.accept(searchPrimedVarsAtBody);
		if(!primedVars.isEmpty()) 
			throw new ErrorSyntax(body.pos, reportPrimedVarError(primedVars, false));
		
		this.setBody(body);
		dynAssertToAssert = new HashMap<Command, Expr>();
		
	}
	
	/** Returns a description of this assertion. */
	public final String toString() {
		return "AssertCorrectness " + label;
	}
	
	public final Pos pos() {
		return pos;
	}
	
	public final Pos span() {
		return pos;
	}
	
	@Override
	public String getHTML() {
		return "<b>Program</b> " + label;
	}

	@Override
	public List<? extends Browsable> getSubnodes() {
		ArrayList<Browsable> ans = new ArrayList<Browsable>();
		
		for (Decl d : decls)
			for (ExprHasName v : d.names)
				ans.add(make(v.pos, v.pos, "<b>parameter</b> " + v.label + " <i>" + v.type + "</i>", d.expr));
		// Precondition, postcondition and body nodes all use the body's span as their position.
		ans.add(make(body.span(), body.span(), "<b>precondition</b>", getPrecondition()));
		ans.add(make(body.span(), body.span(), "<b>poscondition</b>", getPoscondition()));
		ans.add(make(body.span(), body.span(), "<b>body</b>", getBody()));
		return ans;
	}
	
	public Expr toAlloy(Command cmd) throws Err {
		
		ArrayList<ExprVar> curr_assert_params = new ArrayList<ExprVar>();
		for (Decl d : decls)
			for (ExprHasName v : d.names)
				if(v instanceof ExprVar)
					curr_assert_params.add((ExprVar)v);
		
		//Lista con los parametros iniciales
		List<VersionedVar> init_state_vars = StateManager.genInitialVars(curr_assert_params);
		
		// obtengo el initial state dentro del conjunto de sustituciones
		Set<Pair<ExprVar,ExprVar>> init_state_subs = StateManager.genSubstitution(init_state_vars);
		
		// Aplico el initial state sobre la precondicion
		Expr preExpr = precondition.accept(new ExprSustitutionVisitor(init_state_subs));
		
		// creo en enlace de traduccion
		HashMap<String, Pair<Decl, Set<VersionedVar>>> assert_free_vars = 
				new HashMap<String, Pair<Decl, Set<VersionedVar>>>();
		
		// The map is keyed by label; every version created later for a parameter is collected
		// under that label.
		for (Decl d : decls) // d es una lista de variables con alcance
			for (ExprHasName v : d.names) { // v es la variable
				
				// por cada variable seteo un alcance y un conjunto vacio
				Pair<Decl,Set<VersionedVar>> value = 
						new Pair<Decl, Set<VersionedVar>>(d, new HashSet<VersionedVar>());
				
				//Completo el mapa para cada variable libre
				assert_free_vars.put(v.label, value);
			}
		
		// recupero las variables seteadas del initial state
		for (VersionedVar v : init_state_vars){
			//agrego la variable en el conjunto con el label correspondiente en el mapa assert_free_vars
			// siendo v.getOrigVar().label el label de la variable libre
			//y el conjunto correspondiente es su segundo parametro, el primero es su declaracion
			assert_free_vars.get(v.getOrigVar().label).b.add(v);
		}
		
		//Aplicamos la logica de transformacion al programa asociado al assert
		Pair<Expr,List<VersionedVar>> programResult = TranslateDynAlloyToAlloy.programToAlloy(getBody(), init_state_vars, assert_free_vars, cmd);
		Expr progExpr = programResult.a;
		// The final versions are the state after the body; the postcondition is rewritten against
		// them, while the precondition uses the initial versions.
		List<VersionedVar> final_state_vars = programResult.b;

		
		// Obtengo el ultimo estado de sustituciones, le paso los iniciales versionados y los finales versionados
		Set<Pair<ExprVar,ExprVar>> final_state_subs = StateManager.genLastSubstitution(init_state_vars, final_state_vars);
		
		// Aplico el ultimo estado  de la poscondition
		Expr postExpr = poscondition.accept(new ExprSustitutionVisitor(final_state_subs));
		
		// precondicion && programas
		Expr antecedent = ExprBinary.Op.AND.make(pos, pos, preExpr, progExpr);
		
		// (precondicion && programas) => postcondicion
	    Expr implies = ExprBinary.Op.IMPLIES.make(pos, pos, antecedent, postExpr);
	    
	    //Agregamos los paremtros que quedan libre con sus scopes para mantener las cuantificaciones
	    //A partir de decls y assert_free_vars deja la misma firma (var, alcance) segun la declaracion, pero
	    // declara todas las versiones de cada variable para encapsularlas en la cuantificacion
	    AbstractList<Decl> newDecls = new ArrayList<Decl>();
	    // One Decl is created for each parameter name. It keeps the original bound and flags but
	    // declares every version of that name, so all intermediate states are quantified.
	    for (Decl d : decls)
	    	for (ExprHasName v : d.names) {
	    		// funcion de enlace que por cada var en el assert le asigna su decls y su conjunto de versiones
	    		Pair<Decl, Set<VersionedVar>> mapping = assert_free_vars.get(v.label);
	    		
	    		// Obtengo el conjunto de variables para la variable (sus versiones)
	    		ArrayList<ExprHasName> varList = new ArrayList<ExprHasName>(StateManager.genAlloyVars(mapping.b));
	    		
	    		Decl aux = new Decl(
	    				mapping.a.isPrivate,
	    				mapping.a.disjoint,
	    				mapping.a.disjoint2,
	    				varList,
	    				mapping.a.expr
	    		);
	    		
	    		newDecls.add(
	    				//asociado decls de la asserts con el set de versiones que se genero desde el enlace 
	    				aux);
	    	}
	    
	    ConstList<Decl> constNewDecl = ConstList.make(newDecls);
	    
	    // Si las lista de declaraciones no esta vacia la aplicamos con all y las variables temporales
	     //si es vacia se utiliza directamente implies
	    Expr finalExpr = constNewDecl.isEmpty() ? implies : ExprQt.Op.ALL.make(pos, pos, constNewDecl, implies);
	    
		// Building for the same command again replaces the earlier entry.
		dynAssertToAssert.put(cmd, finalExpr);
		
	    return finalExpr;
    }
	
	public void setEqExpr(Command cmd, Expr newAssert)
	{
		dynAssertToAssert.put(cmd, newAssert);
	}
	
	private String reportPrimedVarError(List<ExprVar> primedVars, boolean isPrecondition) {
		StringBuilder sb = new StringBuilder();
		sb.append("Error in assertCorrectness: "+label+" at "+(isPrecondition?"precondition ":"program ")+"declaration.\n");
		sb.append("It can't refer primed variables.\n");
		sb.append("Use primed variables in the folowing "+(primedVars.size()>1? "cases:" : "case:") +"\n");
		for(ExprVar v : primedVars) 
			sb.append("\t line " + v.pos.y + ", column " + " " + v.pos.x+": " +v.label + "\n");
		return sb.toString();
	}

}
