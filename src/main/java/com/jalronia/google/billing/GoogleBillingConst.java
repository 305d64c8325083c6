/*
 * Names the status events that GoogleBillingNativeContext sends to ActionScript, the function name
 * it registers, and the numeric reasons that lead purchaseFailed payloads.
 */
package com.jalronia.google.billing;

public class GoogleBillingConst 
{

	/**
	 * Key under which getFunctions registers GoogleBillingFunction.
	 */
	public final static String GOOGLE_BILLING_FUNCTION  		= "googleBillingFunction";
	
	//Event
	public final static String EVENT_SERVICE_READY 		 		= "serviceReady"; 				//可以使用调用
	public final static String EVENT_SERVICE_NOT_SUPPORTED 		= "serviceNotSupported";			//不支持
	public final static String EVENT_PURCHASE_SUCCEEDED  		= "purchaseSucceeded";			//购买成功
	public final static String EVENT_PURCHASE_FAILED   	 		= "purchaseFailed";				//购买失败
	public final static String EVENT_PURCHASE_CANCELLED  		= "purchaseCancelled";			//购买取消
	public final static String EVENT_ORDER_SUCCEEDED  			= "orderSucceeded";				//订单成功
	public final static String EVENT_PURCHASE_REFUNDED   		= "purchaseRefunded";			//购买退款
	public final static String EVENT_TRANSACTIONS_RESTORED  	= "transactionsRestored";		//恢复成功		
	public final static String EVENT_TRANSACTION_RESTORE_FAILED = "transactionsRestoredFailed";	//恢复失败
	public final static String EVENT_PURCHASE_USER_CANCELLED	= "purchaseUserCancelled";		//用户取消
	
	//ReasonCode
	public final static int ERROR_REASON_SERVICE_UNAVAILABLE	= 0; 
	/**
	 * Reasons are sent as reason:productId, so an unavailable item gem gives 3:gem; -1 is sent
	 * when no listed code matched.
	 */
	public final static int ERROR_REASON_BILLING_UNAVAILABLE	= 1; 
	public final static int ERROR_REASON_DEVELOPER_ERROR		= 2; 
	public final static int ERROR_REASON_ITEM_UNAVAILABLE		= 3; 		
	public final static int ERROR_REASON_OTHER_ERROR			= 4;
		
}
