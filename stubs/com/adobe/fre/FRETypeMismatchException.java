/*
 * Stand-in for the Adobe AIR runtime (not available here): thrown when an FREObject is read as a
 * type that it does not hold.
 */
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {

	public FRETypeMismatchException(String message) {
		super(message);
	}
}
