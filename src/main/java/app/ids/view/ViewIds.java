package app.ids.view;

public final class ViewIds {
   /**
    * Compile-time constant: callers inline it, so changing it means recompiling them.
    */
   public static final int viewRes = 2131362088;
}
