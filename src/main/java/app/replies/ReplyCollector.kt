package app.replies

import app.errors.ErrorReporter

/**
 * Gets the outcome of a message sent to the Dart side: an error goes to ErrorReporter, success
 * needs nothing more. kind names the sender's callback; TaskRunnable gives 3.
 */
class ReplyCollector(val kind: Int) {
    fun success() {
    }

    fun error(code: String, message: String?, details: Any?) {
        ErrorReporter.report(code, message, details)
    }
}
