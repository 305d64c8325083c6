/*
 * Stand-in for the Adobe AIR runtime (not available here): loads an extension by its initializer
 * class, as the runtime does, and calls the context's functions by name with int and String
 * arguments.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public final class FREHost {

	public final FREExtension extension;
	public final FREContext context;
	private final Map<String, FREFunction> functions;

	public FREHost(String initializer, String contextType, Activity activity) throws ReflectiveOperationException {
		extension = (FREExtension) Class.forName(initializer).getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext(contextType);
		context.setActivity(activity);
		functions = context.getFunctions();
	}

	/** Each argument is an Integer, a String or null. */
	public FREObject call(String function, Object... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Integer) {
				objects[i] = FREObject.newObject((Integer) args[i]);
			} else if (args[i] != null) {
				objects[i] = FREObject.newObject((String) args[i]);
			}
		}
		return functions.get(function).call(context, objects);
	}
}
