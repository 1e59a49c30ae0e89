/*
 * Static one-line wrappers around platform calls: marking a Flutter view as important for
 * autofill, building a locale language range, fetching the sRGB color space, and an empty method.
 */
package app.bridge;

import android.graphics.ColorSpace;
import android.view.View;

import io.flutter.embedding.android.FlutterView;

import java.util.Locale;

public abstract class CompatUtils {
    public static void enableAutofill(FlutterView view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static Locale.LanguageRange createLanguageRange(String range) {
        return new Locale.LanguageRange(range);
    }

    public static void noOp() {
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }
}
