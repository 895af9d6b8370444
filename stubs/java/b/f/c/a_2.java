// Stand-in for an obfuscated HTTP client library (b.f.*): the request factory. Both factories
// make a GET request; the results are raw, as the callers use them.
package b.f.c;

import b.f.c.k.b_2;

public class a_2 {
    public static b_2 c(String url) { return new b_2(url); }

    public static b_2 n(String url) { return new b_2(url); }
}
