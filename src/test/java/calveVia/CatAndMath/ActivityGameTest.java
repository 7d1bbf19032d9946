/*
 * Drives a whole round of the game under Robolectric. A player is saved, the main screen's dialogs
 * start a round with additions only, and the tests tap answer buttons and move the main looper's
 * clock. They then read the results back from the views, the recorded sound players and the
 * database. The round's java.util.Timer runs on its own thread and posts to the main looper, so
 * tests that wait on it go through await. The helpers find the right button from the problem's
 * operands, so the order of the five answer labels never matters.
 */
package calveVia.CatAndMath;

import static calveVia.CatAndMath.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import calveVia.database.DatabaseHelper;
import calveVia.database.User;

@RunWith(RobolectricTestRunner.class)
public class ActivityGameTest {
	/**
	 * Answer buttons in screen order; index i here lines up with MEOWS[i], the sound that a tap on
	 * button i is expected to play.
	 */
	private static final int[] ANSWERS = { R.id.ImageButtonAnswer01, R.id.ImageButtonAnswer02,
			R.id.ImageButtonAnswer03, R.id.ImageButtonAnswer04, R.id.ImageButtonAnswer05 };
	private static final int[] MEOWS = { R.raw.meow01, R.raw.meow02, R.raw.meow03, R.raw.meow04, R.raw.meow05 };
	private ActivityGame game;

	@Before
	public void setUp() {
		hostSounds();
	}

	/**
	 * Cancels the last game's timer after every test so its thread stops and posts nothing into
	 * later tests.
	 */
	@After
	public void stopTimer() {
		if (game != null && game.timer != null) {
			game.timer.cancel();
		}
	}

	/** Index of the button that holds the answer of the addition on screen. */
	private int rightButton() {
		// Rounds here are additions only, so the answer is the sum of the two operands; a result
		// of -1 means no label matched.
		String answer = String.valueOf(game.problem.leftValue + game.problem.rightValue);
		for (int i = 0; i < 5; i++) {
			if (((Button) game.findViewById(ANSWERS[i])).getText().toString().equals(answer)) {
				return i;
			}
		}
		return -1;
	}

	/** The player takes this many seconds, on the game's clock, to tap the right answer. */
	private void answerRightIn(int seconds) {
		// Resetting the start first makes the elapsed time that the game measures at the click
		// equal to the seconds that the looper's clock is advanced.
		game.startTime.setToNow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		game.findViewById(ANSWERS[rightButton()]).performClick();
	}

