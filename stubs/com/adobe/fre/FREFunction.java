/*
 * Stand-in for the Adobe AIR runtime (not available here): a function that ActionScript calls by
 * the name under which the context's getFunctions() lists it.
 */
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);
}
