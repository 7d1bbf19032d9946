/*
 * Builds the new-game dialog for one user. It presets the duration and difficulty spinners from
 * the user's stored settings, ticks each operation checkbox that already has rows in the problems
 * table for that user, and wires the OK and Cancel buttons. NewGameOkClickListener handles OK: it
 * writes the spinner choices back into the user, saves the user, then calls startGame with the
 * checkbox states. startGame packs the user id, the four operation flags, the negative-number flag
 * and the game length into an intent for ActivityGame.
 */
package calveVia.CatAndMath;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import calveVia.database.DatabaseHelper;
import calveVia.database.ProblemsColumns;
import calveVia.database.User;

public final class NewGameDialog extends Dialog {
	
	public NewGameDialog(Context context, User user) {
		super(context);
		this.setTitle(R.string.newGame);
		this.setContentView(R.layout.dialog_new_game);
		// Positions 0 to 5 mean 30, 60, 90, 120, 180 and 300 seconds, the same mapping as
		// NewGameOkClickListener. Any other stored value shows position 0.
		final Spinner spinnerTime  = (Spinner)findViewById(R.id.SpinnerDuration);
		// Difficulty positions pair a maximum value with the negative flag: 0 is 5 without
		// negatives, 1 is 9 without, 2 is 9 with, 3 is 99 without and 4 is 99 with. Any other
		// pair, for example 5 with negatives or a maximum of 20, shows position 0.
		final Spinner spinnerValue = (Spinner)findViewById(R.id.SpinnerDifficulty);
		final CheckBox checkBoxAddition = (CheckBox)findViewById(R.id.checkBoxEnableAddition);
		final CheckBox checkBoxMultiplication = (CheckBox)findViewById(R.id.checkBoxEnableMultiplication);
		final CheckBox checkBoxSubtraction = (CheckBox)findViewById(R.id.checkBoxEnableSubtraction);
		final CheckBox checkBoxDivision = (CheckBox)findViewById(R.id.checkBoxEenableDivision);
		((Button)findViewById(R.id.ButtonOk)).setOnClickListener(
				new NewGameOkClickListener(this, context, spinnerTime, spinnerValue, 
						user, checkBoxAddition, checkBoxMultiplication, checkBoxSubtraction,
						checkBoxDivision));
		((Button)findViewById(R.id.ButtonCancel)).setOnClickListener(new NewGameCancelClickListener(this));
		
		// Set spinner defaults from user.
		if (user.maxSecondsPerGame == 30)
			{ spinnerTime.setSelection(0); }
		else if (user.maxSecondsPerGame == 60)
			{ spinnerTime.setSelection(1); }
		else if (user.maxSecondsPerGame == 90)
			{ spinnerTime.setSelection(2); }
		else if (user.maxSecondsPerGame == 120)
			{ spinnerTime.setSelection(3); }
		else if (user.maxSecondsPerGame == 180)
			{ spinnerTime.setSelection(4); }
		else if (user.maxSecondsPerGame == 300)
			{ spinnerTime.setSelection(5); }
		else
			{ spinnerTime.setSelection(0); }
		
		// Set spinner defaults from user.
		if (user.maxValuePerProblem == 5 && !user.showNegativeNumbers)
			{ spinnerValue.setSelection(0); }
		else if (user.maxValuePerProblem == 9 && !user.showNegativeNumbers)
			{ spinnerValue.setSelection(1); }
		else if (user.maxValuePerProblem == 9 && user.showNegativeNumbers)
			{ spinnerValue.setSelection(2); }
		else if (user.maxValuePerProblem == 99 && !user.showNegativeNumbers)
			{ spinnerValue.setSelection(3); }
		else if (user.maxValuePerProblem == 99 && user.showNegativeNumbers)
			{ spinnerValue.setSelection(4); }
		else
			{ spinnerValue.setSelection(0); }
				
		// db starts as null so the finally block can hand it to closeDatabase whether or not the
		// open succeeded.
		SQLiteDatabase db = null;
		// Check the operations that already have problems for this user.
		try {
			// If the open or any query throws, the catch skips the remaining setChecked calls, so
			// those checkboxes keep their current state.
			db = DatabaseHelper.openReadableDatabase(context);
			checkBoxAddition.setChecked(hasProblems(db, user, Operation.Addition));
			checkBoxSubtraction.setChecked(hasProblems(db, user, Operation.Subtraction));
			checkBoxMultiplication.setChecked(hasProblems(db, user, Operation.Multiplication));
			checkBoxDivision.setChecked(hasProblems(db, user, Operation.Division));
		} catch (Throwable t) {
			CommonUtils.checkThread();
		} finally {
			// Cleanup.
			DatabaseHelper.closeDatabase(db);
		}
	}
	
	/**
	 * Returns true only when at least one operation is enabled and the launch returns without
	 * throwing. With none enabled it shows a toast and returns false, which keeps the dialog open.
	 */
	static boolean startGame(Context context, User user, boolean additionEnabled,
			boolean multiplicationEnabled, boolean subtractionEnabled, boolean divisionEnabled) {
		    
			boolean result = false;
			
			try {
				if (!additionEnabled && !multiplicationEnabled && !subtractionEnabled && !divisionEnabled)
					{ CommonUtils.showToast(context, R.string.chooseAtLeastOneOperation); }
				else {
					Intent game = new Intent(context, ActivityGame.class);
					// Send operations and timer seconds.
					game.putExtra("userId", user.userId);
					game.putExtra("addition", additionEnabled);
					game.putExtra("subtraction", subtractionEnabled);
					game.putExtra("multiplication", multiplicationEnabled);
					game.putExtra("division", divisionEnabled);
					game.putExtra("showNegativeNumbers", user.showNegativeNumbers);
					// The length is the user's maxSecondsPerGame, which NewGameOkClickListener has
					// just set and saved; the maximum value is not sent here, only the user id.
					game.putExtra("totalTimeSeconds", user.maxSecondsPerGame);
					
					((Activity)context).startActivityForResult(game,0);
					result = true;
				}
		    } catch (Throwable e) { CommonUtils.checkThread(); }
		    return result;		
	}
	
	/**
	 * Whether we have some problems for an operation.
	 * @param db Database for the problems.
	 * @param user A user for the problems.
	 * @param operation Matching problems for this operation.
	 * @return Whether we have some problems.
	 */
	private static boolean hasProblems(SQLiteDatabase db, User user, 
			Operation operation) {
		 
		// Matches rows whose user column equals user.userId and whose operation column holds the
		// enum's name, for example 'Division'.
		String select = ProblemsColumns.userIdColumn + " = " + user.userId + 
				 " AND " + ProblemsColumns.operationColumn + " = '" + operation.name() + "'";
		Cursor cursor = null;
		try {
			// A limit of "1" fetches at most one row, because only whether a row exists matters.
			cursor = db.query("problems", null, select, null,
					null, null, null, "1");
			if (cursor.moveToFirst())
				{ return true; }
			else
				{ return false; }
		} finally {
			// This closes the cursor on both return paths. If query itself throws, cursor is still
			// null and the exception reaches the constructor's catch.
			if (cursor != null && !cursor.isClosed())
				{ cursor.close(); }
		}
	}
}
