package app.ui.callback;

/**
 * Result of an HttpUtil request, delivered on the main thread. The reply is parsed into the type
 * argument of the anonymous subclass.
 */
public abstract class ResponseCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailure(String message);
}
