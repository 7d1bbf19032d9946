/*
 * Dialog button handler that cancels whichever dialog delivered the click, whatever button was
 * pressed.
 */
package calveVia.database;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

	final User user;
	
	public CancelClickListener(User user) {
		this.user = user;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
