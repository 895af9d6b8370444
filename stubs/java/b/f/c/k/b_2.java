// Stand-in for an obfuscated HTTP client library (b.f.*): a GET request.
package b.f.c.k;

public class b_2<T> extends b.f.c.k.c.d<T, b_2<T>> {
    public b_2(String url) { super(url); }
}
