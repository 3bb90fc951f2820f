// Stand-in for MPAndroidChart's interfaces.dataprovider.BarDataProvider.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public interface BarDataProvider {

    BarData getBarData();

    boolean isDrawValueAboveBarEnabled();

    boolean isDrawBarShadowEnabled();

    YAxis getAxisLeft();
}
