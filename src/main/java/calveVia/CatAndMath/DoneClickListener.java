/*
 * Ends the game from the question dialog: it refreshes the main screen's adapter, finishes the
 * game activity, then dismisses the dialog.
 */
package calveVia.CatAndMath;

import android.app.Dialog;

final class DoneClickListener implements android.view.View.OnClickListener {
	final QuestionDialogRunnable parent;
	private final Dialog dialog;
	DoneClickListener(QuestionDialogRunnable p, Dialog d)
		{ parent = p; dialog = d; }
	@Override public final void onClick(android.view.View v)
		{ ActivityMain.refreshAdapter(); parent.game.finish(); dialog.dismiss(); }
}
