/*
 * Click handler that dismisses the dialog it was built with; the question dialog's cancel button
 * uses it.
 */
package calveVia.database;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {

	final UserListAdapter adapter;
	private final Dialog dialog;
	
	DismissClickListener(UserListAdapter adapter, Dialog dialog) {
		this.adapter = adapter;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}

}
