/*
 * Exercises the dialog that the Play option opens. Its spinners and operation checkboxes are
 * preset from the player's saved settings and stored problems. OK saves the choices to the player
 * and starts the game with them as extras, while an empty choice of operations is refused. The
 * spinner positions are checked to map to their settings and back again.
 */
package calveVia.CatAndMath;

import static calveVia.CatAndMath.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calveVia.database.User;

@RunWith(RobolectricTestRunner.class)
public class NewGameDialogTest {
	private ActivityMain main;

	@Before
	public void setUp() {
		hostSounds();
	}

	private Dialog play() {
		tapRow(main, 0).findViewById(R.id.ImageButtonOption1).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static boolean checked(Dialog dialog, int id) {
		return ((CheckBox) dialog.findViewById(id)).isChecked();
	}

	@Test
	public void presetsFromThePlayerAndStartsTheGame() {
		User ann = savedPlayer("Ann");
		ann.maxSecondsPerGame = 90;
		ann.maxValuePerProblem = 9;
		ann.showNegativeNumbers = true;
		ann.save(RuntimeEnvironment.getApplication());
		// A stored division problem is what leaves division as the only operation checked when the
		// dialog opens.
		addProblem(ann.userId, "Division", 6, 3, 0, 0, 0, 1);
		main = launchMain();

		Dialog dialog = play();
		// 90 seconds is the third duration entry, and a maximum of 9 with negatives shown is the
		// third difficulty entry, so both spinners select position 2.
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.SpinnerDuration)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.SpinnerDifficulty)).getSelectedItemPosition());
		assertFalse(checked(dialog, R.id.checkBoxEnableAddition));
		assertFalse(checked(dialog, R.id.checkBoxEnableSubtraction));
		assertFalse(checked(dialog, R.id.checkBoxEnableMultiplication));
		assertTrue(checked(dialog, R.id.checkBoxEenableDivision));
		((Spinner) dialog.findViewById(R.id.SpinnerDuration)).setSelection(5);

		dialog.findViewById(R.id.ButtonOk).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(300, User.loadUser(main, ann.userId).maxSecondsPerGame);
		Intent game = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ActivityGame.class.getName(), game.getComponent().getClassName());
		assertEquals(ann.userId.intValue(), game.getIntExtra("userId", -1));
		assertEquals(300, game.getIntExtra("totalTimeSeconds", 0));
		assertTrue(game.getBooleanExtra("division", false));
		assertFalse(game.getBooleanExtra("addition", true));
		assertTrue(game.getBooleanExtra("showNegativeNumbers", false));
	}

	@Test
	public void noOperationShowsToastAndCancelCloses() {
		savedPlayer("Ann");
		main = launchMain();
		Dialog dialog = play();
		dialog.findViewById(R.id.ButtonOk).performClick();
		assertEquals("Choose at least one operation", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Drains every started activity, such as the logo screen, and checks that none of them is
		// the game.
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null;) {
			assertNotEquals(ActivityGame.class.getName(), started.getComponent().getClassName());
		}
		dialog.findViewById(R.id.ButtonCancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eachSpinnerPositionMapsToItsSettingAndBack() {
		User ann = savedPlayer("Ann");
		main = launchMain();
		int[] seconds = { 30, 60, 90, 120, 180, 300 };
		// Difficulty entries by position pair a maximum value with whether negatives are shown;
		// positions 1 and 2 share 9 and differ only in negatives, and likewise 3 and 4 share 99.
		int[] maxValues = { 5, 9, 9, 99, 99 };
		boolean[] negatives = { false, false, true, false, true };
		for (int position = 0; position < seconds.length; position++) {
			Dialog dialog = play();
			((Spinner) dialog.findViewById(R.id.SpinnerDuration)).setSelection(position);
			((Spinner) dialog.findViewById(R.id.SpinnerDifficulty)).setSelection(position % 5);
			((CheckBox) dialog.findViewById(R.id.checkBoxEnableAddition)).setChecked(true);
			dialog.findViewById(R.id.ButtonOk).performClick();
			User saved = User.loadUser(main, ann.userId);
			assertEquals(seconds[position], saved.maxSecondsPerGame);
			assertEquals(maxValues[position % 5], saved.maxValuePerProblem);
			assertEquals(negatives[position % 5], saved.showNegativeNumbers);

			// A dialog built from the saved player must select the same positions again, which
			// proves the mapping works in both directions.
			Dialog again = new NewGameDialog(main, saved);
			assertEquals(position, ((Spinner) again.findViewById(R.id.SpinnerDuration)).getSelectedItemPosition());
			assertEquals(position % 5, ((Spinner) again.findViewById(R.id.SpinnerDifficulty)).getSelectedItemPosition());
		}
	}
}
