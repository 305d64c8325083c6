/*
 * Two build environments whose toString returns each constant's own name through a switch; the
 * default branch would also give the debug name.
 */
package com.dordenix.arc.sdk;

public  enum PW_Environment
{
	 PW_EnvironmentDebug, 
	
	 PW_EnvironmentRelease;
	
	 private final static String DEBUG = "PW_EnvironmentDebug";
	 private final static String RELEASE = "PW_EnvironmentRelease";
	
	@Override
	public String toString() {
		String result = "";
		switch(this)
		{
		case PW_EnvironmentDebug:
			result = DEBUG;
			break;
		case PW_EnvironmentRelease:
			result = RELEASE;
			break;
		default:
			result = DEBUG;
			break;
		}
		return result;
	}
}
