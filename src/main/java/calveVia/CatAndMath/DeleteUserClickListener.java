/*
 * Asks for confirmation before a user is deleted: a click opens an alert whose positive button
 * passes the record and activity to UserDeleteListener and whose negative button passes the record
 * to CancelClickListener.
 */
package calveVia.CatAndMath;

import android.app.AlertDialog;
import android.view.View;

import calveVia.database.CancelClickListener;
import calveVia.database.User;
import calveVia.database.UserDeleteListener;

final class DeleteUserClickListener implements android.view.View.OnClickListener {
	
    final ActivityUser activity;
	private final User userRecord;
	
	DeleteUserClickListener(ActivityUser u, User r)
	 { activity = u; userRecord = r; }
	
	@Override public final void onClick(View view) {
		// Confirm the user wants to delete the user before dropping the axe.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Cancelable means the back key closes the dialog without running either button listener.
		builder.setMessage(R.string.areYouSureDeleteUser).setCancelable(true)
				.setPositiveButton(R.string.yesDeleteIt, new UserDeleteListener(userRecord, activity))
				.setNegativeButton(R.string.cancel, new CancelClickListener(userRecord));
		builder.create().show();
	}
}
