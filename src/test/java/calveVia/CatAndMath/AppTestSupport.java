/*
 * Shared helpers that let the tests walk through the app's screens the way a player would. It
 * records sound players, saves players and problem rows straight into the database, and counts
 * query rows. It also taps through the main list and the new game dialog to start a round. The
 * static players list is filled by a create hook, so hostSounds must run before each test to clear
 * it and install the hooks.
 */
package calveVia.CatAndMath;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import calveVia.database.DatabaseHelper;
import calveVia.database.User;

/** Starts the app the way a player does; Robolectric's media player stands in for sound. */
public final class AppTestSupport {
	/**
	 * Shadows of every MediaPlayer created since the last hostSounds, in creation order.
	 */
	static final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** Gives every sound media info, so MediaPlayer.create succeeds, and records each player. */
	static void hostSounds() {
		players.clear();
		// Every data source gets a 100 ms duration and no preparation delay, so one-shot sounds
		// finish after 100 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	static boolean playing(int rawId) {
		return hasPlayer(rawId, ShadowMediaPlayer.State.STARTED);
	}

	static boolean hasPlayer(int rawId, ShadowMediaPlayer.State state) {
		// Sounds created from raw resources are identified by this android.resource URI built from
		// the app package and the resource id.
		DataSource source = DataSource.toDataSource("android.resource://calveVia.CatAndMath/" + rawId);
		for (ShadowMediaPlayer player : players) {
			if (source.equals(player.getDataSource()) && player.getState() == state) {
				return true;
			}
		}
		return false;
	}

	public static User savedPlayer(String name) {
		User user = new User();
		user.name = name;
		user.save(RuntimeEnvironment.getApplication());
		return user;
	}

	public static void addProblem(int userId, String operation, int top, int bottom, int timesCorrect,
			int timesMissed, int millis, float probability) {
		// Inserts the row directly, so tests can set counts, average times and probabilities that
		// play would take long to reach.
		SQLiteDatabase db = DatabaseHelper.openWritableDatabase(RuntimeEnvironment.getApplication());
		db.execSQL("INSERT INTO problems (userId, operation, topNumber, bottomNumber, timesAnsweredCorrectly,"
				+ " timesAnsweredIncorrectly, averageResponseMilliseconds, probabilityToBeAskedAgain)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { userId, operation, top, bottom, timesCorrect, timesMissed, millis, probability });
		db.close();
	}

	/** Rows that the query returns with these arguments. */
	public static int count(String sql, Object... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// rawQuery takes only string arguments, so each value, such as an Integer user id, is
			// turned into text.
			values[i] = String.valueOf(args[i]);
		}
		SQLiteDatabase db = DatabaseHelper.openReadableDatabase(RuntimeEnvironment.getApplication());
		try (Cursor cursor = db.rawQuery(sql, values)) {
			return cursor.getCount();
		} finally {
			db.close();
		}
	}

	static ActivityMain launchMain() {
		// setup runs the activity through create, start, resume and visible.
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	/** Taps the player's row on the main list and returns the options dialog. */
	static Dialog tapRow(ActivityMain main, int position) {
		ListView list = main.findViewById(R.id.ListView01);
		// The row view built by the adapter carries its own click handling, which opens the player
		// options dialog.
		list.getAdapter().getView(position, null, list).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Play, then OK in the new game dialog with only the given operations checked. */
	static Intent newGameIntent(ActivityMain main, boolean addition, boolean subtraction,
			boolean multiplication, boolean division) {
		tapRow(main, 0).findViewById(R.id.ImageButtonOption1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.checkBoxEnableAddition)).setChecked(addition);
		((CheckBox) dialog.findViewById(R.id.checkBoxEnableSubtraction)).setChecked(subtraction);
		((CheckBox) dialog.findViewById(R.id.checkBoxEnableMultiplication)).setChecked(multiplication);
		((CheckBox) dialog.findViewById(R.id.checkBoxEenableDivision)).setChecked(division);
		dialog.findViewById(R.id.ButtonOk).performClick();
		// The main screen starts the game for a result, so the intent is read from the
		// started-for-result record.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** The first listed player's round with additions only. */
	static ActivityGame startGame(ActivityMain main) {
		Intent intent = newGameIntent(main, true, false, false, false);
		return Robolectric.buildActivity(ActivityGame.class, intent).setup().get();
	}

	static ActivityGame launchGame(String name) {
		savedPlayer(name);
		return startGame(launchMain());
	}

	/** Runs what other threads post to the main looper until the condition holds. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// Tries up to 200 times with 50 ms sleeps, about ten seconds in all. Each pass runs what
		// the timer thread has posted to the main looper, then checks the condition.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
