package calveVia.CatAndMath;

import android.media.MediaPlayer;

/**
 * Frees a one-shot sound's player once it has played, so each click does not keep one open.
 */
final class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
	@Override public final void onCompletion(MediaPlayer player) {
		player.release();
	}
}
