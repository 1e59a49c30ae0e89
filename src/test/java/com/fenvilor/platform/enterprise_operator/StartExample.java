package com.fenvilor.platform.enterprise_operator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as the Android host: MainActivity opens, and the Dart side's
 * part calls info on AppUpdater's channel and prints the answer. Run it with
 * mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordingResult result = RecordingResult.call(activity, "info", null);
        System.out.println("info: " + result.kind + " " + result.value);
    }
}
