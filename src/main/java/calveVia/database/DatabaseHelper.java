/*
 * Creates the SQLite schema for users, problems and scores, and keeps the per-problem statistics
 * used to pick practice problems. nextProblem, updateProbability and recordAnswer each open their
 * own database through a new helper instance and close the cursor and database in a finally block,
 * so no connection is shared between calls. recordAnswer updates one problem's counters and
 * average response time. updateProbability turns the counters of one operation into stored
 * probabilities. nextProblem reads those probabilities to decide whether to keep a freshly
 * generated problem or swap it for a stored one. Errors are caught and handed to CommonUtils
 * rather than thrown to callers.
 */
package calveVia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import calveVia.CatAndMath.CommonUtils;
import calveVia.CatAndMath.Operation;
import calveVia.CatAndMath.Problem;

import java.util.Date;
import java.util.Random;

public final class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Stored by the constructor; the static methods never read it and use the Context passed to
	 * them instead.
	 */
	Context	context;

	/**
	 * The UNIQUE pair (userId, date) with ON CONFLICT IGNORE means a second score for the same
	 * user and the same date value is silently dropped, not raised as an error.
	 */
	private final static String	scoresTableSql	=
		"create table scores (" +
		ScoresColumns.idColumn + " INTEGER primary key autoincrement, " +
		ScoresColumns.userIdColumn + " TEXT NOT NULL, " +
		ScoresColumns.dateColumn + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
		ScoresColumns.additionsColumn + " INTEGER NOT NULL DEFAULT 0, " +
		ScoresColumns.subtractionsColumn + " INTEGER NOT NULL DEFAULT 0, " +
		ScoresColumns.multiplicationsColumn + " INTEGER NOT NULL DEFAULT 0, " +
		ScoresColumns.divisionsColumn + " INTEGER NOT NULL DEFAULT 0, " +
		ScoresColumns.goodAnswersColumn + " INTEGER NOT NULL DEFAULT 0, " +
		ScoresColumns.wrongAnswersColumn + " INTEGER NOT NULL DEFAULT 0, " +
		ScoresColumns.totalTimeColumn + " REAL NOT NULL DEFAULT 0, " +
		" UNIQUE (" + ScoresColumns.userIdColumn + ", " + ScoresColumns.dateColumn + ") ON CONFLICT IGNORE)";

	/**
	 * One row per user, operation and operand pair; the UNIQUE clause ignores duplicate inserts. A
	 * new row starts with probability 1, so nextProblem keeps it until updateProbability lowers
	 * it.
	 */
	private final static String	problemsTableSql	=
		"create table problems (" +
		ProblemsColumns.idColumn + " INTEGER primary key autoincrement, " +
		ProblemsColumns.userIdColumn + " TEXT NOT NULL, " +
		ProblemsColumns.operationColumn + " TEXT NOT NULL, " +
		ProblemsColumns.topNumberColumn + " INTEGER NOT NULL, " +
		ProblemsColumns.bottomNumberColumn + " INTEGER NOT NULL, " +
		ProblemsColumns.timesCorrectColumn + " INTEGER NOT NULL DEFAULT 0, " +
		ProblemsColumns.timesIncorrectColumn + " INTEGER NOT NULL DEFAULT 0, " +
		ProblemsColumns.averageResponseColumn + " INTEGER NOT NULL DEFAULT 0, " +
		ProblemsColumns.lastAskedColumn + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
		ProblemsColumns.probabilityColumn + " REAL DEFAULT 1," +
		" UNIQUE (" +
		ProblemsColumns.userIdColumn + ", " +
		ProblemsColumns.operationColumn + ", " +
		ProblemsColumns.topNumberColumn + ", " +
		ProblemsColumns.bottomNumberColumn + ") ON CONFLICT IGNORE)";

	/**
	 * ON CONFLICT REPLACE on name means inserting a name that already exists deletes the old row
	 * and inserts a new one with a new _id.
	 */
	private final static String	usersTableSql	=
		"create table users (" +
		UsersColumns.idColumn + " INTEGER primary key autoincrement, " +
		UsersColumns.nameColumn + " TEXT NOT NULL, " +
		UsersColumns.maxMinutesColumn + " INTEGER NOT NULL, " +
		UsersColumns.maxSecondsColumn + " INTEGER NOT NULL, " +
		UsersColumns.maxValueColumn + " INTEGER NOT NULL, " +
		UsersColumns.showNegativeColumn + " BOOLEAN," +
		UsersColumns.lastAnswersColumn + " REAL DEFAULT 0," +
		" UNIQUE (" +
		UsersColumns.nameColumn + ")" +
		" ON CONFLICT REPLACE)";

	/**
	 * Returns null when opening fails; the Throwable goes to CommonUtils.checkMainThread and is
	 * not rethrown, so callers get a null database.
	 */
	public static SQLiteDatabase openWritableDatabase(Context newContext)
	{
		SQLiteDatabase database = null;
		try
		{
			DatabaseHelper databaseHelper = new DatabaseHelper(newContext);
			database = databaseHelper.getWritableDatabase();
		}
		catch (Throwable t)
		{
			CommonUtils.checkMainThread();
		}
		return database;
	}

	/**
	 * Same as openWritableDatabase but asks for a readable database; null on failure.
	 */
	public static SQLiteDatabase openReadableDatabase(Context newContext)
	{
		SQLiteDatabase database = null;
		try
		{
			DatabaseHelper databaseHelper = new DatabaseHelper(newContext);
			database = databaseHelper.getReadableDatabase();
		}
		catch (Throwable t)
		{
			CommonUtils.checkMainThread();
		}
		return database;
	}

	/**
	 * Accepts null or already closed databases, so finally blocks can call it without checking
	 * first.
	 */
	public static void closeDatabase(SQLiteDatabase database)
	{
		try
		{
			if (database != null && database.isOpen())
				database.close();
		}
		catch (Throwable t)
		{
			CommonUtils.checkThread();
		}
	}

	/**
	 * Starts from a random Problem built from the user's settings. If that problem has no row yet,
	 * the row is inserted and the random problem is returned. Otherwise its stored probability p
	 * is compared with a random draw r in [0,1). If p >= r the random problem is kept; if p < r it
	 * is replaced by a random stored row whose probability is at least p. For example, p = 0.3 and
	 * r = 0.7 leads to a swap, while p = 0.8 and r = 0.7 keeps it. On any error the problem held
	 * at that moment is returned.
	 */
	public static Problem nextProblem(Context context, User user, boolean includeAdditions, boolean includeSubtractions, boolean includeMultiplications, boolean includeDivisions)
	{
		SQLiteDatabase database = null;
		Cursor cursor = null;
		Random random = new Random();
		Problem problem = new Problem(random, user, includeAdditions, includeSubtractions, includeMultiplications, includeDivisions);

		try
		{
			database = DatabaseHelper.openWritableDatabase(context);
			// The operand values and operation are matched by equality; LIMIT "1" is enough
			// because the UNIQUE key allows only one matching row.
			cursor = database.query
			(
				"problems",
				null,
				ProblemsColumns.userIdColumn + " = " + user.userId +
				" AND " + ProblemsColumns.topNumberColumn + " = " + problem.firstValue +
				" AND " + ProblemsColumns.bottomNumberColumn + " = " + problem.secondValue +
				" AND " + ProblemsColumns.operationColumn + " = '" + problem.operation.toString() + "'",
				null,
				null,
				null,
				null,
				"1"
			);

			if ((cursor == null) || !cursor.moveToFirst())
			{
				ContentValues values = new ContentValues();
				values.put(ProblemsColumns.userIdColumn.toString(), user.userId);
				values.put(ProblemsColumns.topNumberColumn.toString(), problem.firstValue);
				values.put(ProblemsColumns.bottomNumberColumn.toString(), problem.secondValue);
				values.put(ProblemsColumns.operationColumn.toString(), problem.operation.toString());
				// Only userId, operands and operation are set; the counters, lastTimeAsked and
				// probability take their column defaults.
				if (database.insertOrThrow("problems", "", values) < 0)
					throw new Exception();
			}
			else
			{
				float randomNum = random.nextFloat();
				// Read by fixed index, so this relies on a null projection returning every column
				// in the order of ProblemsColumns.
				float probability = cursor.getFloat(ProblemsColumns.probabilityColumn.index);

				if (probability < randomNum)
				{
					cursor.close();
					// The first cursor must be closed before it is replaced, or it would leak,
					// because the finally block only sees the newest cursor.
					cursor = database.query
					(
						"problems",
						null,
						buildProblemSelection(user, includeAdditions, includeSubtractions, includeMultiplications, includeDivisions, probability),
						null,
						null,
						null,
						null
					);

					if (cursor.moveToFirst())
					{
						int count = cursor.getCount();
						if (count == 0)
							return problem;
						// nextInt(count) gives 0 to count-1; the cursor sits on row 0 after
						// moveToFirst, so move(randomRow) lands exactly on that row. For example,
						// count 5 and randomRow 3 moves three steps forward to the fourth row.
						int randomRow = random.nextInt(count);
						if (randomRow > 0)
							cursor.move(randomRow);
						problem = new Problem(cursor, random);
					}
				}
			}
		}
		catch (Throwable t)
		{
			CommonUtils.checkThread();
		}
		finally
		{
			// Runs on success, early return and error alike, so every path closes the cursor and
			// database.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			DatabaseHelper.closeDatabase(database);
		}

		return problem;
	}

	/**
	 * Builds the WHERE clause for nextProblem's replacement query. For example, with user 3,
	 * probability 0.5, additions and subtractions chosen, showNegativeNumbers false and a maximum
	 * of 10, the result is "userId = 3 AND probabilityToBeAskedAgain >= 0.5 AND topNumber >=
	 * bottomNumber AND topNumber <= 10 AND bottomNumber <= 10 AND (operation = '...' OR operation
	 * = '...')".
	 */
	private static String buildProblemSelection(User user, boolean includeAdditions, boolean includeSubtractions, boolean includeMultiplications,
			boolean includeDivisions, float probability)
	{
		String selection = null;

		try
		{
			// Column.toString returns the column name, so concatenating Column objects yields
			// plain SQL column names.
			selection = ProblemsColumns.userIdColumn + " = " + user.userId +
				" AND " + ProblemsColumns.probabilityColumn + " >= " + String.valueOf(probability);

			// avoid negative results unless they are allowed
			if ((includeSubtractions || includeDivisions) && user.showNegativeNumbers == false)
				selection += " AND " + ProblemsColumns.topNumberColumn + " >= " + ProblemsColumns.bottomNumberColumn;

			selection += // exclude ones greater than maximum
				" AND " + ProblemsColumns.topNumberColumn + " <= " + user.maxValuePerProblem +
				" AND " + ProblemsColumns.bottomNumberColumn + " <= " + user.maxValuePerProblem;

			// specify desired operations
			String operations = "";
			// Each later clause gets an " OR " prefix only when operations already holds text, so
			// the first chosen operation never starts with OR.
			if (includeAdditions)
				operations = ProblemsColumns.operationColumn + " = '" + Operation.Addition + "'";
			if (includeSubtractions)
				operations = (TextUtils.isEmpty(operations) ? operations : operations + " OR ") +
					ProblemsColumns.operationColumn + " = '" + Operation.Subtraction + "'";
			if (includeMultiplications)
				operations = (TextUtils.isEmpty(operations) ? operations : operations + " OR ") +
					ProblemsColumns.operationColumn + " = '" + Operation.Multiplication + "'";
			if (includeDivisions)
				operations = (TextUtils.isEmpty(operations) ? operations : operations + " OR ") +
					ProblemsColumns.operationColumn + " = '" + Operation.Division + "'";

			// The throw is caught below, so when no operation is chosen the selection built so far
			// is returned without an operation clause.
			if (TextUtils.isEmpty(operations))
				throw new Exception("Need to choose at least one operation to return a problem");

			selection += " AND (" + operations + ")";
		}
		catch (Throwable t)
		{
			CommonUtils.checkThread();
		}

		return selection;
	}

	/**
	 * Recomputes probabilityToBeAskedAgain for all of one user's problems with one operation,
	 * using two passes over the same cursor. The first pass finds the largest average response
	 * time and the lowest and highest (misses - correct) value. The second pass stores the larger
	 * of the normalized difference and the normalized time for each row.
	 */
	public static void updateProbability(Context context, int userId, Operation operation)
	{
		SQLiteDatabase db = null;
		Cursor cur = null;
		try
		{
			String where = ProblemsColumns.userIdColumn + " = " + String.valueOf(userId) +
						   " AND " + ProblemsColumns.operationColumn + " = '" + operation.name() + "'";
			db = openWritableDatabase(context);
			cur = db.query("problems",
						   null,
						   where,
						   null,
						   null,
						   null,
						   null);

			// find maximums (for purposes of normalization)
			float maxAmountTime = 0;
			// The minimum and maximum start at 0, so the range always includes 0 even when every
			// difference is positive or every one is negative.
			float missAndCorrectDifferenceMinimum = 0;
			float missAndCorrectDifferenceMaximum = 0;

			while (cur.moveToNext())
			{
				int correct = cur.getInt(ProblemsColumns.timesCorrectColumn.index);
				int miss = cur.getInt(ProblemsColumns.timesIncorrectColumn.index);
				int time = cur.getInt(ProblemsColumns.averageResponseColumn.index);
				if (time > maxAmountTime)
					maxAmountTime = time;
				int diff = miss - correct;
				if (diff < missAndCorrectDifferenceMinimum)
					missAndCorrectDifferenceMinimum = diff;
				if (diff > missAndCorrectDifferenceMaximum)
					missAndCorrectDifferenceMaximum = diff;
			}
			float missAndCorrectDifferenceRange = missAndCorrectDifferenceMaximum - missAndCorrectDifferenceMinimum;

			// moveToFirst rewinds the cursor that the first loop left past its last row.
			if (cur.moveToFirst())
			{
				do
				{
					// Each row has its own try, so a failed update skips only that row and the
					// loop goes on.
					try
					{
						// update probability for each one
						int id = cur.getInt(ProblemsColumns.idColumn.index);
						float correct = cur.getInt(ProblemsColumns.timesCorrectColumn.index);
						float miss = cur.getInt(ProblemsColumns.timesIncorrectColumn.index);
						float time = cur.getInt(ProblemsColumns.averageResponseColumn.index);
						float diff = miss - correct;
						// Maps the difference onto 0..1. For example, with differences -2, 0 and 3
						// (minimum -2, range 5), a row with difference 0 gets (0 + 2) / 5 = 0.4.
						// When the range is 0, every row gets 1.
						float probability = (missAndCorrectDifferenceRange != 0 ? ((diff - missAndCorrectDifferenceMinimum) / missAndCorrectDifferenceRange) : 1);
						// Time relative to the slowest problem; 600 ms against a maximum of 1200
						// ms gives 0.5. When every time is 0, the value is 1.
						float probabilityTime = (maxAmountTime != 0 ? (time / maxAmountTime) : 1);
						// The larger score wins, so a problem that is either often missed or slow
						// to answer stays likely to be asked; 0.4 against 0.5 stores 0.5.
						probability = (probability > probabilityTime ? probability : probabilityTime);
						where = ProblemsColumns.idColumn + " = " + String.valueOf(id);
						ContentValues values = new ContentValues();
						values.put(ProblemsColumns.probabilityColumn.toString(), probability);
						db.update("problems", values, where, null);
					}
					catch (Throwable t)
					{
						CommonUtils.checkThread();
					}
				}
				while (cur.moveToNext());
			}
		}
		catch (Throwable t)
		{
			CommonUtils.checkThread();
		}
		finally
		{
			if (cur != null && !cur.isClosed())
				cur.close();
			closeDatabase(db);
		}
	}

	/**
	 * Records one answer for an existing problem row. A missing row throws, and the exception is
	 * caught, so nothing is written. The stored probability is left unchanged; updateProbability
	 * recomputes it.
	 */
	public static void recordAnswer(Context context, int userId, Operation operation, int firstValue, int secondValue, boolean answeredCorrectly, long elapsedTime)
	{
		SQLiteDatabase database = null;
		Cursor cursor = null;

		try
		{
			String where = ProblemsColumns.userIdColumn + " = " + String.valueOf(userId) +
				" AND " +
				ProblemsColumns.operationColumn + " = '" + operation.name() + "'" +
				" AND " +
				ProblemsColumns.topNumberColumn + " = " + String.valueOf(firstValue) +
				" AND " +
				ProblemsColumns.bottomNumberColumn + " = " + String.valueOf(secondValue);

			database = DatabaseHelper.openWritableDatabase(context);
			cursor = database.query
			(
				"problems",
				null,
				where,
				null,
				null,
				null,
				null
			);

			if ((cursor == null) || !cursor.moveToFirst())
				throw new Exception("Could not update track");
			else
			{
				int id = cursor.getInt(ProblemsColumns.idColumn.index);
				int correct = cursor.getInt(ProblemsColumns.timesCorrectColumn.index);
				int miss = cursor.getInt(ProblemsColumns.timesIncorrectColumn.index);
				long time = cursor.getLong(ProblemsColumns.averageResponseColumn.index);
				// A correct answer raises the correct count and blends in the new time. A wrong
				// answer raises only the miss count and keeps the stored time.
				if (answeredCorrectly)
				{
					correct++;
					// Weighted average with the previous response time
					if (time > 0)
						elapsedTime = (time * 2 + elapsedTime) / 3;
					// With a stored 900 ms and a new 600 ms the value becomes (1800 + 600) / 3 =
					// 800 using long division. A stored 0 means there is no earlier time, so the
					// new time is taken as it is.
					time = elapsedTime;
				}
				else
					miss++;
				where = ProblemsColumns.idColumn + " = " + String.valueOf(id);
				ContentValues values = new ContentValues();
				values.put(ProblemsColumns.timesCorrectColumn.toString(), correct);
				values.put(ProblemsColumns.timesIncorrectColumn.toString(), miss);
				values.put(ProblemsColumns.averageResponseColumn.toString(), time);
				Date date = new Date();
				// Written as epoch milliseconds, not in the CURRENT_TIMESTAMP text form that the
				// column default uses.
				values.put(ProblemsColumns.lastAskedColumn.toString(), date.getTime());
				database.update("problems", values, where, null);
			}
		}
		catch (Throwable t)
		{
			CommonUtils.checkThread();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			DatabaseHelper.closeDatabase(database);
		}
	}

	private DatabaseHelper(Context context)
	{
		// Opens "CatAndMath.db" at schema version 1 with the default cursor factory.
		super(context, "CatAndMath.db", null, 1);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase database)
	{
		try
		{
			// If creation fails, all three tables are dropped and created again; a failure on that
			// second attempt is not caught and leaves onCreate.
			createTables(database);
		}
		catch (Throwable t)
		{
			CommonUtils.checkThread();

			// If there is an error here - we recreate the tables.
			database.execSQL("DROP TABLE IF EXISTS problems");
			database.execSQL("DROP TABLE IF EXISTS scores");
			database.execSQL("DROP TABLE IF EXISTS users");

			createTables(database);
		}
	}

	private static void createTables(SQLiteDatabase database)
	{
		database.execSQL(usersTableSql);
		database.execSQL(problemsTableSql);
		database.execSQL(scoresTableSql);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		try
		{
			Log.d("CatAndMathDatabase", "onUpgrade() from " + oldVersion + " to " + newVersion);

			// If there is an error here - we do not recreate the tables.
			if (oldVersion != 1)
				if (database == null || database.isReadOnly() || !database.isOpen())
					getWritableDatabase();
		}
		catch (SQLException e)
		{
			CommonUtils.checkThread();
		}
	}
}
