/*
 * Holds one play session's per-operation counts and answer totals, loads a stored score from a
 * cursor, and saves a score. Saving turns the session time into correct answers per minute,
 * inserts a scores row, and copies that rate into the user's lastAnswersPerMinute. A Score built
 * from a user id takes the current time as its date, and that date is stored as epoch
 * milliseconds.
 */
package calveVia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import calveVia.CatAndMath.CommonUtils;

import java.util.Date;

public final class Score
{
	public Integer userId;
	public Date date;
	public int additions;
	public int subtractions;
	public int multiplications;
	public int divisions;
	public int goodAnswers;
	public int wrongAnswers;
	public float totalTime;

	/**
	 * Create a Score to be saved
	 *
	 * @param userId The user that answered the problem
	 */
	public Score(int userId)
	{
		this.userId = null;
		this.date = null;
		this.additions = 0;
		this.subtractions = 0;
		this.multiplications = 0;
		this.divisions = 0;
		this.goodAnswers = 0;
		this.wrongAnswers = 0;
		this.totalTime = 0;
		this.date = new Date();
		this.userId = userId;
	}

	/**
	 * Load a score from a specific cursor from the database
	 *
	 * @param cur The cursor positioned on a score row
	 */
	public Score(Cursor cur)
	{
		this.userId = null;
		this.date = null;
		this.additions = 0;
		this.subtractions = 0;
		this.multiplications = 0;
		this.divisions = 0;
		this.goodAnswers = 0;
		this.wrongAnswers = 0;
		this.totalTime = 0;
		try
		{
			this.userId = cur.getInt(ScoresColumns.userIdColumn.index);
			// The date is read back as epoch milliseconds, the same form that saveScore writes.
			this.date = new Date(cur.getLong(ScoresColumns.dateColumn.index));
			this.additions = cur.getInt(ScoresColumns.additionsColumn.index);
			this.subtractions = cur.getInt(ScoresColumns.subtractionsColumn.index);
			this.multiplications = cur.getInt(ScoresColumns.multiplicationsColumn.index);
			this.divisions = cur.getInt(ScoresColumns.divisionsColumn.index);
			this.goodAnswers = cur.getInt(ScoresColumns.goodAnswersColumn.index);
			this.wrongAnswers = cur.getInt(ScoresColumns.wrongAnswersColumn.index);
			this.totalTime = cur.getFloat(ScoresColumns.totalTimeColumn.index);
		}
		catch (Throwable t)
		{
			CommonUtils.checkThread();
		}
	}

	/**
	 * Returns false without writing anything when no addition, subtraction, multiplication or
	 * division was counted. It also returns false on any error, and true once both the insert and
	 * the user update have run.
	 */
	public final boolean saveScore(Context context, long totalTimeMilliseconds)
	{
		SQLiteDatabase database = null;
		if ((this.additions + this.subtractions + this.multiplications + this.divisions) == 0)
			return false;
		try
		{
			// Converts the elapsed time to correct answers per minute: 12 good answers in 180000
			// ms give 12 * 60000 / 180000 = 4.0. A time of 0 or less keeps the current totalTime
			// and avoids dividing by zero.
			if (totalTimeMilliseconds > 0)
				this.totalTime = this.goodAnswers * 60000.0F / totalTimeMilliseconds;

			database = DatabaseHelper.openWritableDatabase(context);
			// Values are concatenated into the SQL text. Because of the UNIQUE (userId, date)
			// rule, a second save with the same date is ignored.
			database.execSQL("INSERT INTO scores (" +
							 ScoresColumns.userIdColumn + ", " +
							 ScoresColumns.dateColumn + ", " +
							 ScoresColumns.additionsColumn + ", " +
							 ScoresColumns.subtractionsColumn + ", " +
							 ScoresColumns.multiplicationsColumn + ", " +
							 ScoresColumns.divisionsColumn + ", " +
							 ScoresColumns.goodAnswersColumn + ", " +
							 ScoresColumns.wrongAnswersColumn + ", " +
							 ScoresColumns.totalTimeColumn +
							 ") " +
							 "VALUES (" +
							 this.userId + ", " +
							 String.valueOf(this.date.getTime()) + ", " +
							 this.additions + ", " +
							 this.subtractions + ", " +
							 this.multiplications + ", " +
							 this.divisions + ", " +
							 this.goodAnswers + ", " +
							 this.wrongAnswers + ", " +
							 this.totalTime +
							 ")");

			ContentValues values = new ContentValues();
			// Stores the same rate on the user row so it can be read without querying scores.
			values.put(UsersColumns.lastAnswersColumn.toString(), this.totalTime);
			database.update("users", values, UsersColumns.idColumn + " = " + this.userId, null);
			return true;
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
}
