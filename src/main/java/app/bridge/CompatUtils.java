package app.bridge;

import android.graphics.ColorSpace;

import io.flutter.embedding.android.FlutterView;

import java.util.Locale;

public abstract class CompatUtils {
    public static void enableAutofill(FlutterView view) {
        // Value 1 marks the view as important for autofill.
        view.setImportantForAutofill(1);
    }

    public static Locale.LanguageRange createLanguageRange(String range) {
        // Throws for a null or ill-formed range.
        return new Locale.LanguageRange(range);
    }

    public static void noOp() {
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }
}
