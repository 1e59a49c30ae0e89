/*
 * Opens a fresh MainActivity for each test and plays the Dart side on its messenger. Each test
 * calls a method on the updater channel and reads the answer from a RecordingResult. The tests
 * check info's map, the settings screen that allowInstall opens, install's answer with and without
 * install permission, and notImplemented for an unknown or missing method.
 */
package com.fenvilor.platform.enterprise_operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calls that the Dart side makes on AppUpdater's channel, as MainActivity joins it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs onCreate, which hands the messenger to configureEngine, so the channel's
        // handler is registered before any call is made.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RecordingResult call(String method) {
        return RecordingResult.call(activity, method, null);
    }

    @Test
    public void infoGivesThePackageItsVersionAbisAndSdk() {
        // invokeMethod calls the handler directly, so an answer given at once is already in the
        // result when call returns.
        RecordingResult result = call("info");
        assertEquals("success", result.kind);
        Map<?, ?> info = (Map<?, ?>) result.value;
        assertEquals("com.fenvilor.platform.enterprise_operator", info.get("packageName"));
        assertEquals("1.0.0", info.get("versionName"));
        // versionCode is compared as a Long and sdk as an Integer, so the value types matter as
        // well as the numbers.
        assertEquals(1L, info.get("versionCode"));
        assertEquals(Arrays.asList(Build.SUPPORTED_ABIS), info.get("abis"));
        assertEquals(35, info.get("sdk"));
        // A size of five means the map has no key beyond the five checked above.
        assertEquals(5, info.size());
    }

    @Test
    public void allowInstallOpensTheUnknownSourcesSettingForThisPackage() {
        RecordingResult result = call("allowInstall");
        // getNextStartedActivity takes the intent Robolectric recorded, or gives null when no
        // activity was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", intent.getAction());
        assertEquals(Uri.parse("package:com.fenvilor.platform.enterprise_operator"), intent.getData());
        assertEquals("success", result.kind);
        assertNull(result.value);
    }

    @Test
    public void installAnswersFalseWhenInstallsAreNotAllowed() {
        // Without permission, install answers success with false rather than an error, and it
        // starts nothing.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        RecordingResult result = call("install");
        assertEquals("success", result.kind);
        assertEquals(Boolean.FALSE, result.value);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installFailsWhenNothingWasDownloaded() {
        // With permission granted but nothing downloaded into the fresh activity's cache, the test
        // expects APP_UPDATE_FAILED.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        RecordingResult result = call("install");
        assertEquals("error", result.kind);
        assertEquals("APP_UPDATE_FAILED", result.code);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownOrMissingMethodIsNotImplemented() {
        assertEquals("notImplemented", call("uninstall").kind);
        assertEquals("notImplemented", call(null).kind);
    }
}
