package app.errors

import android.util.Log

/** Reports an error that no caller waits for: it is logged under TAG. */
object ErrorReporter {
    const val TAG = "ErrorReporter"

    @JvmStatic
    fun report(code: String, message: String?, details: Any?) {
        Log.e(TAG, "$code: $message ($details)")
    }
}
