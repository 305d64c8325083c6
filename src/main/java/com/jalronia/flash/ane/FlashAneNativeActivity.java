/*
 * Opens the URL held in FlashAneNativeFunction.url in a WebView and publishes itself in the static
 * instance field, so dispose can finish it from outside.
 */
package com.jalronia.flash.ane;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows FlashAneNativeFunction.url in a WebView; instance is the one on screen, if any.
 */
public class FlashAneNativeActivity extends Activity 
{

	public static FlashAneNativeActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		instance = this;
		WebView webView = new WebView(this);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(FlashAneNativeFunction.url);
	}

	public void dispose() 
	{
		finish();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// A newer activity may already have replaced instance, so only this activity's own entry
		// is cleared.
		if( instance == this )
		{
			instance = null;
		}
	}

}
