/*
 * Four user kinds whose toString returns each constant's own name through a switch. UnknowUser has
 * no case of its own, so the default branch gives its name.
 */
package com.dordenix.arc.sdk;

public  enum PW_UserType
{
	 Guest,

	 PWE_User,
	
	 FACEBOOK_User,
	
	 UnknowUser;
	
	private final static String GUEST 		   = "Guest";
	private final static String PWE_USER 	   = "PWE_User";
	private final static String FACEBOOK_USER  = "FACEBOOK_User";
	private final static String UNKNOW_USER    = "UnknowUser";
	
	
	@Override
	public String toString() {
		String result = "";
		switch(this)
		{
		case Guest:
			result = GUEST;
			break;
		case PWE_User:
			result = PWE_USER;
			break;
		case FACEBOOK_User:
			result = FACEBOOK_USER;
			break;
		default:
			result = UNKNOW_USER;
			break;
			
		}
		return result;
	}
	
}
