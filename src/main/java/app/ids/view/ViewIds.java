/*
 * Holds a constant copy of the R.id.view_res resource id.
 */
package app.ids.view;

import com.actiontv.tv.mo.R;

public final class ViewIds {
   public static final int viewRes = R.id.view_res;
}
