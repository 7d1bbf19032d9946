package calveVia.CatAndMath;

import android.app.ProgressDialog;

/**
 * Thread body that passes the open progress dialog and user id to ActivityGame.finishRound.
 */
final class ProgressDialogRunnable implements Runnable {
	final StartGameRunnable parent;
	private final ProgressDialog dialog;
	private final int userId;
	ProgressDialogRunnable(StartGameRunnable p, ProgressDialog d, int u)
		{ parent = p; dialog = d; userId = u; }
	public final void run()
		{ ActivityGame.finishRound(parent.game, dialog, userId); }
}
