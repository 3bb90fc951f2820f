/*
 * Suppresses JavaScript alert, confirm and prompt dialogs. Each of the three overrides passes its
 * JsResult to one shared helper, which cancels the dialog and reports it as handled, so the web
 * view never draws one.
 */
package com.belbelix.sdk.vast.widget;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that blocks the display of js alert, prompt and confirm dialogs.
 */
public class AlertBlockingChromeClient extends WebChromeClient
{

	/**
	 * cancel() must be called so the script waiting on the dialog can resume. Returning true stops
	 * the web view from showing its own dialog.
	 */
	private static boolean cancelJsDialog(final JsResult result)
	{
		result.cancel();
		return true;
	}

	@Override
	public boolean onJsAlert(final WebView view,
	                         final String url,
	                         final String message,
	                         final JsResult result)
	{
		return cancelJsDialog(result);
	}

	@Override
	public boolean onJsConfirm(final WebView view,
	                           final String url,
	                           final String message,
	                           final JsResult result)
	{
		return cancelJsDialog(result);
	}

	@Override
	public boolean onJsPrompt(final WebView view,
	                          final String url,
	                          final String message,
	                          final String defaultValue,
	                          final JsPromptResult result)
	{
		return cancelJsDialog(result);
	}
}
