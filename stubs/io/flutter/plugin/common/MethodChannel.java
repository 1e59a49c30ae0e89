package io.flutter.plugin.common;

import app.calls.MethodArgs;
import app.results.ResultCallback;

/** Stand-in for Flutter's method channel: a named channel on the messenger for calls both ways. */
public final class MethodChannel {
    /** Answers one call through its result. */
    public interface MethodCallHandler {
        void onMethodCall(MethodArgs call, ResultCallback result);
    }

    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** The Dart side's calls on this channel go to handler. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Invokes method on the Dart side; its answer, when a callback is given, goes to it as success. */
    public void invokeMethod(String method, Object arguments, ResultCallback callback) {
        messenger.send(name, new MethodArgs(method, arguments), callback == null ? null : callback::success);
    }
}
