/*
 * Represents a player and their game settings. It loads one user row by id and saves a user by
 * inserting or updating the users row. Saving a new user looks up the generated id by name
 * afterwards, so the same object can later be saved as an update.
 */
package calveVia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import calveVia.CatAndMath.ActivityMain;
import calveVia.CatAndMath.CommonUtils;
import calveVia.CatAndMath.R;

public final class User
{
	public Integer	userId;
	public String name;
	public int maxSecondsPerGame;
	public int maxSecondsToAnswer;
	public int maxValuePerProblem;
	public boolean showNegativeNumbers;
	public float	lastAnswersPerMinute;

	/**
	 * Create a new User
	 *
	 */
	public User()
	{
		// These defaults are also the fallback values when reading from a cursor fails partway
		// through.
		userId = null;
		name = "";
		maxSecondsPerGame = 2;
		maxSecondsToAnswer = 30;
		maxValuePerProblem = 10;
		showNegativeNumbers = false;
		lastAnswersPerMinute = 0;
	}

	/**
	 * Load an existent user from database
	 *
	 * @param cur The cursor positioned on a user row
	 */
	public User(Cursor cur)
	{
		userId = null;
		name = "";
		maxSecondsPerGame = 2;
		maxSecondsToAnswer = 30;
		maxValuePerProblem = 10;
		showNegativeNumbers = false;
		lastAnswersPerMinute = 0;

		try
		{
			userId = cur.getInt(UsersColumns.idColumn.index);
			name = cur.getString(UsersColumns.nameColumn.index);
			// maxMinutesAllowedPerGame is read into maxSecondsPerGame, and save writes that field
			// back to the same column.
			maxSecondsPerGame = cur.getInt(UsersColumns.maxMinutesColumn.index);
			maxSecondsToAnswer = cur.getInt(UsersColumns.maxSecondsColumn.index);
			maxValuePerProblem = cur.getInt(UsersColumns.maxValueColumn.index);
			// The flag is stored as an integer; only 1 counts as true.
			showNegativeNumbers = (cur.getInt(UsersColumns.showNegativeColumn.index) == 1);
			lastAnswersPerMinute = cur.getFloat(UsersColumns.lastAnswersColumn.index);
		}
		catch (Throwable t)
		{
			CommonUtils.checkThread();
		}
	}

	public final boolean save(Context context)
	{
		SQLiteDatabase database = null;
		// Trimming comes first, so a name made only of spaces counts as empty and is rejected.
		if (this.name != null)
			this.name = this.name.trim();
		if (TextUtils.isEmpty(this.name))
		{
			// Name must be not empty
			CommonUtils.showToast(context, R.string.nameIsEmpty);
			return false;
		}
		try
		{
			database = DatabaseHelper.openWritableDatabase(context);
			// A null userId means a new row is inserted; otherwise the row with that id is
			// updated. The name is passed as a bound argument, and the numbers are written
			// straight into the SQL text. Inserting a name that already exists replaces that
			// user's row because of the table's ON CONFLICT REPLACE rule.
			database.execSQL((this.userId == null ?
					"INSERT INTO users (" +
					UsersColumns.nameColumn + ", " +
					UsersColumns.maxMinutesColumn + ", " +
					UsersColumns.maxSecondsColumn + ", " +
					UsersColumns.maxValueColumn + ", " +
					UsersColumns.showNegativeColumn + ", " +
					UsersColumns.lastAnswersColumn +
					") " +
					"VALUES (?, " +
					String.valueOf(this.maxSecondsPerGame) + ", " +
					String.valueOf(this.maxSecondsToAnswer) + ", " +
					String.valueOf(this.maxValuePerProblem) + ", " +
					(this.showNegativeNumbers == true ? "1" : "0") + ", " +
					this.lastAnswersPerMinute + ")"
					:
					"UPDATE users" +
					" SET " +
					UsersColumns.nameColumn + " = ?, " +
					UsersColumns.maxMinutesColumn + " = " + String.valueOf(this.maxSecondsPerGame) + ", " +
					UsersColumns.maxSecondsColumn + " = " + String.valueOf(this.maxSecondsToAnswer) + ", " +
					UsersColumns.maxValueColumn + " = " + String.valueOf(this.maxValuePerProblem) + ", " +
					UsersColumns.showNegativeColumn + " = " + (this.showNegativeNumbers == true ? "1" : "0") + ", " +
					UsersColumns.lastAnswersColumn + " = " + String.valueOf(this.lastAnswersPerMinute) +
					" WHERE " + UsersColumns.idColumn + " = " + String.valueOf(this.userId)
					), new Object[] { this.name });

			ActivityMain.refreshAdapter();

			// The INSERT through execSQL returns no row id, so the new id is fetched by the name,
			// which is unique.
			if (this.userId == null)
			{
				String where = UsersColumns.nameColumn + " = ?";
				Cursor cur = null;
				try
				{
					cur = database.query("users", null, where, new String[] { this.name }, null, null, null);
					if (!cur.moveToFirst())
                        throw new Exception("Failed to find user");
					this.userId = cur.getInt(UsersColumns.idColumn.index);
				}
				finally
				{
					if (cur!=null && !cur.isClosed())
						cur.close();
				}
			}

			// True only when the user now has an id; an error on any earlier step leads to false.
			return (this.userId != null);
		}
		catch (Throwable t)
		{
			CommonUtils.checkThread();
		}
		finally
		{
			DatabaseHelper.closeDatabase(database);
		}
		return false;
	}

	/**
	 * Returns null when no row has this id or when reading fails.
	 */
	public static User loadUser(Context context, int userId)
	{
		SQLiteDatabase database = null;
		try
		{
			database = DatabaseHelper.openReadableDatabase(context);
			String where = UsersColumns.idColumn + " = " + String.valueOf(userId);
			Cursor cur = null;

			try
			{
				cur = database.query("users", null, where, null, null, null, null);
				if (cur.moveToFirst())
					return new User(cur);
			}
			finally
			{
				if (cur!=null && !cur.isClosed())
					cur.close();
			}
		}
		catch (Throwable t)
		{
			CommonUtils.checkThread();
		}
		finally
		{
			DatabaseHelper.closeDatabase(database);
		}

		return null;
	}
}
