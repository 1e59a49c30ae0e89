package io.flutter.plugin.common;

import app.calls.MethodArgs;
import app.results.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's binary messenger, which joins the app's channels to the Dart
 * side. Messages pass as objects (see MessageCodec). The Dart side's part, played by the tests and
 * the example, listens with setDartHandler and calls the app's method channels with invokeMethod.
 */
public final class BinaryMessenger {
    /** Gets a message sent on a channel and answers it through reply. */
    public interface Handler {
        void onMessage(Object message, Reply reply);
    }

    /** Gets the answer to a message; null when nothing listens on the channel. */
    public interface Reply {
        void reply(Object reply);
    }

    private final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new HashMap<>();
    private final Map<String, Handler> dartHandlers = new HashMap<>();

    /** The app answers the Dart side's method calls on channel with handler. */
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodCallHandlers.put(channel, handler);
    }

    /** The app sends message to the Dart side on channel. */
    public void send(String channel, Object message, Reply reply) {
        Handler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, reply != null ? reply : answer -> { });
        } else if (reply != null) {
            reply.reply(null);
        }
    }

    /** The Dart side listens on channel. */
    public void setDartHandler(String channel, Handler handler) {
        dartHandlers.put(channel, handler);
    }

    /** The Dart side calls method on the app's method channel; with no handler there, not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, ResultCallback result) {
        MethodChannel.MethodCallHandler handler = methodCallHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodArgs(method, arguments), result);
        }
    }
}
