package app.ids.string;

public final class StringIds {
   /**
    * Compile-time constant: callers inline it, so changing it means recompiling them.
    */
   public static final int titleRes = 2131689790;
}
