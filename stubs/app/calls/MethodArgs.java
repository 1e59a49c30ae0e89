package app.calls;

import java.util.Map;

/** Stand-in for Flutter's method call: its method and arguments. */
public final class MethodArgs {
    public final String method;
    public final Object arguments;

    public MethodArgs(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key; null when there are no arguments, ClassCastException when they aren't a map. */
    public Object get(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
