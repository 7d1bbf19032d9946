/*
 * Robolectric tests check User and Score persistence against the app's SQLite database. User.save
 * must reject blank names, then update the same row on later saves, and Score.saveScore must
 * compute answers per minute, copy that rate to the player and refuse an empty score.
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAndScoreTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void saveRefusesABlankNameThenInsertsOnceAndUpdates() {
		User user = new User();
		user.name = " \t ";
		// A whitespace-only name counts as blank, so save returns false, shows a toast, assigns no
		// id and writes no row.
		assertFalse(user.save(context));
		assertEquals("The name must not be empty", ShadowToast.getTextOfLatestToast());
		assertNull(user.userId);
		assertEquals(0, count("SELECT * FROM users"));

		user.name = "Ann";
		assertTrue(user.save(context));
		Integer id = user.userId;
		assertNotNull(id);
		user.name = "Anna";
		user.maxValuePerProblem = 99;
		// The second save reuses the id the first one assigned, so it updates the existing row and
		// adds no second one.
		assertTrue(user.save(context));
		assertEquals(id, user.userId);
		assertEquals(1, count("SELECT * FROM users"));
		User loaded = User.loadUser(context, id);
		assertEquals("Anna", loaded.name);
		assertEquals(99, loaded.maxValuePerProblem);
	}

	@Test
	public void saveScoreStoresAnswersPerMinuteAndCopiesItToThePlayer() {
		savedPlayer("Bob");
		User user = savedPlayer("Ann");
		Score score = new Score(user.userId);
		score.additions = 10;
		score.divisions = 4;
		score.goodAnswers = 12;
		score.wrongAnswers = 2;
		assertTrue(score.saveScore(context, 90000));
		// The value 8 matches 12 good answers over 1.5 minutes, reading 90000 as milliseconds.
		assertEquals(8f, score.totalTime, 0.001f);
		assertEquals(8f, User.loadUser(context, user.userId).lastAnswersPerMinute, 0.001f);
		assertEquals(1, count("SELECT * FROM scores"));
		SQLiteDatabase db = DatabaseHelper.openReadableDatabase(context);
		try (Cursor c = db.rawQuery("SELECT * FROM scores", null)) {
			c.moveToFirst();
			Score loaded = new Score(c);
			assertEquals(user.userId, loaded.userId);
			assertEquals(score.date, loaded.date);
		} finally {
			db.close();
		}

		// A Score with no counts set is refused and adds no row.
		assertFalse(new Score(user.userId).saveScore(context, 90000));
		assertEquals(1, count("SELECT * FROM scores"));
	}
}
