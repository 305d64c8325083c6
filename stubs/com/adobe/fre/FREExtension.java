/*
 * Stand-in for the Adobe AIR runtime (not available here): the interface that the runtime loads as
 * a native extension's initializer.
 */
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
