/*
 * Checks three CompatUtils helpers under Robolectric: enableAutofill marks a FlutterView important
 * for autofill, createLanguageRange gives a range whose getRange reads the tag in lowercase and
 * throws on an ill-formed or null tag, and getSrgbColorSpace gives a color space that reports
 * itself as sRGB.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import io.flutter.embedding.android.FlutterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatUtilsTest {
    @Test
    public void marksTheViewImportantForAutofill() {
        FlutterView view = new FlutterView(RuntimeEnvironment.getApplication());
        CompatUtils.enableAutofill(view);
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, view.getImportantForAutofill());
    }

    @Test
    public void makesLanguageRangesAndRejectsIllFormedOnes() {
        // "de-CH" comes back as "de-ch", while "de_CH!" is refused because the underscore and the
        // "!" cannot appear in a range.
        assertEquals("de-ch", CompatUtils.createLanguageRange("de-CH").getRange());
        assertThrows(IllegalArgumentException.class, () -> CompatUtils.createLanguageRange("de_CH!"));
        assertThrows(NullPointerException.class, () -> CompatUtils.createLanguageRange(null));
    }

    @Test
    public void givesSrgb() {
        assertTrue(CompatUtils.getSrgbColorSpace().isSrgb());
    }
}
