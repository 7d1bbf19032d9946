/*
 * Lists one user's saved scores from the "scores" table, newest first, showing each row's date and
 * total time. The constructor opens a readable database and runs the query. getCount and getView
 * read the resulting cursor by position, and getDatabase reopens a closed database and requeries.
 * Failures are caught and passed to CommonUtils.checkThread.
 */
package calveVia.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import calveVia.CatAndMath.CommonUtils;
import calveVia.CatAndMath.R;

import java.util.Date;

public final class ScoreListAdapter extends ArrayAdapter {

	private Cursor cursor;
	private SQLiteDatabase database;
	int userId;
	private LayoutInflater inflater;
	private Activity activity;
	
	@Override
	public final Object getItem(int arg0) { return ""; }

	public ScoreListAdapter(Activity activity, int userId) {
		super(activity, R.layout.item_user);
		try {
			this.activity = activity;
			this.userId = userId;
			database = DatabaseHelper.openReadableDatabase(activity);
			reloadCursor();
			activity.startManagingCursor(cursor);
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}
	
	private SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = DatabaseHelper.openReadableDatabase(activity);
			reloadCursor();
		}
		return database;
	}
	
	private void reloadCursor() {
		try {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			// Only rows whose user-id column equals the int userId are selected; "DESC" on the
			// date column below puts the newest score first.
			String selection = ScoresColumns.userIdColumn + " = " + String.valueOf(userId);
			cursor = getDatabase().query(
					"scores", 
					null, 
					selection, 					
					null,
					null,
					null,
					ScoresColumns.dateColumn + " DESC"
					);
			
			activity.startManagingCursor(cursor);
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View retval = null;
		try {
			retval = buildView(position);	
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
		return retval;
	}
	
	private View buildView(int position) {

		View rowView = null;
		try {
			if (inflater == null)
				inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_user, null);
			TextView textViewUserName = (TextView) rowView.findViewById(R.id.TextViewUserName);
			TextView textViewUserPoints = (TextView) rowView.findViewById(R.id.TextViewUserPoints);

			cursor.moveToPosition(position);
			// The stored long is read as milliseconds since the epoch, which is what Date(long)
			// expects.
			long dateNumber = cursor.getLong(ScoresColumns.dateColumn.index);
			Date date = new Date(dateNumber);
			float totalTime = cursor.getFloat(ScoresColumns.totalTimeColumn.index);

			// Each conversion consumes its own argument, so the same Date is passed four times:
			// month/day/year, unpadded 12-hour hour, two-digit minute and lowercase am/pm marker.
			String dateFormat = "%tD %tl:%tM %tp";
			String scoreText = String.format(dateFormat, date, date, date, date);
			textViewUserName.setText(scoreText);

			// Total time is shown with one decimal, so 42.37 becomes "42.4".
			String pointsNumber = String.format("%.1f", totalTime);
			textViewUserPoints.setText(pointsNumber);
			
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}

		return rowView;
	}

	@Override
	public final int getCount() {
		int retval = 0;
		try {
			// Counts rows only if the cursor is open or requeries successfully; any exception
			// leaves zero.
			if (!cursor.isClosed() || cursor.requery()) {
				retval = cursor.getCount();	
			}
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
		return retval;
	}
	
	@Override
	protected final void finalize() {
		try {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			DatabaseHelper.closeDatabase(database);
			super.finalize();
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}

}
