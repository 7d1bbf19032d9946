/*
 * Copies the name field into the record and saves it, closing the screen only if the save
 * succeeds. On failure the screen stays open and the record keeps the typed name.
 */
package calveVia.CatAndMath;

import android.widget.EditText;

import calveVia.database.User;

final class SaveUserClickListener implements android.view.View.OnClickListener {
	
    final ActivityUser activity;
	private final User userRecord;
	private final EditText nameField;
	
	SaveUserClickListener(ActivityUser u, User ur, EditText n)
		{ activity = u; userRecord = ur; nameField = n; }
	
	@Override public final void onClick(android.view.View v) {
		userRecord.name = nameField.getText().toString();
		if (userRecord.save(activity))
			{ activity.finish(); }
	}
}
