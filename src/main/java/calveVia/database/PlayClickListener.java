/*
 * Play button handler for the user question dialog: it shows a NewGameDialog for the chosen user
 * on the adapter's activity, then dismisses the question dialog so only the new dialog stays on
 * screen.
 */
package calveVia.database;

import android.app.Dialog;
import android.view.View;

import calveVia.CatAndMath.NewGameDialog;

final class PlayClickListener implements View.OnClickListener {

	final UserListAdapter adapter;
	private final User user;
	private final Dialog dialog;
	
	PlayClickListener(UserListAdapter adapter, User user, Dialog dialog) {
		this.adapter = adapter;
		this.user = user;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		new NewGameDialog(adapter.activity, user).show();
		dialog.dismiss();
	}

}
