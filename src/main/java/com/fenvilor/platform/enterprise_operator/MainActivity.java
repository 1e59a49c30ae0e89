package com.fenvilor.platform.enterprise_operator;

import app.bridge.AppUpdater;

import io.flutter.embedding.android.FlutterActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * Puts AppUpdater on the engine's messenger; otherwise it behaves exactly as FlutterActivity.
 */
public final class MainActivity extends FlutterActivity {
    /** The method channel on which the Dart side calls AppUpdater. */
    public static final String UPDATER_CHANNEL = "app_updater";

    @Override
    public void configureEngine(BinaryMessenger messenger) {
        MethodChannel channel = new MethodChannel(messenger, UPDATER_CHANNEL);
        channel.setMethodCallHandler(new AppUpdater(this, channel));
    }
}
