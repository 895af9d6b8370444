// Stand-in for an obfuscated HTTP client library (b.f.*): the cache modes the app uses.
package b.f.c.c;

public enum b_2 {
    /** Use a cached body younger than the cache time; otherwise ask the network and cache the reply. */
    IF_NONE_CACHE_REQUEST
}
