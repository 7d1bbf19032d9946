/*
 * Starts another round for the same user id from the question dialog and dismisses the dialog; the
 * game activity stays open.
 */
package calveVia.CatAndMath;

import android.app.Dialog;

final class PlayAgainClickListener implements android.view.View.OnClickListener {
    final QuestionDialogRunnable parent;
    private final int userId;
    private final Dialog dialog;
    PlayAgainClickListener(QuestionDialogRunnable p, int i, Dialog d)
      { parent = p; userId = i; dialog = d; }
    @Override public final void onClick(android.view.View v) {
    	parent.game.startRound(userId);
		dialog.dismiss();
	}
}
