/*
 * The AIR extension entry point: it creates the native context and disposes it, and replaces any
 * context it made before.
 */
package com.jalronia.flash.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class FlashAneNativeExtension implements FREExtension 
{

	FlashAneNativeContext flashAneNativeContext;

	/**
	 * Disposes any earlier context first, so at most one context is kept at a time.
	 */
	public FREContext createContext(String contextType)
	{
		this.dispose();
		flashAneNativeContext = new FlashAneNativeContext();
		return flashAneNativeContext;
	}

	public void dispose() 
	{
		if( flashAneNativeContext != null )
		{
			flashAneNativeContext.dispose();
			// Cleared so that a second dispose does nothing.
			flashAneNativeContext = null;
		}
	}

	public void initialize() 
	{
	}

}
