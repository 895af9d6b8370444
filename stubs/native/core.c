/*
 * Stand-in for the native cores behind com.zalmemex.engine.CoreV2..CoreV6 (libcorev2..6.so):
 * not the engines themselves, only what the Java wrappers need to run. initialise() gives a
 * handle, setters keep their values, init() returns 0, run() blocks until quit(), and
 * description/getVersion/err2String answer from what was set. One source for all five.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NKEYS 16

struct core {
    const char *name;
    int play, serv, mode, inbound, total, quit;
    char *keys[NKEYS], *vals[NKEYS];
    jobject listener;
    pthread_mutex_t lock;
    pthread_cond_t cond;
};

static jlong core_new(const char *name) {
    struct core *c = calloc(1, sizeof *c);
    if (!c) return 0;
    c->name = name;
    pthread_mutex_init(&c->lock, NULL);
    pthread_cond_init(&c->cond, NULL);
    return (jlong) (intptr_t) c;
}

static void put(JNIEnv *e, struct core *c, const char *key, jstring value) {
    if (!c || !key) return;
    const char *v = value ? (*e)->GetStringUTFChars(e, value, NULL) : NULL;
    pthread_mutex_lock(&c->lock);
    int i = 0;
    while (i < NKEYS && c->keys[i] && strcmp(c->keys[i], key)) i++;
    if (i < NKEYS) {
        if (!c->keys[i]) c->keys[i] = strdup(key);
        free(c->vals[i]);
        c->vals[i] = v ? strdup(v) : NULL;
    }
    pthread_mutex_unlock(&c->lock);
    if (v) (*e)->ReleaseStringUTFChars(e, value, v);
}

static void putj(JNIEnv *e, struct core *c, jstring key, jstring value) {
    if (!key) return;
    const char *k = (*e)->GetStringUTFChars(e, key, NULL);
    put(e, c, k, value);
    (*e)->ReleaseStringUTFChars(e, key, k);
}

static jstring describe(JNIEnv *e, struct core *c) {
    char buf[2048];
    if (!c) return (*e)->NewStringUTF(e, "");
    pthread_mutex_lock(&c->lock);
    int n = snprintf(buf, sizeof buf, "%s play=%d serv=%d mode=%d", c->name, c->play, c->serv, c->mode);
    for (int i = 0; i < NKEYS && c->keys[i] && n < (int) sizeof buf; i++)
        n += snprintf(buf + n, sizeof buf - n, " %s=%s", c->keys[i], c->vals[i] ? c->vals[i] : "");
    pthread_mutex_unlock(&c->lock);
    return (*e)->NewStringUTF(e, buf);
}

static jstring version(JNIEnv *e, struct core *c) {
    char buf[256] = "";
    if (c) {
        pthread_mutex_lock(&c->lock);
        const char *v = NULL;
        for (int i = 0; i < NKEYS && c->keys[i]; i++) if (!strcmp(c->keys[i], "version")) v = c->vals[i];
        snprintf(buf, sizeof buf, "%s %s", c->name, v ? v : "stand-in");
        pthread_mutex_unlock(&c->lock);
    }
    return (*e)->NewStringUTF(e, buf);
}

static jstring err_text(JNIEnv *e, struct core *c, jint code) {
    char buf[128] = "";
    if (c) snprintf(buf, sizeof buf, "%s error %d (play port %d)", c->name, code, c->play);
    return (*e)->NewStringUTF(e, buf);
}

/* Blocks until quit(); a quit that came first ends the next run at once. */
static jint run(struct core *c) {
    if (!c) return -1;
    pthread_mutex_lock(&c->lock);
    while (!c->quit) pthread_cond_wait(&c->cond, &c->lock);
    c->quit = 0;
    pthread_mutex_unlock(&c->lock);
    return 0;
}

static void quit(struct core *c) {
    if (!c) return;
    pthread_mutex_lock(&c->lock);
    c->quit = 1;
    pthread_cond_broadcast(&c->cond);
    pthread_mutex_unlock(&c->lock);
}

static void listener(JNIEnv *e, struct core *c, jobject l) {
    if (!c) return;
    if (c->listener) (*e)->DeleteGlobalRef(e, c->listener);
    c->listener = l ? (*e)->NewGlobalRef(e, l) : NULL;
}

#define C(h) ((struct core *) (intptr_t) (h))
#define F(cls, m) JNIEXPORT JNICALL Java_com_zalmemex_engine_##cls##_##m
#define SETI(cls, m, field) void F(cls, m)(JNIEnv *e, jobject o, jlong h, jint v) { if (C(h)) C(h)->field = v; }
#define SETS(cls, m, key) void F(cls, m)(JNIEnv *e, jobject o, jlong h, jstring v) { put(e, C(h), key, v); }

#define COMMON(cls) \
    jlong F(cls, initialise)(JNIEnv *e, jobject o) { return core_new(#cls); } \
    jint F(cls, init)(JNIEnv *e, jobject o, jlong h, jobject ctx) { return C(h) ? 0 : -1; } \
    jint F(cls, run)(JNIEnv *e, jobject o, jlong h) { return run(C(h)); } \
    void F(cls, quit)(JNIEnv *e, jobject o, jlong h) { quit(C(h)); } \
    SETI(cls, setPlayPort, play) SETI(cls, setServPort, serv) SETI(cls, setRunningMode, mode)

#define FULL(cls) COMMON(cls) \
    jstring F(cls, description)(JNIEnv *e, jobject o, jlong h) { return describe(e, C(h)); } \
    jstring F(cls, getVersion)(JNIEnv *e, jobject o, jlong h) { return version(e, C(h)); } \
    jstring F(cls, err2String)(JNIEnv *e, jobject o, jlong h, jint code) { return err_text(e, C(h), code); } \
    void F(cls, diagnose)(JNIEnv *e, jobject o, jlong h) { } \
    void F(cls, setListener)(JNIEnv *e, jobject o, jlong h, jobject l) { listener(e, C(h), l); } \
    SETS(cls, setAuthUrl, "authUrl") SETS(cls, setDomainSuffix, "domainSuffix") SETS(cls, setMKBroker, "mkBroker") \
    SETS(cls, setPassword, "password") SETS(cls, setUsername, "username") SETS(cls, start, "url") \
    void F(cls, setAuthItems)(JNIEnv *e, jobject o, jlong h, jstring a, jstring b, jstring c) { \
        put(e, C(h), "auth1", a); put(e, C(h), "auth2", b); put(e, C(h), "auth3", c); } \
    void F(cls, setOption)(JNIEnv *e, jobject o, jlong h, jstring k, jstring v) { putj(e, C(h), k, v); } \
    void F(cls, start2)(JNIEnv *e, jobject o, jlong h, jstring u, jstring x) { put(e, C(h), "url", u); put(e, C(h), "extra", x); } \
    void F(cls, stop)(JNIEnv *e, jobject o, jlong h) { put(e, C(h), "url", NULL); } \
    void F(cls, stop2)(JNIEnv *e, jobject o, jlong h, jint id) { put(e, C(h), "url", NULL); }

COMMON(CoreV2)
COMMON(CoreV3)
COMMON(CoreV5)
FULL(CoreV4)
SETI(CoreV4, setInboundConns, inbound)
SETI(CoreV4, setTotalConns, total)
FULL(CoreV6)
