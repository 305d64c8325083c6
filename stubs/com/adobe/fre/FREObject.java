/*
 * Stand-in for the Adobe AIR runtime (not available here): an ActionScript value handed to or
 * returned from a native function. Only ints and strings are held, as the extensions use them.
 */
package com.adobe.fre;

public class FREObject {

	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	/**
	 * Only the type is checked in this stub; AIR's getAsInt can also throw
	 * FREInvalidObjectException and FREWrongThreadException.
	 */
	public int getAsInt() throws FRETypeMismatchException {
		if (!(value instanceof Integer)) {
			throw new FRETypeMismatchException("not an int: " + value);
		}
		return (Integer) value;
	}

	public String getAsString() throws FRETypeMismatchException {
		if (value != null && !(value instanceof String)) {
			throw new FRETypeMismatchException("not a String: " + value);
		}
		return (String) value;
	}
}
