/*
 * Covers the player screen from the main list. Creating a player hides the delete and email
 * buttons and the tabs; editing shows them. The tests also cover name checks, deleting with
 * confirmation, the learning and scores tabs, and the statistics e-mail. Each screen is built from
 * the intent that the previous screen started, so the extras passed between screens are checked
 * along the way.
 */
package calveVia.CatAndMath;

import static calveVia.CatAndMath.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import calveVia.database.Score;
import calveVia.database.User;

@RunWith(RobolectricTestRunner.class)
public class ActivityUserTest {
	@Before
	public void setUp() {
		hostSounds();
	}

	private static ActivityUser launchUser(Intent intent) {
		// Fails the test if the intent that was actually started targets some other screen.
		assertEquals(ActivityUser.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityUser.class, intent).setup().get();
	}

	/** Edit user from the player's options on the main list. */
	private static ActivityUser editFirstPlayer() {
		ActivityMain main = launchMain();
		tapRow(main, 0).findViewById(R.id.ImageButtonOption2).performClick();
		// The options dialog's second button is Edit user; the test then launches the intent it
		// started.
		return launchUser(shadowOf(main).getNextStartedActivity());
	}

	private static void typeAndOk(ActivityUser screen, String name) {
		((EditText) screen.findViewById(R.id.EditTextName)).setText(name);
		screen.findViewById(R.id.ButtonOk).performClick();
	}

	/** Starts a tab's content with the intent the tab carries, as Robolectric can't embed it. */
	private static ListView tabList(Class<? extends Activity> tab, int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), tab).putExtra("userId", userId);
		return Robolectric.buildActivity(tab, intent).setup().get().findViewById(R.id.ListViewStats);
	}

	private static String row(ListView list, int position, int textView) {
		// Builds a row view straight from the adapter and returns the text of one of its
		// TextViews.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textView)).getText().toString();
	}

	@Test
	public void createsAPlayerWithTheTrimmedName() {
		ActivityMain main = launchMain();
		main.findViewById(R.id.ImageButtonCreateUser).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// A new player is opened with a userId extra of -1.
		assertEquals(-1, intent.getIntExtra("userId", 0));
		ActivityUser screen = launchUser(intent);
		assertEquals(View.GONE, screen.findViewById(R.id.ButtonDelete).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ButtonEmail).getVisibility());
		assertEquals(View.GONE, screen.getTabHost().getVisibility());

		// A name that is only spaces is rejected with a toast and the screen stays open.
		typeAndOk(screen, "   ");
		assertEquals("The name must not be empty", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		// Spaces around the name are trimmed before saving, and the main list is refreshed with
		// the new player.
		typeAndOk(screen, "  Bob ");
		assertTrue(screen.isFinishing());
		ListView list = main.findViewById(R.id.ListView01);
		assertEquals("Bob", row(list, 0, R.id.TextViewUserName));
	}

	@Test
	public void cancelClosesWithoutSaving() {
		ActivityMain main = launchMain();
		main.findViewById(R.id.ImageButtonCreateUser).performClick();
		ActivityUser screen = launchUser(shadowOf(main).getNextStartedActivity());
		((EditText) screen.findViewById(R.id.EditTextName)).setText("Bob");
		screen.findViewById(R.id.ButtonCancel).performClick();
		assertTrue(screen.isFinishing());
		// The query checks that Cancel stored no named player.
		assertEquals(0, count("SELECT * FROM users WHERE name != ?", ""));
	}

	@Test
	public void editsAPlayersName() {
		User ann = savedPlayer("Ann");
		ActivityUser screen = editFirstPlayer();
		assertEquals("Ann", ((EditText) screen.findViewById(R.id.EditTextName)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ButtonDelete).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ButtonEmail).getVisibility());
		// An existing player opens on the learning tab.
		assertEquals("learning", screen.getTabHost().getCurrentTabTag());
		typeAndOk(screen, "Anna");
		assertTrue(screen.isFinishing());
		assertEquals("Anna", User.loadUser(screen, ann.userId).name);
	}

	@Test
	public void deletesAPlayerAndTheirProblemsOnlyWhenConfirmed() {
		User ann = savedPlayer("Ann");
		addProblem(ann.userId, "Multiplication", 3, 4, 0, 0, 0, 1);
		ActivityUser screen = editFirstPlayer();

		screen.findViewById(R.id.ButtonDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this player?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// An AlertDialog button reaches its listener through a message on the main looper, so idle
		// runs it before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		assertNotNull(User.loadUser(screen, ann.userId));

		screen.findViewById(R.id.ButtonDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertNull(User.loadUser(screen, ann.userId));
		// Deleting the player also removes their problem rows.
		assertEquals(0, count("SELECT * FROM problems WHERE userId = ?", ann.userId));
		// The main list's shared adapter is updated and now holds no players.
		assertEquals(0, ActivityMain.adapter.getCount());
	}

	@Test
	public void learningTabListsProblemsLeastKnownFirst() {
		User ann = savedPlayer("Ann");
		addProblem(ann.userId, "Multiplication", 7, 8, 0, 0, 0, 0.75f);
		addProblem(ann.userId, "Multiplication", 3, 4, 0, 0, 0, 0.25f);
		// The row with the lower probability to be asked again, 0.25, comes first and is shown as
		// 75.0 known.
		ListView list = tabList(ActivityUserLearning.class, ann.userId);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("3 x 4", row(list, 0, R.id.TextViewUserName));
		assertEquals("75.0/%", row(list, 0, R.id.TextViewUserPoints));
		assertEquals("7 x 8", row(list, 1, R.id.TextViewUserName));
	}

	@Test
	public void scoresTabListsNewestFirst() {
		User ann = savedPlayer("Ann");
		Score older = new Score(ann.userId);
		// The older score gets a fixed past date; the newer one keeps the date the Score
		// constructor gives it.
		older.date = new java.util.Date(1000000000000L);
		older.additions = older.goodAnswers = 4;
		// With a 60000 argument the points shown equal goodAnswers, so 4 is listed as 4.0 and 9 as
		// 9.0.
		older.saveScore(RuntimeEnvironment.getApplication(), 60000);
		Score newer = new Score(ann.userId);
		newer.additions = newer.goodAnswers = 9;
		newer.saveScore(RuntimeEnvironment.getApplication(), 60000);
		ListView list = tabList(ActivityUserScores.class, ann.userId);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("9.0", row(list, 0, R.id.TextViewUserPoints));
		assertEquals("4.0", row(list, 1, R.id.TextViewUserPoints));
		// Scores are labelled with their date, formatted with these Formatter patterns.
		assertEquals(String.format("%tD %tl:%tM %tp", older.date, older.date, older.date, older.date),
				row(list, 1, R.id.TextViewUserName));
	}

	@Test
	public void emailsProblemsAndScores() {
		User ann = savedPlayer("Ann");
		addProblem(ann.userId, "Multiplication", 3, 4, 0, 0, 0, 0.25f);
		Score score = new Score(ann.userId);
		score.additions = score.goodAnswers = 2;
		score.saveScore(RuntimeEnvironment.getApplication(), 60000);
		ActivityUser screen = editFirstPlayer();
		screen.findViewById(R.id.ButtonEmail).performClick();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		// The statistics go out through a mailto SENDTO intent, so only e-mail apps handle it.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("Cat and Math statistics", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("Statistics for Ann"));
		// The body holds one line per problem with its known percentage and one line per score
		// with its points and the count of additions marked (+).
		assertTrue(body, body.contains("3 x 4\t\t\t75.0/%"));
		assertTrue(body, body.contains("\t\t\t2.0\t\t\t2(+)"));
	}
}
