/*
 * Click handler for one row of the user list. It builds a three-button question dialog on the
 * adapter's activity and wires the play, edit and cancel buttons to PlayClickListener,
 * EditUserClickListener and DismissClickListener. Each listener gets the same dialog so it can
 * close it. A failure while building is caught and passed to CommonUtils.checkThread, and no
 * dialog appears.
 */
package calveVia.database;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import calveVia.CatAndMath.CommonUtils;
import calveVia.CatAndMath.R;

final class UserItemClickListener implements View.OnClickListener {

	private final User user;
	final UserListAdapter adapter;
	
	UserItemClickListener(UserListAdapter adapter, User user) {
		this.adapter = adapter;
		this.user = user;
	}
	
	@Override
	public final void onClick(View view) {
		try {
			final Dialog dialog = new Dialog(adapter.activity, R.style.CustomDialogTheme);
			dialog.setContentView(R.layout.dialog_question);
			// The layout's three generic option buttons are relabelled below; a missing id leaves
			// a null button, and the resulting exception is caught.
			Button playButton = (Button) dialog.findViewById(R.id.ImageButtonOption1);
			Button editUserButton = (Button) dialog.findViewById(R.id.ImageButtonOption2);
			Button dismissButton = (Button) dialog.findViewById(R.id.ImageButtonOption3);

			playButton.setText(R.string.play);
			playButton.setOnClickListener(new PlayClickListener(adapter, user, dialog));
			editUserButton.setText(R.string.editUser);
			editUserButton.setOnClickListener(new EditUserClickListener(adapter, user, dialog));
			dismissButton.setText(R.string.cancel);
			dismissButton.setOnClickListener(new DismissClickListener(adapter, dialog));
			
			dialog.show();
		
		} catch (Throwable e) {
			CommonUtils.checkThread();
		} 
		
	}

}
