/*
 * Edits one user and shows that user's history in two tabs. When User.loadUser finds nothing, a
 * blank User is used, and the delete button, the tabs and the e-mail button are hidden, so the
 * screen only names a new user. Each tab hosts an activity, ActivityUserLearning or
 * ActivityUserScores, launched with the same userId extra. The e-mail button's listener gets this
 * activity and the user; emailStatistics builds a message from the problem and score summaries.
 */
package calveVia.CatAndMath;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import calveVia.database.DatabaseHelper;
import calveVia.database.ProblemsColumns;
import calveVia.database.Score;
import calveVia.database.ScoresColumns;
import calveVia.database.User;

public class ActivityUser extends TabActivity {
	TabHost tabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user);
		
		Bundle extras = getIntent().getExtras();
		
		int userId = extras.getInt("userId");

		EditText name = (EditText)this.findViewById(R.id.EditTextName);
		Button delete = (Button)this.findViewById(R.id.ButtonDelete);
		Button ok = (Button)this.findViewById(R.id.ButtonOk);
		Button email = (Button)this.findViewById(R.id.ButtonEmail);

		tabHost = this.getTabHost();

		User user = User.loadUser(this, userId);
		
		// A null here is taken to mean the id belongs to no stored user.
		if(user == null){
			user = new User();

			delete.setVisibility(Button.GONE);

			tabHost.setVisibility(TabHost.GONE);
			
			email.setVisibility(Button.GONE);
		}

		name.setText(user.name);

		ok.setOnClickListener(new SaveUserClickListener(this, user, name));

		delete.setOnClickListener(new DeleteUserClickListener(this, user));

		Button cancel = (Button)this.findViewById(R.id.ButtonCancel);

		cancel.setOnClickListener(new FinishActivityClickListener(this));

				
		Intent intentLearning = new Intent(this, ActivityUserLearning.class);
		intentLearning.putExtra("userId", userId);
		
		TabHost.TabSpec tabSpecLearning = tabHost.newTabSpec("learning").
				setIndicator(getString(R.string.learning)).
				setContent(intentLearning);
		tabHost.addTab(tabSpecLearning);
		
		Intent intentScores = new Intent(this, ActivityUserScores.class);
		intentScores.putExtra("userId", userId);
		
		TabHost.TabSpec tabSpecScores = tabHost.newTabSpec("scores").
				setIndicator(getString(R.string.scores)).
				setContent(intentScores);
		tabHost.addTab(tabSpecScores);
		
		// The learning tab is selected first; the tabs are still built while hidden for a new
		// user.
		tabHost.setCurrentTabByTag("learning");
		
		email.setOnClickListener(new UserUpdateClickListener(this, user));
	}

	// Sends the user's problem and score statistics by e-mail
	static void emailStatistics(ActivityUser activity, User user) {
		// Declared outside the try so that finally can close it even if opening or querying fails.
		SQLiteDatabase database = null;

		try {
			database = DatabaseHelper.openReadableDatabase(activity);

			// The body is three format strings: the user's name, then the problem summary, then
			// the score summary. Each piece is appended in that order.
			String body = String.format(activity.getString(R.string.body1), user.name);

			body += String.format(activity.getString(R.string.body2),
					buildProblemSummary(database, user.userId.intValue()));

			body += String.format(activity.getString(R.string.body3),
					buildScoreSummary(database, user.userId.intValue()));

			CommonUtils.sendEmail(activity, "", activity.getString(R.string.subject), body);
		} catch(Throwable e) {
			CommonUtils.checkThread();
		} finally {
			DatabaseHelper.closeDatabase(database);
		}
	}
	
	/**
	 * Builds one line per stored score for the user, newest first, and returns an empty string
	 * when there are no rows or the query fails.
	 */
	static String buildScoreSummary(SQLiteDatabase database, int userId) {
		Cursor cursor = null;		
		String value = "";
		
		try {

			// The id is concatenated into the selection, not bound as an argument; it is an int,
			// so only digits end up in the clause.
			String selection = ScoresColumns.userIdColumn + " = " + String.valueOf(userId);

			String orderBy = ScoresColumns.dateColumn + " DESC";
			
			cursor = database.query("scores", null, selection, null,
					null, null, orderBy);
			
			while (cursor.moveToNext()) 
			{
				Score score = new Score(cursor);

				// The date is printed as month/day/year, then a 12-hour time with minutes and an
				// am/pm marker.
				String dateTime = String.format("%tD %tl:%tM %tp", score.date, score.date, score.date, score.date);
				String seconds = String.format("%.1f", score.totalTime);
				String counts = "";

				// Only operations with a count above zero are listed, joined by ", "; 3 additions
				// and 2 divisions give "3(+), 2(/)".
				if(score.additions > 0) {
					counts += String.valueOf(score.additions) + "(+)";
				}

				if(score.subtractions > 0) {
					counts += (TextUtils.isEmpty(counts) ? "" : ", ") + 
							String.valueOf(score.subtractions) + "(-)";
				}

				if(score.multiplications > 0) {
					counts += (TextUtils.isEmpty(counts) ? "" : ", ") + 
							String.valueOf(score.multiplications) + "(x)";
				}

				if(score.divisions > 0) {
					counts += (TextUtils.isEmpty(counts) ? "" : ", ") + 
							String.valueOf(score.divisions) + "(/)";
				}

				// The fields are separated by three tabs each.
				String scoreString = dateTime + "\t\t\t" + seconds + "\t\t\t" + counts + "\n";
				
				value = value + scoreString;
			}
		} catch(Throwable e) {
			CommonUtils.checkThread();
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		
		return value;
	}

	/**
	 * Lists the user's stored problems in ascending probability order, so the first lines show the
	 * highest fraction correct.
	 */
	static String buildProblemSummary(SQLiteDatabase database, int userId) {
		Cursor cursor = null;		
		String value = "";
		
		try {

			String selection = ProblemsColumns.userIdColumn + " = " + String.valueOf(userId);

			String orderBy = ProblemsColumns.probabilityColumn + " ASC";
			
			cursor = database.query("problems", null, selection, null,
					null, null, orderBy);
			
			while (cursor.moveToNext()) 
			{
				String operation = cursor.getString(ProblemsColumns.operationColumn.index);
				int top = cursor.getInt(ProblemsColumns.topNumberColumn.index);
				int bottom = cursor.getInt(ProblemsColumns.bottomNumberColumn.index);

				String operationString = "";

				// The stored operation text is compared with the enum's toString; an unmatched
				// value leaves the symbol empty.
				if(operation.contentEquals(Operation.Addition.toString())) {
					operationString = "+";
				} else if(operation.contentEquals(Operation.Subtraction.toString())) {
					operationString = "-";
				} else if(operation.contentEquals(Operation.Multiplication.toString())) {
					operationString = "x";
				} else if(operation.contentEquals(Operation.Division.toString())) {
					operationString = "/";
				} 

				String scoreString = String.format("%d %s %d", top,
						operationString, bottom);
				
				// The stored probability is read as the chance of a wrong answer; 0.25 gives 75.0,
				// printed as "75.0/%".
				float fractionCorrect = 1 - cursor.getFloat(ProblemsColumns.probabilityColumn.index);
				
				scoreString += String.format("\t\t\t%.1f/%%",
						fractionCorrect * 100);
				
				value = value + scoreString + "\n";
			}
		} catch(Throwable e) {
			CommonUtils.checkThread();
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		
		return value;
	}

}
