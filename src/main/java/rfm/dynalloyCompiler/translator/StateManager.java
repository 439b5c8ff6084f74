/*
 * Tracks the version of each state variable while statements are translated. genInitialVars starts
 * every variable at version 0, and genNextVars moves to the next version each variable named by a
 * primed variable. genSubstitution and genLastSubstitution turn a state into pairs that map an
 * original or primed variable to its versioned name. computeMaxState merges the states at the end
 * of choice branches. Every state list is positional, so element i of each list must hold the same
 * variable.
 */
package rfm.dynalloyCompiler.translator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rfm.dynalloy.Pair;
import rfm.dynalloyCompiler.ast.ExprVar;

public class StateManager {
	
	/**
	 * Builds new ExprVar objects that copy each versioned variable's position, label and type,
	 * rather than returning the cached instances.
	 */
	public static List<ExprVar> genAlloyVars(Collection<VersionedVar> vvars) {
		List<ExprVar> res = new ArrayList<ExprVar>(vvars.size());
		for (VersionedVar v : vvars) {
			res.add(ExprVar.make(v.getVersionedVar().pos, v.getVersionedVar().label, v.getVersionedVar().type()));
		}
		return res;
	}
	
	/**
	 * Returns the cached versioned ExprVar objects and skips variables still at version 0.
	 */
	public static List<ExprVar> genAlloyVarsWithoutFirst(Collection<VersionedVar> vvars) {
		List<ExprVar> res = new ArrayList<ExprVar>(vvars.size());
		for (VersionedVar v : vvars) {
            if (!v.firstVersion()) {
                res.add(v.getVersionedVar());
            }
		}
		return res;
	}
	
	public static List<VersionedVar> genInitialVars(List<ExprVar> vars) {
		List<VersionedVar> res = new ArrayList<VersionedVar>(vars.size());
		for (ExprVar v : vars) {
			res.add(new VersionedVar(v));
		}
		return res;
	}
	
	public static List<VersionedVar> genNextVars(List<VersionedVar> vvars, List<ExprVar> pvars) {
		List<VersionedVar> res = new ArrayList<VersionedVar>(vvars.size());
		for (VersionedVar v : vvars) {
			boolean found = false;
			for (ExprVar pv : pvars) {
				// Drops the last character of the primed label and compares the rest with the
				// original label. For example, a primed label that is "x" plus one character
				// matches the variable "x".
				if (pv.label.substring(0, pv.label.length()-1).equals(v.getOrigVar().label)) {
				    found = true;
				    break;
				}
			}
			if (found) {
			    res.add(v.nextVersion());
			} else {
				res.add(v);
			}
		}
		return res;
	}
	
	public static Set<Pair<ExprVar, ExprVar>> genSubstitution(List<VersionedVar> vvars) {
		Set<Pair<ExprVar, ExprVar>> subs = new HashSet<Pair<ExprVar, ExprVar>>();
		for (VersionedVar vv : vvars) {
			subs.add(new Pair<ExprVar, ExprVar>(vv.getOrigVar(), vv.getVersionedVar()));
			// The versioned ExprVar is the instance cached inside VersionedVar, so this sets
			// origVar on the shared object every time a substitution is built.
			vv.getVersionedVar().setOrigVar(vv.getOrigVar());
		}
		return subs;
	}
	
	public static Set<Pair<ExprVar, ExprVar>> genSubstitution(List<VersionedVar> cvars, List<VersionedVar> nvars) {
        Set<Pair<ExprVar, ExprVar>> subs = genSubstitution(cvars);
        for (int i = 0; i < cvars.size(); i++) {
            VersionedVar currvar = cvars.get(i);
            VersionedVar nextvar = nvars.get(i);
            // Only variables whose version went up get a primed mapping. For example, if x goes
            // from index 1 to index 2, x maps to x_1 and the primed x maps to x_2.
            if (currvar.getIndex() < nextvar.getIndex()) {
                subs.add(new Pair<ExprVar, ExprVar>(ExprVar.makePrimed(nextvar.getOrigVar()), nextvar.getVersionedVar()));
            }
        }
        return subs;
    }
	
	public static Set<Pair<ExprVar, ExprVar>> genLastSubstitution(List<VersionedVar> initvars, List<VersionedVar> finalvars) {
        Set<Pair<ExprVar, ExprVar>> subs = genSubstitution(initvars);
        for (int i = 0; i < finalvars.size(); i++) {
            VersionedVar currvar = finalvars.get(i);
            // Unlike the two-state version, this maps the primed form of every final variable,
            // changed or not.
            subs.add(new Pair<ExprVar, ExprVar>(ExprVar.makePrimed(currvar.getOrigVar()), currvar.getVersionedVar()));
        }
        return subs;
    }
	
	public static List<VersionedVar> computeMaxState(List<List<VersionedVar>> states) {
		// Requires at least one state, because an empty list fails here.
		int nVars = states.get(0).size();
		VersionedVar maxVar;
		ArrayList<VersionedVar> res = new ArrayList<VersionedVar>(nVars);
		for (int i = 0; i < nVars; i++) {
			maxVar = null;
			for (List<VersionedVar> currSt : states) {
				VersionedVar currVar = currSt.get(i);
				if (maxVar == null) {
					maxVar = currVar;
				} else {
					// The strict comparison keeps the earliest branch's variable when two indexes
					// tie.
					if (maxVar.getIndex() < currVar.getIndex()) {
					   maxVar = currVar;
					}
				}
			}
			res.add(maxVar);
		}
		return res;
	}
}
