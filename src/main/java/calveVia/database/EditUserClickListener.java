/*
 * Edit button handler for the user question dialog: it starts ActivityUser with the chosen user's
 * id under the "userId" extra, then dismisses the question dialog.
 */
package calveVia.database;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import calveVia.CatAndMath.ActivityUser;

final class EditUserClickListener implements View.OnClickListener {

	final UserListAdapter adapter;
	private final User user;
	private final Dialog dialog;
	
	EditUserClickListener(UserListAdapter adapter, User user, Dialog dialog) {
		this.adapter = adapter;
		this.user = user;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		// The adapter's activity is the Context for the intent and the caller of startActivity.
		Intent intent = new Intent(adapter.activity, ActivityUser.class);
		intent.putExtra("userId", user.userId);
		adapter.activity.startActivity(intent);
		dialog.dismiss();
	}
	
}
