/*
 * Applies the new-game dialog's choices and starts the game. A click maps the duration and
 * difficulty spinners onto the shared User, saves it, reads the four operation checkboxes and
 * calls NewGameDialog.startGame. The dialog closes only when both the save and the launch succeed;
 * otherwise it stays open for another try.
 */
package calveVia.CatAndMath;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.Spinner;

import calveVia.database.User;

final class NewGameOkClickListener implements android.view.View.OnClickListener {
	final NewGameDialog dialog;
	private final Context context;
	private final Spinner spinnerTime;
	private final Spinner spinnerValue;
	/**
	 * This is the same User the dialog was built from. onClick changes it before saving, so the
	 * new values stay in memory even if the save fails.
	 */
	private final User user;
	private final CheckBox checkBoxAddition;
	private final CheckBox checkBoxMultiplication;
	private final CheckBox checkBoxSubtraction;
	private final CheckBox checkBoxDivision;
	NewGameOkClickListener(NewGameDialog _dialog, Context c, 
			Spinner t, Spinner dSpinner, User u,
			CheckBox aCheckBox, CheckBox mCheckBox, CheckBox sCheckBox, CheckBox dCheckBox) {
		dialog = _dialog;
		context = c; spinnerTime = t; spinnerValue = dSpinner; user = u;
		checkBoxAddition = aCheckBox; checkBoxMultiplication = mCheckBox;
		checkBoxSubtraction = sCheckBox; checkBoxDivision = dCheckBox;
	}
	@Override
	public final void onClick(android.view.View v) {
		// Set user game time in seconds.
		long id = spinnerTime.getSelectedItemId();
		// These positions must match NewGameDialog's mapping. An unknown position falls back to 30
		// seconds.
		if (id == 0) {
			user.maxSecondsPerGame = 30;
		} else if (id == 1) {
			user.maxSecondsPerGame = 60;
		} else if (id == 2) {
			user.maxSecondsPerGame = 90;
		} else if (id == 3) {
			user.maxSecondsPerGame = 120;
		} else if (id == 4) {
			user.maxSecondsPerGame = 180;
		} else if (id == 5) {
			user.maxSecondsPerGame = 300;
		} else {
			user.maxSecondsPerGame = 30;
		}
		
		// Set user difficulty Variables
		id = spinnerValue.getSelectedItemId();
		// Ids outside 0 to 4 leave maxValuePerProblem and showNegativeNumbers unchanged, unlike
		// the duration, which falls back to 30.
		if (id == 0) {
			user.maxValuePerProblem = 5;
			user.showNegativeNumbers = false;
		} else if (id == 1) {
			user.maxValuePerProblem = 9;
			user.showNegativeNumbers = false;
		} else if (id == 2) {
			user.maxValuePerProblem = 9;
			user.showNegativeNumbers = true;
		} else if (id == 3) {
			user.maxValuePerProblem = 99;
			user.showNegativeNumbers = false;
		} else if (id == 4) {
			user.maxValuePerProblem = 99;
			user.showNegativeNumbers = true;
		}
		
		// Save the user settings.
		boolean save = user.save(context);
		if (save) {
			// Start game once the settings are saved.
			boolean additionEnabled = checkBoxAddition.isChecked();
			boolean multiplicationEnabled = checkBoxMultiplication.isChecked();
			boolean subtractionEnabled = checkBoxSubtraction.isChecked();
			boolean divisionEnabled = checkBoxDivision.isChecked();
    		// startGame returns false when no box is checked, so the dialog stays open for the
    		// user to tick one.
    		if (NewGameDialog.startGame(
    				context, user, additionEnabled, multiplicationEnabled, 
    				subtractionEnabled, divisionEnabled))
				{ dialog.dismiss(); }
    	}
	}
}
