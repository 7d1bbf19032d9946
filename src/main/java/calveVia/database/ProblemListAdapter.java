/*
 * Lists one user's stored problems from the "problems" table, read through a database cursor
 * ordered by ascending probability instead of from ArrayAdapter's own array. getCount and getView
 * read that cursor by position. getDatabase reopens a closed database and calls reloadCursor,
 * which replaces the cursor and registers the new one with the activity. Each step catches
 * Throwable and calls CommonUtils.checkThread, so a failure gives a zero count or a null view.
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
import calveVia.CatAndMath.Operation;
import calveVia.CatAndMath.R;

public final class ProblemListAdapter extends ArrayAdapter {

	private Cursor cursor;
	int userId;
	private SQLiteDatabase database;
	private LayoutInflater inflater;
	private Activity activity;
	
	/**
	 * Row data never comes from here; buildView reads the cursor by position, so every position
	 * returns an empty string.
	 */
	@Override
	public final Object getItem(int arg0) { return ""; }

	public ProblemListAdapter(Activity activity, int userId) {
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
			// The int id is concatenated directly, so userId 7 gives a filter ending in " = 7".
			String selection = ProblemsColumns.userIdColumn + " = " + String.valueOf(userId);
			cursor = getDatabase().query(
					"problems", 
					null, 
					selection, 					
					null,
					null,
					null,
					ProblemsColumns.probabilityColumn + " ASC"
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

			// Columns are read by the index stored on each ProblemsColumns entry; because the
			// query selects all columns, those indexes must match the table's column order.
			cursor.moveToPosition(position);
			String operationString = cursor.getString(ProblemsColumns.operationColumn.index);
			int firstNumberInt = cursor.getInt(ProblemsColumns.topNumberColumn.index);
			int secondNumberInt = cursor.getInt(ProblemsColumns.bottomNumberColumn.index);
			// An operation name outside the four known ones leaves the symbol empty, so 3 and 4
			// render as "3  4".
			String operation = "";
			if (operationString.contentEquals(Operation.Addition.toString())) {
				operation = "+";
			} else if (operationString.contentEquals(Operation.Subtraction.toString())) {
				operation = "-";
			} else if (operationString.contentEquals(Operation.Multiplication.toString())) {
				operation = "x";
			} else if (operationString.contentEquals(Operation.Division.toString())) {
				operation = "/";
			}
			String question = String.format("%d %s %d", firstNumberInt, operation, secondNumberInt);
			textViewUserName.setText(question);
			
			float probability = cursor.getFloat(ProblemsColumns.probabilityColumn.index);
			// Shows the complement of the probability as a percentage: 0.25 gives (1 - 0.25) * 100
			// = 75.0, rendered as "75.0/%" in the default locale.
			String score = String.format("%.1f/%%",(1.0f-probability)*100.0f);
			textViewUserPoints.setText(score);
			
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}

		return rowView;
	}
	
	@Override
	public final int getCount() {
		int retval = 0;
		try {
			// A closed cursor is counted only if requery succeeds. Otherwise the count is zero,
			// and it is also zero when a null cursor throws and the exception is caught.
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
