// Stand-in for an obfuscated HTTP client library (b.f.*): the callback base. All calls arrive on
// the main looper. Helper members are named so that they do not hide members of the callers'
// enclosing classes.
package b.f.c.d;

public abstract class AbsCallback<T> {
    /** onStart, before the request. */
    public void e(b.f.c.k.c.d<T, ? extends b.f.c.k.c.d> request) {}

    /** onSuccess, with the network reply. */
    public abstract void c(b.f.c.j.d<T> response);

    /** onCacheSuccess, with a cached reply (the network is not asked). */
    public void g(b.f.c.j.d<T> response) {}

    /** onError. */
    public void b(b.f.c.j.d<T> response) {
        if (response.getException() != null) response.getException().printStackTrace();
    }

    /** Turns the body text into T. */
    public abstract T convertBody(String body) throws Exception;
}
