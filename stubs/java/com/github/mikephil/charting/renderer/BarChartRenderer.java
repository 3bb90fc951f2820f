// Stand-in for MPAndroidChart's renderer.BarChartRenderer: vertical bars from the axis minimum (or
// 0) up to each entry's value, one x unit apart across the content area, grown by the animator's
// phase, with the value label inside the top of the bar or above it.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {

    protected final BarDataProvider mChart;
    private final RectF barRect = new RectF();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** The bar of an entry, in pixels, at the animator's current phase. */
    protected RectF barBounds(BarData data, BarEntry e) {
        RectF content = mViewPortHandler.getContentRect();
        float slots = data.getXMax() - data.getXMin() + 1;
        float slot = content.width() / slots;
        float min = mChart.getAxisLeft().getAxisMinimum(0);
        float max = Math.max(data.getYMax(), min + 1e-3f);
        float left = content.left + (e.getX() - data.getXMin() + 0.5f) * slot - data.getBarWidth() * slot / 2;
        float height = Math.max(0, e.getY() - min) / (max - min) * content.height() * mAnimator.getPhaseY();
        barRect.set(left, content.bottom - height, left + data.getBarWidth() * slot, content.bottom);
        return barRect;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        // Bar shadows are never drawn here; MPAndroidChart draws them when isDrawBarShadowEnabled
        // is true.
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getValues().size(); i++) {
                mRenderPaint.setColor(set.getColor(i));
                c.drawRect(barBounds(data, set.getValues().get(i)), mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        float density = Resources.getSystem().getDisplayMetrics().density;
        float offset = 4.5f * density;
        for (int d = 0; d < data.getDataSets().size(); d++) {
            BarDataSet set = data.getDataSets().get(d);
            if (!set.isDrawValuesEnabled() || set.getValueFormatter() == null) {
                continue;
            }
            mValuePaint.setTypeface(set.getValueTypeface());
            mValuePaint.setTextSize(density * set.getValueTextSize());
            for (BarEntry e : set.getValues()) {
                RectF bar = barBounds(data, e);
                float y = mChart.isDrawValueAboveBarEnabled() ? bar.top - offset
                        : bar.top + offset + mValuePaint.getTextSize();
                drawValue(c, set.getValueFormatter(), e.getY(), e, d, bar.centerX(), y, set.getValueTextColor());
            }
        }
    }
}
