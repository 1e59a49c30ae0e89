package app.results;

/** Stand-in for Flutter's method-call result: the answer to one call, given once. */
public interface ResultCallback {
    /** The method is not implemented. */
    void a();

    /** The call failed. */
    void b(String code, String message, Object details);

    /** The call succeeded with value. */
    void c(Object value);
}
