package com.norreza.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
    }

    /**
     * With the X slide cancelled and the Y offset applied, pages move vertically. Alpha is 1 at
     * position 0 and drops to 0 at ±1, so a half-swiped page (±0.5) is at alpha 0.5.
     */
    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            // Fade pages out linearly as they move away; pages outside (-1,1] are hidden
            float alpha = 0.0F;
            if (0.0F <= position && position <= 1.0F) {
                alpha = 1.0F - position;
            } else if (-1.0F < position && position < 0.0F) {
                alpha = position + 1.0F;
            }
            view.setAlpha(alpha);

            // Counteract the default slide transition
            view.setTranslationX(view.getWidth() * -position);

            //set Y position to swipe in from top
            float yPosition = position * view.getHeight();
            view.setTranslationY(yPosition);
        }
    }

    /**
     * Changes the event in place and rescales across axes. On a 1000x2000 pager, a touch at (100,
     * 500) becomes (250, 200). A zero width or height gives NaN or infinite coordinates.
     */
    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;

        event.setLocation(swappedX, swappedY);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The event is swapped for the parent's check, then swapped back to its original axes
        // for the children. The return value is from the parent's check.
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(event));
        swapAxes(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapAxes(event));
    }
}
