/*
 * Shows a long toast of a string resource when run; CommonUtils.showToast either posts it to its
 * Handler or runs it directly.
 */
package calveVia.CatAndMath;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

  private final android.content.Context context;
  private final int messageResId;
  
  ToastRunnable(Context c, int id)
	 { context = c; messageResId = id; }
  
  @Override public final void run()
	 { android.widget.Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show(); }
}
