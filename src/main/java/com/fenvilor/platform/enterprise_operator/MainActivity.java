package com.fenvilor.platform.enterprise_operator;

import app.bridge.AppUpdater;

import f0.d_2;

import q0.BinaryMessenger;
import q0.h_2;

/**
 * Puts AppUpdater on the engine's messenger; otherwise it behaves exactly as d_2.
 */
public final class MainActivity extends d_2 {
    /** The method channel on which the Dart side calls AppUpdater. */
    public static final String UPDATER_CHANNEL = "app_updater";

    @Override
    public void configureEngine(BinaryMessenger messenger) {
        h_2 channel = new h_2(messenger, UPDATER_CHANNEL);
        channel.setMethodCallHandler(new AppUpdater(this, channel));
    }
}
