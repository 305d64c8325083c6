/*
 * Single ActionScript-callable entry point whose first argument, an int, picks an operation on
 * FlashAneNativeContext. Codes 0, 1 and 3 return the MAC, IP and device id wrapped in an
 * FREObject. Code 2 stores the second argument in the static url and starts
 * FlashAneNativeActivity. Exceptions become exception events, and null is returned for those, for
 * unknown codes and for code 2.
 */
package com.jalronia.flash.ane;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FlashAneNativeFunction implements FREFunction 
{
	

	public static String url;
	/**
	 * Overwritten with the calling context on every call, so it refers to the latest caller.
	 */
	public static FREContext freContext;
	
	private static final int GET_MAC_ADDRESS  		= 0;
	private static final int GET_IP_ADDRESS   		= 1;
	private static final int LOAD_URL 		  		= 2; 
	private static final int GET_IMEI_ADDRESS 		= 3;
	
	public FREObject call( FREContext context, FREObject[] args) 
	{
		FlashAneNativeContext nativeContext = (FlashAneNativeContext)context;
		freContext = nativeContext; 
		FREObject result = null;
		context.dispatchStatusEventAsync("trace", "11111111111111111" );
		try
		{
			// Only the first argument is read as an int; any later non-null argument that is not a
			// string throws and skips the operation.
			for (int i = 0; i < args.length; i++) 
			{
				if (i == 0 && args[i] != null) 
				{
					context.dispatchStatusEventAsync("trace", "arg1[" + i + "]:" + args[i].getAsInt());
				} 
				else if (args[i] != null) 
				{
					context.dispatchStatusEventAsync("trace", "arg1[" + i + "]:" + args[i].getAsString());
				}
			}
			// No arguments, or a null first argument, throws here and is caught below.
			int functionNum = args[0].getAsInt();
			switch ( functionNum ) 
			{
				
				case GET_MAC_ADDRESS:
					result = FREObject.newObject( nativeContext.getMacAddress( context.getActivity() ) );
				break;
				
				case GET_IP_ADDRESS:
					result = FREObject.newObject( nativeContext.getIpAddress( context.getActivity() ) );
				break;
				
				case GET_IMEI_ADDRESS:
					result = FREObject.newObject( nativeContext.getImeiAddress( context.getActivity() ) );
				break;
				
				case LOAD_URL://动态加载网址
				{
					context.dispatchStatusEventAsync("trace", "33333333333333333" );
					// A null URL does nothing, and a missing second argument throws into the outer
					// catch.
					if( args[1] != null )
					{
						url = args[1].getAsString();
						context.dispatchStatusEventAsync("trace", "class1:" + nativeContext.getActivity().getClass().toString() );
						context.dispatchStatusEventAsync("trace", "class2:" + FlashAneNativeActivity.class );
						Intent intent = new Intent( nativeContext.getActivity() , FlashAneNativeActivity.class );
						// The inner catch keeps a failed launch on the trace channel and still
						// lets over be sent.
						try
						{
							nativeContext.getActivity().startActivity(intent);
						}
						catch ( Exception ex ) 
						{
							context.dispatchStatusEventAsync("trace", "exception:" + ex.toString() );
						}
						context.dispatchStatusEventAsync("trace", "over" );
					}
				}
				break;
			}
		}
		catch( Exception e ) 
		{
			context.dispatchStatusEventAsync("exception", e.toString() );
		}
		return result;
	}

}
