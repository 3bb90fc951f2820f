/*
 * Reads a view's alpha value through a static helper.
 */
package com.belbelix.sdk.vast.widget;

import android.view.View;

/**
 * View helper.
 */
public final class ViewUtils2
{
	public static float getViewAlpha(View view) {
		return view.getAlpha();
	}

}
