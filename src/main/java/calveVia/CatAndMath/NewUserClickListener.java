/*
 * Opens the user screen for a new user, passing -1 as the user id instead of an existing record's
 * id.
 */
package calveVia.CatAndMath;

import android.content.Intent;

final class NewUserClickListener implements android.view.View.OnClickListener {
	final ActivityMain main;
	NewUserClickListener(ActivityMain m) { main = m; }
	@Override public final void onClick(android.view.View v) {
		try {
			Intent i = new Intent(main, ActivityUser.class);
			i.putExtra("userId", -1);
			main.startActivity(i);
		} catch (Throwable t) {
			CommonUtils.checkThread();
		}
	}
}
