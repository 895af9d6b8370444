// Stand-in for an obfuscated HTTP client library (b.f.*): a response handed to the callbacks.
package b.f.c.j;

public class d<T> {
    private final T body;
    private final Throwable exception;

    public d(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** The converted body; null on failure. */
    public T a() { return body; }

    public Throwable getException() { return exception; }
}
