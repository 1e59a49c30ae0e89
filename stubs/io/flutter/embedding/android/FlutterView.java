package io.flutter.embedding.android;

import android.content.Context;
import android.view.View;

/** Stand-in for Flutter's view, which the engine draws into: here a plain View. */
public class FlutterView extends View {
    public FlutterView(Context context) {
        super(context);
    }
}