	private static int drawn(View image) {
		// Resource id the ImageView's drawable was built from, so a test can check which image the
		// game chose.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private int timesAnswered(String column) {
		SQLiteDatabase db = DatabaseHelper.openReadableDatabase(game);
		// The column name is spliced into the SQL text, so only the fixed column names from these
		// tests go in; the sum covers every row of the table.
		try (Cursor c = db.rawQuery("SELECT SUM(" + column + ") FROM problems", null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	/** Lets the round run out and returns the dialog that asks what comes next. */
	private Dialog timeUp() throws InterruptedException {
		// Advances the clock by the whole round. The check on the first button reading "Play
		// again" tells the end-of-round dialog apart from the player options dialog, which uses
		// the same button id with "Play".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(game.totalTimeSeconds));
		assertTrue(await(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			Button first = latest == null ? null : latest.findViewById(R.id.ImageButtonOption1);
			return first != null && latest.isShowing() && "Play again".equals(first.getText().toString());
		}));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void playsARound() throws InterruptedException {
		game = launchGame("Ann");
		assertEquals("1", ((TextView) game.findViewById(R.id.TextViewProblems)).getText().toString());
		assertEquals(R.drawable.plus, drawn(game.findViewById(R.id.ImageViewOperation)));
		int[] digits = { R.drawable.zero, R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four,
				R.drawable.five };
		// The digit images run from zero to five, so this lookup holds only while the new player's
		// operands stay in that range.
		assertEquals(digits[game.problem.leftValue], drawn(game.findViewById(R.id.ImageViewNumberUpRight)));
		assertEquals(digits[game.problem.rightValue], drawn(game.findViewById(R.id.ImageViewNumberBottomRight)));
		// The timer thread updates the clock text through the main looper, so the test waits for a
		// new player's 30-second round to show.
		assertTrue(await(() -> "00:30".equals(
				((TextView) game.findViewById(R.id.TextViewChronometer)).getText().toString())));

		int right = rightButton();
		assertTrue(right >= 0);
		game.findViewById(ANSWERS[right]).performClick();

		assertTrue(playing(MEOWS[right]));
		// Each sound is given a 100 ms length in AppTestSupport, so after 200 ms it has completed
		// and ReleasePlayerListener has released its player, which leaves it in END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(hasPlayer(MEOWS[right], ShadowMediaPlayer.State.END));
		assertEquals(1, timesAnswered("timesAnsweredCorrectly"));
		assertEquals(1, game.score.goodAnswers);
		assertTrue(game.catOffset > 0);
		assertNotNull(game.findViewById(R.id.ImageViewCat).getAnimation());
		assertEquals("2", ((TextView) game.findViewById(R.id.TextViewProblems)).getText().toString());

		// Adding 1 modulo 5 always picks a button other than the right one, so this tap is a wrong
		// answer.
		game.findViewById(ANSWERS[(rightButton() + 1) % 5]).performClick();
		assertEquals(1, timesAnswered("timesAnsweredIncorrectly"));
		assertEquals(1, game.score.wrongAnswers);
	}

	@Test
	public void catCatchingTheMouseShowsTheFight() {
		game = launchGame("Ann");
		// Moves the cat close to the mouse so that one more right answer ends the chase.
		game.catOffset = 330;
		game.findViewById(ANSWERS[rightButton()]).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.ImageViewFight).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.ImageViewCat).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.ImageViewMouse).getVisibility());
		assertTrue(playing(R.raw.angrycat));
	}

	@Test
	public void choicesAreDistinctAndHoldTheAnswerOnce() {
		game = launchGame("Ann");
		// Forty fresh problems check that each one has five distinct labels, one of which is the
		// sum.
		for (int round = 0; round < 40; round++) {
			game.nextProblem();
			Set<String> labels = new HashSet<>();
			for (int id : ANSWERS) {
				labels.add(((Button) game.findViewById(id)).getText().toString());
			}
			assertEquals(5, labels.size());
			assertTrue(rightButton() >= 0);
		}
	}

	@Test
	public void answerPastThePlayersLimitIsNotRecorded() {
		game = launchGame("Ann");
		// Cancelling the timer stops it from replacing the problem while the clock runs past the
		// answer limit, so the late tap still meets the same problem; it is not counted, yet the
		// counter still moves on to 2.
		game.timer.cancel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(game.user.maxSecondsToAnswer + 1));
		game.findViewById(ANSWERS[rightButton()]).performClick();
		assertEquals(0, timesAnswered("timesAnsweredCorrectly"));
		assertEquals(0, game.score.goodAnswers);
		assertEquals("2", ((TextView) game.findViewById(R.id.TextViewProblems)).getText().toString());
	}

	@Test
	public void unansweredProblemIsReplacedPastTheLimit() throws InterruptedException {
		User user = savedPlayer("Ann");
		user.maxSecondsToAnswer = 5;
		user.save(RuntimeEnvironment.getApplication());
		game = startGame(launchMain());
		// With a 5-second limit, idling 6 seconds lets the timer swap in a new problem; that
		// happens on the timer thread, hence await.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(await(() -> game.problemCount == 2));
	}

	@Test
	public void endOfRoundSavesScoreAndRateThenAsks() throws InterruptedException {
		game = launchGame("Ann");
		int userId = game.user.userId;
		// A slow, well known problem, so the answered one is neither the slowest nor the best.
		addProblem(userId, "Addition", 50, 50, 3, 0, 6000, 1);
		// Operands are read before answering because a right answer moves on to the next problem.
		int top = game.problem.firstValue;
		int bottom = game.problem.secondValue;
		answerRightIn(3);

		Dialog question = timeUp();
		assertEquals("I'm done", ((Button) question.findViewById(R.id.ImageButtonOption2)).getText().toString());
		assertEquals("E-mail results", ((Button) question.findViewById(R.id.ImageButtonOption3)).getText().toString());
		SQLiteDatabase db = DatabaseHelper.openReadableDatabase(game);
		try (Cursor score = db.rawQuery("SELECT goodAnswers, totalTimeGoodAnswers FROM scores WHERE userId = ?",
				new String[] { String.valueOf(userId) });
				Cursor problem = db.rawQuery("SELECT probabilityToBeAskedAgain FROM problems"
						+ " WHERE topNumber = ? AND bottomNumber = ?",
						new String[] { String.valueOf(top), String.valueOf(bottom) })) {
			assertTrue(score.moveToFirst());
			assertEquals(1, score.getInt(0));
			// One right answer in 3 seconds is 60 / 3 = 20 per minute; the same 20 is stored here
			// and, below, as the player's lastAnswersPerMinute.
			assertEquals(20f, score.getFloat(1), 0.001f);
			assertTrue(problem.moveToFirst());
			// The asserted 2/3 comes from updateProbability ranking the answered problem, 1 right
			// in 3000 ms, against the stored 50 + 50 row.
			assertEquals(2f / 3, problem.getFloat(0), 0.001f);
		} finally {
			db.close();
		}
		assertEquals(20f, User.loadUser(game, userId).lastAnswersPerMinute, 0.001f);
	}

	@Test
	public void roundWithoutAnswersGoesStraightToTheQuestion() throws InterruptedException {
		game = launchGame("Ann");
		timeUp();
		// No right answers means no score row is written before the dialog appears.
		assertEquals(0, count("SELECT * FROM scores"));
	}

	@Test
	public void playAgainStartsAFreshRound() throws InterruptedException {
		game = launchGame("Ann");
		game.findViewById(ANSWERS[rightButton()]).performClick();
		Dialog question = timeUp();
		// Kept so the test can show that Play again builds a new timer and does not reuse the
		// finished one.
		java.util.Timer finished = game.timer;
		question.findViewById(R.id.ImageButtonOption1).performClick();
		assertFalse(question.isShowing());
		assertEquals(1, game.problemCount);
		assertEquals(0, game.score.goodAnswers);
		assertNotSame(finished, game.timer);
		assertFalse(game.isFinishing());
	}

	@Test
	public void imDoneRefreshesTheListAndCloses() throws InterruptedException {
		savedPlayer("Ann");
		ActivityMain main = launchMain();
		game = startGame(main);
		ListView list = main.findViewById(R.id.ListView01);
		answerRightIn(3);
		timeUp().findViewById(R.id.ImageButtonOption2).performClick();
		assertTrue(game.isFinishing());
		View row = list.getAdapter().getView(0, null, list);
		// The main list has been reloaded and shows the 20 answers per minute from this round.
		assertEquals("20.0", ((TextView) row.findViewById(R.id.TextViewUserPoints)).getText().toString());
	}

	@Test
	public void emailResultsOpensThePlayerAndCloses() throws InterruptedException {
		game = launchGame("Ann");
		timeUp().findViewById(R.id.ImageButtonOption3).performClick();
		Intent user = shadowOf(game).getNextStartedActivity();
		assertEquals(ActivityUser.class.getName(), user.getComponent().getClassName());
		// The player screen opens for the same player, whose id travels as the "userId" extra.
		assertEquals(game.user.userId.intValue(), user.getIntExtra("userId", -1));
		assertTrue(game.isFinishing());
	}
}
