package com.belbelix.sdk.vast.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A customized {@link android.webkit.WebView} used to show html contents
 * of companion and icon widgets.
 */
public class VastWebView extends WebView
{
	private final VastTouchListener touchListener;

	@SuppressLint("SetJavaScriptEnabled")
	public VastWebView(final Context context)
	{
		// Built on the application context so the web view does not hold on to an activity.
		super(context.getApplicationContext());

		setScrollContainer(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		// A transparent background lets the content beneath show through.
		setBackgroundColor(0);

		// cannot focus on webview
		setFocusableInTouchMode(false);

		// Blocks js alert, confirm and prompt dialogs.
		setWebChromeClient(new AlertBlockingChromeClient());

		getSettings().setJavaScriptEnabled(true);

		// restrict file uri access
		getSettings().setAllowFileAccess(false);
		getSettings().setAllowContentAccess(false);

		// hardware layer from KitKat on, software layer before
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// restrict file uri access
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getSettings().setAllowFileAccessFromFileURLs(false);
			getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		touchListener = new VastTouchListener();

		setOnTouchListener(touchListener);

		// Every navigation inside the web view is refused; clicks go through the touch listener
		// instead.
		setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
			                                        final String clickThroughUrl)
			{
				// ignore url launches
				return true;
			}
		});
	}

	/**
	 * Load html data to webview.
	 *
	 * @param htmlData html data.
	 */
	public void loadHtml(final String htmlData)
	{
		// The string is loaded as the html content itself, not fetched as a URL.
		loadData(htmlData, "text/html", "utf-8");
	}

	/**
	 * Sets touch listener callback.
	 *
	 * @param viewClickListener click listener callback.
	 */
	public void setOnVastClickListener(final OnClickListener viewClickListener)
	{
		touchListener.setClickListener(viewClickListener);
	}

	/**
	 * Reports a tap on the web view as a click, ignoring drags and
	 * multi-finger touches. Touch events are still passed on to the web view.
	 */
	private static class VastTouchListener implements OnTouchListener
	{
		/**
		 * 0 idle, 1 single touch down, 2 dragging, 3 multi-finger or other gesture that must not
		 * count as a click.
		 */
		private int touchState;

		private OnClickListener clickListener;
		private float downY;
		private float downX;

		void setClickListener(final OnClickListener viewClickListener)
		{
			this.clickListener = viewClickListener;
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event)
		{
			final int action = event.getAction();

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();

					// don't allow touchEvents for
					// multi-finger touches
					touchState = touchState == 0 ?
					             1 :
					             3;

					break;
				case MotionEvent.ACTION_MOVE:
					final float xDiff = event.getX() - downX;
					final float yDiff = event.getY() - downY;

					final double distance = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
					// Moves under 5 px from the down point are ignored, so a slightly shaky tap
					// still counts as a click.
					if (distance < 5.0) {
						// small movements are ignored as noise
						return false;
					}
					// a drag that started from a single touch
					if (touchState == 1 ||
					    touchState == 2) {

						touchState = 2;
						return false;
					}
					touchState = 3;
					break;

				case MotionEvent.ACTION_UP:
					// A drag ends without a click.
					if (touchState == 2 || touchState == 3) {
						touchState = 0;
						return false;
					}
					touchState = 0;
					if (clickListener != null) {
						clickListener.onClick(v);
						return false;
					}
					// With no click listener, the view's own click handling is used.
					return v.performClick();

				default:
					// Any other action, such as a second pointer or cancel, blocks a click until
					// the next up.
					touchState = 3;
					break;
			}
			return false;
		}
	}
}
