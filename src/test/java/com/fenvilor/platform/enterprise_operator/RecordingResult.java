package com.fenvilor.platform.enterprise_operator;

import app.results.ResultCallback;

/** The Dart side's end of one call: records how the app answered. */
public final class RecordingResult implements ResultCallback {
    /** "notImplemented", "error" or "success"; null while unanswered. */
    public volatile String kind;
    public String code;
    public Object value;

    /** The Dart side calls method on AppUpdater's channel of activity. */
    public static RecordingResult call(MainActivity activity, String method, Object arguments) {
        RecordingResult result = new RecordingResult();
        activity.messenger.invokeMethod(MainActivity.UPDATER_CHANNEL, method, arguments, result);
        return result;
    }

    @Override
    public void notImplemented() {
        kind = "notImplemented";
    }

    @Override
    public void error(String code, String message, Object details) {
        this.code = code;
        kind = "error";
    }

    @Override
    public void success(Object value) {
        this.value = value;
        kind = "success";
    }
}
