/*
 * Lists every user from the "users" table, highest last-answers value first, with each row showing
 * the name and last answers per minute. Each row builds a User from the current cursor row and
 * attaches a UserItemClickListener. That listener uses the package-visible activity field to open
 * the per-user dialog. notifyDataSetChanged also re-runs the query, so calling it after users
 * change refreshes the cursor. Errors are caught and passed to CommonUtils.checkThread.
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

public final class UserListAdapter extends ArrayAdapter {

	private Cursor cursor;
	Activity activity;
	private SQLiteDatabase database;
	private LayoutInflater inflater;
	
	/**
	 * Rows come from the cursor, not from this method, which returns an empty string for every
	 * position.
	 */
	@Override
	public final Object getItem(int arg0) { return ""; }
	
	public UserListAdapter(Activity activity) {
		super(activity, R.layout.item_user);
		try {
			this.activity = activity;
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
	
	@Override
	public final void notifyDataSetChanged() {
		try {
			super.notifyDataSetChanged();
			reloadCursor();
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}
	}
	
	private void reloadCursor() {
		try {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			cursor = getDatabase().query(
					"users", 
					null, 
					null, 
					null,
					null,
					null,
					UsersColumns.lastAnswersColumn + " DESC"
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
			// User reads the cursor's current row, so moveToPosition must run first.
			User user = new User(cursor);
			textViewUserName.setText(user.name);
			// For example, 12.34 answers per minute shows as "12.3".
			String points = String.format("%.1f", user.lastAnswersPerMinute);
			textViewUserPoints.setText(points);

			// A new listener per row ties the click to this row's User; rows are inflated fresh on
			// every call and never reused from convertView.
			rowView.setOnClickListener(new UserItemClickListener(this, user));
			
		} catch (Throwable e) {
			CommonUtils.checkThread();
		}

		return rowView;
	}
	
	@Override
	public final int getCount() {
		int retval = 0;
		try {
			// Counts rows only while the cursor is open or after a successful requery; a null
			// cursor's exception is caught and leaves zero.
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
