package com.norreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.norreza.receiver.AlarmBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** J1: the process start reads the raw config and sets the daily alarm. */
@RunWith(RobolectricTestRunner.class)
public class NorrezaApplicationTest {

    @Test
    public void startReadsConfigAndSetsDailyAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        // The instance is the Application Robolectric created for this test, set during its start.
        assertSame(app, NorrezaApplication.getInstance());
        // The endpoint comes from the raw config read at process start.
        assertEquals("http://127.0.0.1:8089/", NorrezaApplication.getConfig().getApiEndPoint());

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // A repeating alarm whose interval is exactly one day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmBroadcastReceiver.class.getName(), intent.getComponent().getClassName());
    }
}
