package app.webview

import app.replies.ReplyCollector
import io.flutter.plugin.common.BinaryMessenger

/**
 * The reply to a message that TaskRunnable sends: Dart's answer of code, message and details is an
 * error, another list is success, and no answer is a channel error naming the channel of kind
 * (9: onReceivedClientCertRequest, 10: requestLoading). The outcome goes to collector.
 */
class ReplyHandler(val kind: Int, val collector: ReplyCollector) : BinaryMessenger.Reply {
    override fun reply(reply: Any?) {
        if (reply !is List<*>) {
            val method = if (kind == 9) "onReceivedClientCertRequest" else "requestLoading"
            val channel = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.$method"
            collector.error("channel-error", "Unable to establish connection on channel: '$channel'.", "")
        } else if (reply.size > 1) {
            collector.error(reply[0] as String, reply[1] as String?, reply[2])
        } else {
            collector.success()
        }
    }
}
