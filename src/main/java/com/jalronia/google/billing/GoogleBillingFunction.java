/*
 * Single ActionScript-callable billing entry point: the first argument picks an operation on
 * GoogleBillingNativeContext, and later arguments are read as strings. It always returns null,
 * because outcomes arrive as status events from the context. Any exception, such as one from a
 * missing argument, becomes an exception event.
 */
package com.jalronia.google.billing;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GoogleBillingFunction implements FREFunction 
{

	private final static int START_BILLING_SERVICE 			   	= 0;
	private final static int STOP_BILLING_SERVICE 			   	= 1;
	private final static int DISPOSE_BILLING_SERVICE 			= 2;
	private final static int PURCHASE_ITEM 						= 3;
	private final static int RESTORE_MANAGED_TRANSACTIONS 		= 4;
	private final static int SHOW_DIALOG 						= 5;
	private final static int DISPOSE 							= 6;
	private final static int CONFIRM_NOTIFICATIONS 				= 7;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) 
	{
		GoogleBillingNativeContext context = (GoogleBillingNativeContext)freContext;
		try
		{
			for ( int i = 0; i < args.length; i++ )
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
			int functionNum = args[0].getAsInt();
			
			switch ( functionNum )
			{
				// Must come first, because it builds the billing objects the other operations use.
				case 	START_BILLING_SERVICE:
					String publicKey = args[1].getAsString();
					context.openGooglePurchaseObserver( publicKey );
				break;
				
				// Stop, dispose-service and DISPOSE all run the same full dispose.
				case 	STOP_BILLING_SERVICE: 
				case 	DISPOSE_BILLING_SERVICE:
					context.dispose();
				break;
				
				case 	PURCHASE_ITEM:
					String productId = args[1].getAsString();
					String developerPayload = null;
					// The third argument must exist even when it is null; with only two arguments,
					// args[2] throws.
					if( args[2] != null )
					{
						developerPayload = args[2].getAsString();
					}
					context.purchaseItem( productId, developerPayload );
				break;
				
				case RESTORE_MANAGED_TRANSACTIONS:
					context.restoreManagedTransactions();
				break;
				
				case SHOW_DIALOG:
					String title = args[1].getAsString();
					String message = args[2].getAsString();
					context.showDialog( title, message );
				break;
				
				case DISPOSE:
					context.dispose();
				break;
				// Notification ids arrive joined by slashes, so a/b becomes the two ids a and b.
				case CONFIRM_NOTIFICATIONS:
					Log.i("AneBilling notifications:", args[1].getAsString());
					String[] notify = args[1].getAsString().split("/");
					context.confirmNotifications(notify);
					break;
				// Unknown codes are ignored.
				default: break;
			}
		}
		catch( Exception e ) 
		{
			context.dispatchStatusEventAsync("exception", e.toString() );
		}
		
		return null;
	}
}
