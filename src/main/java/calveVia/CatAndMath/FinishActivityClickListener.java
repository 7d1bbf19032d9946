/*
 * Closes the user screen when the view it is attached to is clicked.
 */
package calveVia.CatAndMath;

import android.view.View;

final class FinishActivityClickListener implements android.view.View.OnClickListener {
	final ActivityUser activity;
	FinishActivityClickListener(ActivityUser u) { activity = u; }
	@Override public final void onClick(View view) { activity.finish(); }
}
