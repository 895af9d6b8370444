/*
 * Holds a constant copy of the R.string.title resource id.
 */
package app.ids.string;

import com.actiontv.tv.mo.R;

public final class StringIds {
   public static final int titleRes = R.string.title;
}
