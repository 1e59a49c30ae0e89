package q0;

import app.calls.MethodArgs;
import app.results.ResultCallback;

/** Stand-in for Flutter's method channel: a named channel on the messenger for calls both ways. */
public final class h_2 {
    public final BinaryMessenger messenger;
    public final String name;

    public h_2(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** The Dart side's calls on this channel go to handler. */
    public void setMethodCallHandler(m_2 handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Invokes method on the Dart side; its answer, when a callback is given, goes to it as success. */
    public void a(String method, Object arguments, ResultCallback callback) {
        messenger.send(name, new MethodArgs(method, arguments), callback == null ? null : callback::c);
    }
}
