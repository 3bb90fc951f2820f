/*
 * Draws each bar's value label for MPAndroidChart's bar chart. It formats the value with the given
 * IValueFormatter and draws the text at the supplied x, y using the renderer's value paint, in the
 * colour passed for that call.
 */
package com.norreza.ui.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarValueRenderer extends BarChartRenderer {
    public BarValueRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    //This overrides method from MPAndroidChartLibrary
    @Override
    public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
        // The value paint is shared across all labels, so its colour is set again on every call
        // before drawing.
        mValuePaint.setColor(color);
        // save and restore bracket the canvas transform, so any change made here does not carry
        // over into later drawing.
        c.save();
        c.rotate(0, x, y);
        c.drawText(formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler), x, y, mValuePaint);
        c.restore();
    }
}
