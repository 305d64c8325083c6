/*
 * AIR native-extension context that exposes one function, flashAneNativeFunction, and supplies the
 * device queries it calls. The Wi-Fi MAC and IP come from WifiManager's current connection info,
 * and the device id comes from the telephony service. int2ip turns the Wi-Fi IP integer into
 * dotted text, and ip2int parses dotted text the other way. Disposing the context also disposes
 * the FlashAneNativeActivity instance when one is set.
 */
package com.jalronia.flash.ane;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class FlashAneNativeContext extends FREContext 
{
	
	@Override
	public void dispose() 
	{
		if( FlashAneNativeActivity.instance != null )
		{
			FlashAneNativeActivity.instance.dispose();
		}
	}

	/**
	 * A new map is built on each call, and its key is the name the ActionScript side calls.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		Map<String, FREFunction> result  = new HashMap<String, FREFunction>();
		result.put( "flashAneNativeFunction", new FlashAneNativeFunction() );
		return result;
	}

	public String getMacAddress(Activity activity) 
	{
		String result = null;
		
		//获取wifi服务
		WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// A null manager or null connection info leaves result null, and the caller receives that
		// null.
		WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		//获取mac地址信息
		if (null != wifiInfo) {
		     result = wifiInfo.getMacAddress();
		}
		System.out.println("mac:" + result);
		return result;
	}
	
	public String getIpAddress(Activity activity) 
	{
		String result = null;
		
		//获取wifi服务
		WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		
		//获取ip地址信息
		if (null != wifiInfo) 
		{
			// getIpAddress returns an int, and widening it to long sign-extends negative values;
			// the 0xFF masks in int2ip discard the extra bits.
			long int32ip = wifiInfo.getIpAddress();
			result = int2ip(int32ip);
		}
		System.out.println("ip:" + result);
		return result;
	}
	
	public String getImeiAddress(Activity activity)
	{
		TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * Needs at least four dot-separated decimal fields, or it throws an index or
	 * NumberFormatException; the first field goes in the top byte.
	 */
	public static long ip2int(String ip) 
	{
		String[] items = ip.split("\\.");
		return Long.valueOf(items[0]) << 24
				| Long.valueOf(items[1]) << 16
				| Long.valueOf(items[2]) << 8 
				| Long.valueOf(items[3]);
	}
	
	public static String int2ip(long ipInt) 
	{
		StringBuilder sb = new StringBuilder();
		// The lowest byte is written first, so 0x04030201 prints its fields as 1, 2, 3, 4 in that
		// order.
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
	
}
