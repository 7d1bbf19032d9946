/*
 * Confirmation handler that deletes a user. It opens a writable database, removes the user's row
 * from "users" and their rows from "problems", then refreshes the main list through
 * ActivityMain.refreshAdapter. The database is closed in finally even when a delete throws.
 */
package calveVia.database;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import calveVia.CatAndMath.ActivityMain;
import calveVia.CatAndMath.CommonUtils;

public final class UserDeleteListener implements DialogInterface.OnClickListener {

	final User user;
	private final Activity activity;
	
	public UserDeleteListener(User user, Activity activity) {
		this.user = user;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SQLiteDatabase db = null;
		try {
			db = DatabaseHelper.openWritableDatabase(activity);
			db.delete("users", UsersColumns.idColumn + " = " + user.userId, null);
			db.delete("problems", ProblemsColumns.userIdColumn + " = " + user.userId, null);
			
			ActivityMain.refreshAdapter();
		} catch (Throwable e) {
			CommonUtils.checkThread();
		} finally {
			DatabaseHelper.closeDatabase(db);
		}
		// These run even after a caught failure, so the screen closes whether or not the rows were
		// deleted.
		activity.finish();
		dialog.cancel();
	}
	
}
