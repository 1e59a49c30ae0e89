package app.results;

/** Stand-in for Flutter's method-call result: the answer to one call, given once. */
public interface ResultCallback {
    /** The method is not implemented. */
    void notImplemented();

    /** The call failed. */
    void error(String code, String message, Object details);

    /** The call succeeded with value. */
    void success(Object value);
}
