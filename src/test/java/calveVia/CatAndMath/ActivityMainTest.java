/*
 * Checks the main screen: the list of saved players ordered by their last rate, the opening song
 * and logo screen, and the options dialog that a tapped row opens. It also checks that the logo
 * screen closes itself when its animation ends. Each test first installs the shared sound hooks so
 * that media players can be created and found by resource.
 */
package calveVia.CatAndMath;

import static calveVia.CatAndMath.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import calveVia.database.User;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	@Before
	public void setUp() {
		hostSounds();
	}

	@Test
	public void opensWithPlayersFastestFirstSongAndLogo() {
		// Slow is saved first but must be listed second, since the list is ordered by
		// lastAnswersPerMinute, highest first.
		User slow = savedPlayer("Slow");
		slow.lastAnswersPerMinute = 2.5f;
		slow.save(RuntimeEnvironment.getApplication());
		User fast = savedPlayer("Fast");
		fast.lastAnswersPerMinute = 7.26f;
		fast.save(RuntimeEnvironment.getApplication());

		// Closing the main screen stops the song that an earlier test may have left playing.
		launchMain().finish();
		// Clears the recorded players so that the check below sees only the song started by this
		// launch.
		hostSounds();
		ActivityMain main = launchMain();
		assertTrue(playing(R.raw.meow_song01));
		ListView list = main.findViewById(R.id.ListView01);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Fast", ((TextView) first.findViewById(R.id.TextViewUserName)).getText().toString());
		// The rate 7.26 is shown with one decimal, as 7.3.
		assertEquals("7.3", ((TextView) first.findViewById(R.id.TextViewUserPoints)).getText().toString());
		// Opening the main screen starts the logo screen.
		Intent logo = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityLogo.class.getName(), logo.getComponent().getClassName());
		assertTrue(main.findViewById(R.id.ImageButtonCreateUser).hasOnClickListeners());
	}

	@Test
	public void logoClosesWhenItsAnimationEnds() {
		// Only create is run at first, to show that the animation is already set on the image and
		// the screen is not yet finishing.
		ActivityController<ActivityLogo> controller = Robolectric.buildActivity(ActivityLogo.class).create();
		ActivityLogo logo = controller.get();
		Animation animation = logo.findViewById(R.id.ImageLogo).getAnimation();
		assertNotNull(animation);
		assertFalse(logo.isFinishing());
		controller.start().resume().visible();
		// Idling exactly the animation's duration lets it end, and the logo screen then finishes
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(animation.getDuration()));
		assertTrue(logo.isFinishing());
	}

	@Test
	public void tappingAPlayerOffersPlayEditAndCancel() {
		savedPlayer("Ann");
		Dialog options = tapRow(launchMain(), 0);
		assertTrue(options.isShowing());
		assertEquals("Play", ((Button) options.findViewById(R.id.ImageButtonOption1)).getText().toString());
		assertEquals("Edit user", ((Button) options.findViewById(R.id.ImageButtonOption2)).getText().toString());
		Button cancel = options.findViewById(R.id.ImageButtonOption3);
		assertEquals("Cancel", cancel.getText().toString());
		cancel.performClick();
		assertFalse(options.isShowing());
	}
}
