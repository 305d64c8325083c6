/*
 * Holds a web call's response text, ok and error flags, and error message, all starting empty or
 * false.
 */
package com.dordenix.arc.business;

public class WebHelperResponse  {

	public String ResponseText;
	
	public boolean IsOk;
	
	public boolean IsError;
	
	public String ErrMsg;
	
	public WebHelperResponse()
	{
		ResponseText = "";
		IsOk = false;
		IsError = false;
		ErrMsg = "";
	}
	
}
