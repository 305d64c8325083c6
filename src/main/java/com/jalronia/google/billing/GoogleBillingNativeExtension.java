/*
 * AIR extension entry that keeps one GoogleBillingNativeContext; createContext disposes any
 * earlier context before building a new one, and dispose releases it.
 */
package com.jalronia.google.billing;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GoogleBillingNativeExtension implements FREExtension 
{

    GoogleBillingNativeContext googleBillingNativeContext;
    
	public FREContext createContext(String contextType)
	{
		this.dispose();
		googleBillingNativeContext = new GoogleBillingNativeContext();
		return googleBillingNativeContext;
	}

	public void dispose() 
	{
		if( googleBillingNativeContext != null )
		{
			googleBillingNativeContext.dispose();
			googleBillingNativeContext = null;
		}
	}

	public void initialize() 
	{
	}
	
}
