package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for Flutter's activity (Flutter's engine is not served here): it shows its view and
 * hands the engine's messenger to the app's engine set-up. No Dart code runs; the Dart side's part
 * is played on the messenger by the tests and the example.
 */
public class FlutterActivity extends Activity {
    /** The engine's messenger, where the app's channels and the Dart side meet. */
    public final BinaryMessenger messenger = new BinaryMessenger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FlutterView(this));
        configureEngine(messenger);
    }

    /** The app's engine set-up: the place to put its channels on the messenger. */
    public void configureEngine(BinaryMessenger messenger) {
    }
}
