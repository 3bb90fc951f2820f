package com.norreza.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 Set the viewpager to either swipable or not
 **/

public class LockableViewPager extends ViewPager {

    /**
     * When false, touch events are neither intercepted nor consumed, so swipes go nowhere but
     * children still get taps. Starts true in both constructors.
     */
    private boolean swipeable;

    public LockableViewPager(Context context) {
        super(context);
        swipeable = true;
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeable = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeable) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.swipeable) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    /**
     * Wraps content height: every child is measured with an unbounded height and the tallest one
     * becomes an EXACTLY spec. With no children or all heights 0 the incoming spec is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // First query the height of all children
        int height = 0;
        View v = null;

        for(int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);

            // Measure the height of the children
            v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int h = v.getMeasuredHeight();

            if(h > height) height = h;
        }

        // If the height from the first level is != 0 then we need to update the heightMeasureSpec parameter
        if(height != 0) {
            // We update the heightMeasureSpec by one that has the height equals to the highest child
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Resolve the final height against the updated spec
        setMeasuredDimension(getMeasuredWidth(), resolveHeight(heightMeasureSpec, v));
    }

    /**
     * In EXACTLY mode, which the max-height spec always gives, this returns specSize. Otherwise it
     * falls back to the last child measured (not the tallest), capped by specSize under AT_MOST;
     * with no children it returns 0.
     */
    private int resolveHeight(int measureSpec, View view) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            /**
             * not exact: use the last child's measured height
             */
            result = (view != null) ? view.getMeasuredHeight() : 0;
            /**
             * if at most, stay within the given specSize
             */
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {// we are exact, so we should stay as given
            result = specSize;
        }
        return result;
    }
}
