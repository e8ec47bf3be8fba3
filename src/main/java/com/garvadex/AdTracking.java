/*
 * No-op ad-tracking hooks: isSupport reports false and every event method has an empty body, so
 * callers can invoke them at any time.
 */
package com.garvadex;

public class AdTracking  {
	public static boolean isSupport()
	{
		return false;
	}
	public static void init(String appid) 
	{
	
	}
	public static void onRegister(String uid) {
		
	}
	public static void onLogin(String uid) {
	
	}
	public static void onCreateRole(String roleid) {
	
	}
	public static void onPay(String userId,String orderId,int amount,String currency,String payType) {
	
	}
	public static void onReceiveDeepLink(String referrer)
	{
	
	}

	public static void onCustEvent(String idxstr)
	{
		// A non-numeric string throws NumberFormatException here, before the empty switch is
		// reached.
		int idx = Integer.parseInt(idxstr);
		switch (idx){
			default: break;
		}
	}
}
