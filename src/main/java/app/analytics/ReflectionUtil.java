/*
 * Reflection helpers that let the SDK use a vendor library only when its classes are present:
 * loadClass probes for a class, and the invoke methods call methods by name.
 */
package app.analytics;

import java.lang.reflect.Method;

/**
 * Loads classes and calls methods by name, for the optional vendor libraries.
 */
public class ReflectionUtil {

	/**
	 * @return the class, or null when it is absent
	 */
	public static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}

	/**
	 * Calls a public static method. An exception that the method throws comes through as
	 * InvocationTargetException.
	 */
	public static Object invokeStatic(String className, String methodName, Class[] paramTypes, Object... args)
			throws Exception {
		Method method = Class.forName(className).getMethod(methodName, paramTypes);
		return method.invoke(null, args);
	}

	/**
	 * Calls a public method of the target, with parameter types taken from the arguments.
	 */
	public static Object invokeMethod(Object target, String methodName, Object... args) throws Exception {
		Class[] paramTypes = new Class[args == null ? 0 : args.length];
		for (int i = 0; i < paramTypes.length; i++) {
			// getMethod matches exact classes, so each argument must be non-null and its runtime
			// class must equal the declared parameter type; a primitive or supertype parameter
			// does not match.
			paramTypes[i] = args[i].getClass();
		}
		Method method = target.getClass().getMethod(methodName, paramTypes);
		method.setAccessible(true);
		return method.invoke(target, args);
	}
}
