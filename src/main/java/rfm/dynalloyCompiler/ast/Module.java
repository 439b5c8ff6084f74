/*
 * Declares what a loaded module exposes: its name and path, the modules, sigs, functions, facts,
 * assertions and commands it holds or can reach, and operations to add a global, show the module
 * as a tree in a window, and parse one expression from text.
 */
package rfm.dynalloyCompiler.ast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;

import rfm.dynalloy.ConstList;
import rfm.dynalloy.Err;
import rfm.dynalloy.Listener;
import rfm.dynalloy.Pair;
import rfm.dynalloy.SafeList;

public interface Module {
	
	public String getModelName();
	public String path();
	public SafeList<? extends Module> getAllReachableModules();
	public List<String> getAllReachableModulesFilenames();
	public ConstList<Sig> getAllReachableSigs();
	public SafeList<Sig> getAllSigs();
	public SafeList<Func> getAllFunc();
	public ConstList<Pair<String,Expr>> getAllAssertions();
	public SafeList<Pair<String,Expr>> getAllFacts();
	public Expr getAllReachableFacts();
	public ConstList<Command> getAllCommands();
	public void addGlobal(String name, Expr expr);
	public JFrame showAsTree(Listener parent);
	/**
	 * Parsing can fail with Err as well as the two I/O exceptions, so callers must handle all
	 * three.
	 */
	public Expr parseOneExpressionFromString(String expressionString)
		throws Err, FileNotFoundException, IOException;

}
