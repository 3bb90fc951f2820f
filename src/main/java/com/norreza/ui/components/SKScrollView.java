/*
 * Scroll view whose scrolling can be switched off at runtime through a flag that both touch
 * callbacks check.
 */
package com.norreza.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SKScrollView extends ScrollView {

  /**
   * Starts true, so the view behaves as a plain ScrollView until it is disabled.
   */
  private boolean enableScrolling = true;

  public SKScrollView(Context context) {
    super(context);
  }

  public SKScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SKScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public boolean getEnableScrolling() {
    return enableScrolling;
  }

  public void setEnableScrolling(boolean enableScrolling) {
    this.enableScrolling = enableScrolling;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When disabled, && short-circuits to false without calling super, so touches go on to child
    // views and never start a scroll.
    return getEnableScrolling() && super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // When disabled the event is reported as unhandled and is not consumed here.
    return getEnableScrolling() && super.onTouchEvent(ev);
  }
}
