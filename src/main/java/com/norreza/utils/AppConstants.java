/*
 * Holds app-wide constants: a shared empty String array, the flashcall error text, the AWS region,
 * and two durations in milliseconds.
 */
package com.norreza.utils;

import com.amazonaws.regions.Regions;

import java.util.concurrent.TimeUnit;

public class AppConstants {

    public static final String[] emptyStringArray = new String[0];
    public static final CharSequence flashcallErrorMessage = "The service is not able to reach this number via a flashcall";

    public static final Regions awsRegion = Regions.US_EAST_1;
    /**
     * 20 × 3,600,000 = 72,000,000 ms.
     */
    public static final long twentyHoursInMillis = TimeUnit.HOURS.toMillis(20);
    public static final Long oneSecondMillis = 1000L;

}
