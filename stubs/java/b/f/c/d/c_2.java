// Stand-in for an obfuscated HTTP client library (b.f.*): a callback whose body is the text.
package b.f.c.d;

public abstract class c_2 extends AbsCallback<String> {
    @Override
    public String convertBody(String body) { return body; }
}
