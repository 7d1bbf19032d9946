/*
 * Checks the problem table logic in DatabaseHelper against a real Robolectric database. The tests
 * cover choosing the next problem and storing a new one, counting answers and averaging their
 * times, and recomputing the probability of each problem being asked again. Each test saves a
 * player Ann and compares the table row by row through a compact text form.
 */
package calveVia.database;

import static calveVia.CatAndMath.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calveVia.CatAndMath.Operation;
import calveVia.CatAndMath.Problem;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private Context context;
	private User user;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		user = savedPlayer("Ann");
	}

	/** Each row of the player's problems as "top bottom correct miss millis probability". */
	private String rows(String operation) {
		SQLiteDatabase db = DatabaseHelper.openReadableDatabase(context);
		StringBuilder rows = new StringBuilder();
		// Ordering by topNumber then userId keeps the text stable; the probability is rounded to
		// two decimals.
		try (Cursor c = db.rawQuery("SELECT topNumber, bottomNumber, timesAnsweredCorrectly, timesAnsweredIncorrectly,"
				+ " averageResponseMilliseconds, probabilityToBeAskedAgain FROM problems WHERE operation = ?"
				+ " ORDER BY topNumber, userId", new String[] { operation })) {
			while (c.moveToNext()) {
				rows.append(String.format("%d %d %d %d %d %.2f;", c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3),
						c.getInt(4), c.getFloat(5)));
			}
		} finally {
			db.close();
		}
		return rows.toString();
	}

	@Test
	public void nextProblemStoresAProblemItHasNotSeen() {
		// A maximum of 0 leaves 0 x 0 as the only possible problem; it is stored once with
		// probability 1 and is not stored again on the second call.
		user.maxValuePerProblem = 0;
		Problem problem = DatabaseHelper.nextProblem(context, user, false, false, true, false);
		assertEquals(Operation.Multiplication, problem.operation);
		assertEquals("0 0 0 0 0 1.00;", rows("Multiplication"));
		DatabaseHelper.nextProblem(context, user, false, false, true, false);
		assertEquals("0 0 0 0 0 1.00;", rows("Multiplication"));
	}

	@Test
	public void nextProblemReplacesAKnownProblemFromTheStoredOnes() {
		user.maxValuePerProblem = 1;
		// With a maximum of 1 and no negatives, these three rows are every subtraction possible,
		// so each draw must come from them and the table must stay unchanged.
		addProblem(user.userId, "Subtraction", 0, 0, 5, 0, 0, 0);
		addProblem(user.userId, "Subtraction", 1, 0, 5, 0, 0, 0);
		addProblem(user.userId, "Subtraction", 1, 1, 5, 0, 0, 0);
		for (int i = 0; i < 20; i++) {
			Problem problem = DatabaseHelper.nextProblem(context, user, false, true, false, false);
			assertEquals(Operation.Subtraction, problem.operation);
			assertTrue(problem.firstValue >= problem.secondValue && problem.firstValue <= 1);
		}
		assertEquals("0 0 5 0 0 0.00;1 0 5 0 0 0.00;1 1 5 0 0 0.00;", rows("Subtraction"));
	}

	@Test
	public void recordAnswerCountsAndWeighsTheResponseTime() {
		addProblem(user.userId, "Addition", 3, 4, 0, 0, 0, 1);
		DatabaseHelper.recordAnswer(context, user.userId, Operation.Addition, 3, 4, true, 3000);
		assertEquals("3 4 1 0 3000 1.00;", rows("Addition"));
		DatabaseHelper.recordAnswer(context, user.userId, Operation.Addition, 3, 4, true, 6000);
		// The second time of 6000 ms moves the average from 3000 to 4000, not to the plain mean of
		// 4500.
		assertEquals("3 4 2 0 4000 1.00;", rows("Addition"));
		DatabaseHelper.recordAnswer(context, user.userId, Operation.Addition, 3, 4, false, 9000);
		// A wrong answer raises the miss count but leaves the average time alone.
		assertEquals("3 4 2 1 4000 1.00;", rows("Addition"));
		DatabaseHelper.recordAnswer(context, user.userId, Operation.Addition, 4, 3, true, 1000);
		// The operands are swapped, so the 3, 4 row is untouched and no row is added.
		assertEquals("3 4 2 1 4000 1.00;", rows("Addition"));
	}

	@Test
	public void updateProbabilityTakesTheLargerOfMissRankAndTime() {
		addProblem(user.userId, "Addition", 1, 1, 3, 0, 1000, 1);
		addProblem(user.userId, "Addition", 2, 2, 0, 1, 0, 1);
		addProblem(user.userId, "Addition", 3, 3, 1, 1, 1000, 1);
		addProblem(user.userId, "Addition", 4, 4, 2, 0, 4000, 1);
		// The other player's row and the Division row must keep their probability of 1.00.
		addProblem(user.userId + 1, "Addition", 5, 5, 9, 0, 1000, 1);
		addProblem(user.userId, "Division", 6, 6, 9, 0, 1000, 1);
		DatabaseHelper.updateProbability(context, user.userId, Operation.Addition);
		// The slowest row, 4000 ms, and the row with only misses both reach 1.00; the row with 3
		// right at 1000 ms drops to 0.25, and the mixed row ends at 0.75.
		assertEquals("1 1 3 0 1000 0.25;2 2 0 1 0 1.00;3 3 1 1 1000 0.75;4 4 2 0 4000 1.00;5 5 9 0 1000 1.00;",
				rows("Addition"));
		assertEquals("6 6 9 0 1000 1.00;", rows("Division"));
	}
}
