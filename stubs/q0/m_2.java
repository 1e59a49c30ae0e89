package q0;

import app.calls.MethodArgs;
import app.results.ResultCallback;

/** Stand-in for Flutter's method-call handler: answers one call through its result. */
public interface m_2 {
    void i(MethodArgs call, ResultCallback result);
}
