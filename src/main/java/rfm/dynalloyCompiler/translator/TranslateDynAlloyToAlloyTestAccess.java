/*
 * Lets tests call the private static TranslateDynAlloyToAlloy.translateDynActions through
 * reflection. It finds the method by name, makes it accessible, and invokes it with the caller's
 * arguments. If no method has that name, it throws NoSuchMethodException.
 */
package rfm.dynalloyCompiler.translator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import rfm.dynalloy.A4Reporter;
import rfm.dynalloy.Err;
import rfm.dynalloy.JoinableList;
import rfm.dynalloyCompiler.parser.CompModule;

public class TranslateDynAlloyToAlloyTestAccess {	
	@SuppressWarnings("unchecked")
	public static JoinableList<Err> translateDynActions(CompModule root, A4Reporter rep, JoinableList<Err> errors) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		Class<?> translatorClass = TranslateDynAlloyToAlloy.class;
		Method[] methods = translatorClass.getDeclaredMethods();
		Method methodToRun = null;
		for (Method m : methods) {
			// Takes the first declared method whose name equals this string. No parameter types
			// are checked.
			if (m.getName().compareTo("translateDynActions") == 0) {
				methodToRun = m;
				break;
			}
		}
		if (methodToRun != null) {
			// the target method is private
			methodToRun.setAccessible(true);
			Object[] args = new Object[]{root, rep, errors};
			// The null receiver works because the target is static. Anything the target throws
			// comes back wrapped in InvocationTargetException.
			return (JoinableList<Err>) methodToRun.invoke(null, args);
		}
		throw new NoSuchMethodException("method translateDynActions was not found");
	}
}
