/*
 * Leaves the finished game for the user screen: it opens ActivityUser with the game's user id,
 * finishes the game activity and dismisses the question dialog.
 */
package calveVia.CatAndMath;

import android.app.Dialog;
import android.content.Intent;

final class EmailResultsClickListener implements android.view.View.OnClickListener {
	final QuestionDialogRunnable parent;
	private final Dialog dialog;
	EmailResultsClickListener(QuestionDialogRunnable p, Dialog d)
	  { parent = p; dialog = d; }
	@Override public final void onClick(android.view.View v){
		// Open the user screen for this game's user.
		Intent i = new Intent(parent.game, ActivityUser.class);
		i.putExtra("userId", parent.game.user.userId);
		parent.game.startActivity(i);
		parent.game.finish();
		dialog.dismiss();
	}
}
