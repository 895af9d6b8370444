// Stand-in for an obfuscated HTTP client library (b.f.*): a callback whose body is JSON read by
// Gson into T, the type argument the subclass gives.
package b.f.a;

import b.f.c.d.AbsCallback;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class b_2<T> extends AbsCallback<T> {
    @Override
    public T convertBody(String body) {
        Type type = getClass().getGenericSuperclass();
        Class<?> c = getClass();
        while (!(type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == b_2.class)) {
            c = c.getSuperclass();
            type = c.getGenericSuperclass();
        }
        return new Gson().fromJson(body, ((ParameterizedType) type).getActualTypeArguments()[0]);
    }
}
