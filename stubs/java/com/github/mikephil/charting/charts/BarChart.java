// Stand-in for MPAndroidChart's charts.BarChart: draws its data's bars and values through its
// renderer, and the x axis labels under them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View implements BarDataProvider {

    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final ChartAnimator animator = new ChartAnimator(animation -> postInvalidate());
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] extraOffsets = new float[4];
    private DataRenderer renderer = new BarChartRenderer(this, animator, viewPortHandler);
    private BarData data;
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        axisPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    @Override
    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    /**
     * Ignored; the real chart fills the grid area with a background colour.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
        setClickable(enabled);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setRenderer(DataRenderer renderer) {
        this.renderer = renderer;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    public BarData getBarData() {
        return data;
    }

    /**
     * Ignored; the real chart adds half a bar width to each end of the x range so the edge bars
     * fit.
     */
    public void setFitBars(boolean enabled) {
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animator.animateXY(durationMillisX, durationMillisY);
    }

    public void animateY(int durationMillis) {
        animator.animateY(durationMillis);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Legend, description, y axes and grid are never drawn here, unlike the real chart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        axisPaint.setTextSize(dp(xAxis.getTextSize()));
        axisPaint.setColor(xAxis.getTextColor());
        boolean labels = xAxis.isEnabled() && xAxis.getValueFormatter() != null;
        float labelHeight = labels ? axisPaint.getTextSize() * 1.5f : 0;
        viewPortHandler.restrainViewPort(dp(extraOffsets[0]) + getPaddingLeft(), dp(extraOffsets[1]) + getPaddingTop(),
                dp(extraOffsets[2]) + getPaddingRight(), dp(extraOffsets[3]) + getPaddingBottom() + labelHeight,
                getWidth(), getHeight());
        renderer.drawData(canvas);
        renderer.drawValues(canvas);
        float bottom = viewPortHandler.getContentRect().bottom;
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(viewPortHandler.getContentRect().left, bottom, viewPortHandler.getContentRect().right, bottom, axisPaint);
        }
        if (labels) {
            float span = data.getXMax() - data.getXMin() + 1;
            float slot = viewPortHandler.getContentRect().width() / span;
            for (float x = data.getXMin(); x <= data.getXMax(); x++) {
                float cx = viewPortHandler.getContentRect().left + (x - data.getXMin() + 0.5f) * slot;
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x, xAxis), cx, bottom + axisPaint.getTextSize() * 1.2f, axisPaint);
            }
        }
    }
}
