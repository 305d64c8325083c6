/*
 * Connects ActionScript billing calls to BillingService and turns billing responses into status
 * events. init lazily builds the Handler, observer, service and purchase database once.
 * openGooglePurchaseObserver calls init, sets the public key, registers the observer with
 * ResponseHandler and reports ready or not supported. The inner observer maps purchase states and
 * response codes onto GoogleBillingConst events. dispose unregisters the observer and releases the
 * service and database but leaves mHandler set, so init does not rebuild them afterwards.
 */
package com.jalronia.google.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.jalronia.google.BillingService;
import com.jalronia.google.Consts;
import com.jalronia.google.PurchaseDatabase;
import com.jalronia.google.PurchaseObserver;
import com.jalronia.google.ResponseHandler;
import com.jalronia.google.Security;

import java.util.HashMap;
import java.util.Map;

public class GoogleBillingNativeContext extends FREContext
{

	/**
	 * Also serves as the init-done flag. It is created on the thread that first calls init, and it
	 * runs the observer callbacks that PurchaseObserver posts.
	 */
	private Handler mHandler;
	private GooglePurchaseObserver googlePurchaseObserver;

	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	/**
	 * Preference key that is set only after a successful restore; restoreDatabase skips the
	 * automatic restore once it is true.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
	private class GooglePurchaseObserver extends PurchaseObserver {
        public GooglePurchaseObserver(Handler handler) {
            // Passes the outer context's activity, which PurchaseObserver uses to launch the buy
            // page.
            super(getActivity(), handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // When billing is supported, this triggers the first-run restore; otherwise not
            // supported is reported.
            if (supported) {
            	restoreDatabase();
            } else {
            	dispatchStatusEventAsync(GoogleBillingConst.EVENT_SERVICE_NOT_SUPPORTED,"");
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload, String signature,
            String notificationId, long nonce, String packageName, String orderId, String signedData) {

        	// Eleven fields joined with | in parameter order; a null field, such as an absent
        	// payload, appears as the text null.
        	String data = purchaseState +"|"+itemId +"|"+quantity +"|"+purchaseTime +"|"+developerPayload +"|"+signature +"|"+notificationId
        			+"|"+nonce +"|"+packageName +"|"+orderId +"|"+signedData;

            // Any other purchase state sends no event.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                dispatchStatusEventAsync( GoogleBillingConst.EVENT_PURCHASE_SUCCEEDED, data );
            }
            else if( purchaseState == Consts.PurchaseState.REFUNDED )
            {
                dispatchStatusEventAsync( GoogleBillingConst.EVENT_PURCHASE_REFUNDED, data );
            }
        	else if( purchaseState == Consts.PurchaseState.CANCELED )
        	{
    	    	dispatchStatusEventAsync( GoogleBillingConst.EVENT_PURCHASE_CANCELLED, data );
        	}

        }

		/**
		 * Reached through orderSuccessed, which posts it on the handler; the data is forwarded
		 * unchanged.
		 */
		@Override
    		public void orderSucceed(String data) 
    		{
        		Log.i("AneBilling EVENT_ORDER_SUCCEEDED!",data);
	    		dispatchStatusEventAsync(GoogleBillingConst.EVENT_ORDER_SUCCEEDED, data );
    		}
	    	@Override
	    	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
	    	{
	    		// RESULT_OK sends no event from here.
	    		if ( responseCode != Consts.ResponseCode.RESULT_OK )
		    	{
		    		if ( responseCode == Consts.ResponseCode.RESULT_USER_CANCELED )
		    		{
		    			dispatchStatusEventAsync( GoogleBillingConst.EVENT_PURCHASE_USER_CANCELLED, request.mProductId );
		    		}
		    		else
		    		{
			    		// Stays -1 for codes not listed, so the payload reads -1:productId;
			    		// RESULT_DEVELOPER_ERROR for gem gives 2:gem.
			    		int errorReason = -1;
			    		
				    	if( responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE )
				    	{
			    			errorReason = GoogleBillingConst.ERROR_REASON_SERVICE_UNAVAILABLE;
				    	}
				    	else if( responseCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE )
				    	{
				    		errorReason = GoogleBillingConst.ERROR_REASON_BILLING_UNAVAILABLE;
				    	}
				    	else if( responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE )
				    	{
				    		errorReason = GoogleBillingConst.ERROR_REASON_ITEM_UNAVAILABLE;
				    	}
				    	else if( responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR )
				    	{
				    		errorReason = GoogleBillingConst.ERROR_REASON_DEVELOPER_ERROR;
				    	}
				    	else if( responseCode == Consts.ResponseCode.RESULT_ERROR )
				    	{
				    		errorReason = GoogleBillingConst.ERROR_REASON_OTHER_ERROR;
				    	}
			    		dispatchStatusEventAsync( GoogleBillingConst.EVENT_PURCHASE_FAILED, errorReason + ":" + request.mProductId );
		    		}
		    	}
	    	}
	    	@Override
	    	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) 
	    	{
	    		if ( responseCode == Consts.ResponseCode.RESULT_OK ) 
	    		{
	    			dispatchStatusEventAsync( GoogleBillingConst.EVENT_TRANSACTIONS_RESTORED, "");
			        // Recording the flag here stops restoreDatabase from repeating the automatic
			        // restore on later runs; commit writes it synchronously.
			        SharedPreferences prefs = getActivity().getPreferences(
			                Context.MODE_PRIVATE);
			        SharedPreferences.Editor edit = prefs.edit();
			        edit.putBoolean(DB_INITIALIZED, true);
			        edit.commit();
				} 
				else 
				{
					// The failure payload is the response code's string form.
					dispatchStatusEventAsync( GoogleBillingConst.EVENT_TRANSACTION_RESTORE_FAILED, responseCode.toString() );
				}
    	    }
    }
	
	public void init()
	{
        // Guarded by mHandler, so repeated calls keep the first set of objects.
        if (mHandler == null) 
        {
            mHandler = new Handler();
            dispatchStatusEventAsync("trace", "getActivity():" +  getActivity() );
            googlePurchaseObserver = new GooglePurchaseObserver(mHandler);
            mBillingService = new BillingService();
            mBillingService.setContext(this);
            
            mPurchaseDatabase = new PurchaseDatabase(getActivity());
            
            Log.i("AneBilling", "ane初始化完毕......");
        }
	}
	/**
	 * Must run before purchases, because purchaseItem does not call init itself. The key is a
	 * static field, so every context shares it.
	 */
	public void openGooglePurchaseObserver( String publicKey )
	{
		init();
		Security.base64EncodedPublicKey = publicKey;
		ResponseHandler.register(googlePurchaseObserver);
		// A false check reports not supported, and a true check reports ready at once.
		if( !mBillingService.checkBillingSupported() )
		{
			dispatchStatusEventAsync(GoogleBillingConst.EVENT_SERVICE_NOT_SUPPORTED,"");
		}
		else
		{
			dispatchStatusEventAsync(GoogleBillingConst.EVENT_SERVICE_READY,"");
		}
		
	}
    /**
     * 关闭监听
     */
    public void closeGooglePurchaseObserver()
    {
    	if( googlePurchaseObserver != null )
    	{
    		ResponseHandler.unregister(googlePurchaseObserver);
    	}
    }
    
    //直接停用对象
    public void disposeGooglePurchaseObserver()
    {
    	// Only drops the reference and does not unregister it, so closeGooglePurchaseObserver must
    	// run first, as dispose does.
    	googlePurchaseObserver = null;
    }
    
    /**
     * Runs the restore only while DB_INITIALIZED is false, and the flag stays false until a
     * restore returns RESULT_OK.
     */
    private void restoreDatabase() 
    {
    	init();
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) 
        {
            // Since this is the first time the application has run, we need to
            // restore all purchases.
        	if (!mBillingService.restoreTransactions()) 
        	{
				dispatchStatusEventAsync(GoogleBillingConst.EVENT_SERVICE_NOT_SUPPORTED,"");
            }
        } 
    }
    
    /**
     * Unlike restoreDatabase, this restores every time regardless of the flag; a request that
     * cannot be sent is reported as not supported.
     */
    public void restoreManagedTransactions() 
    {
    	init();
        if (!mBillingService.restoreTransactions()) 
        {
			dispatchStatusEventAsync(GoogleBillingConst.EVENT_SERVICE_NOT_SUPPORTED,"");
        }
    }
    
    /**
     * Needs init to have run; otherwise mBillingService is null and the exception surfaces as
     * GoogleBillingFunction's exception event. A refused request for gem with no payload reports
     * 1:gem:null.
     */
    public void purchaseItem( String id, String developerPayload )
    {
		if( !mBillingService.requestPurchase( id, developerPayload ) )
		{
			// The payload is appended, as "null" when absent.
			dispatchStatusEventAsync( GoogleBillingConst.EVENT_PURCHASE_FAILED, GoogleBillingConst.ERROR_REASON_BILLING_UNAVAILABLE + ":" + id +":" + developerPayload);
		}
    }
    
    //确认消息用于通知
    public void confirmNotifications(final String[] notifyIds) 
    {
    	// Before init or after dispose, the service is null and the ids are dropped silently.
    	if ( mBillingService != null ) 
    	{
    		mBillingService.confirmNotifications(notifyIds);
    	}
		
	} 
    
    @Override
    public void dispose()
    {
    	// Unregisters the observer before dropping it, then closes the database and unbinds the
    	// service; mHandler is kept.
    	closeGooglePurchaseObserver();
    	disposeGooglePurchaseObserver();
    	
    	//关闭数据库
    	if ( mPurchaseDatabase != null ) 
    	{
    		mPurchaseDatabase.close();
    	}
        if (mBillingService != null) 
        {
            mBillingService.unbind();
        }
        mPurchaseDatabase = null;
        mBillingService = null;
    }
    
    public void showDialog( String title, String message )
    {
    	// Non-cancellable dialog with one OK button, whose null listener just dismisses it.
    	AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
    	builder.setTitle(title)
    	       .setMessage( message )
    	       .setCancelable(false)
    	       .setPositiveButton(android.R.string.ok, null);
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    @Override
    public Map<String, FREFunction> getFunctions()
    {
    	// A fresh map is built per call, holding the single billing function.
    	Map<String, FREFunction> result = new HashMap<String, FREFunction>();
    	result.put( GoogleBillingConst.GOOGLE_BILLING_FUNCTION, new GoogleBillingFunction() );
    	return result;
    }
    
}
