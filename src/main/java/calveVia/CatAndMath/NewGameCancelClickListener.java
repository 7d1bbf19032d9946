/*
 * Dismisses the new-game dialog without saving settings or starting a game.
 */
package calveVia.CatAndMath;

final class NewGameCancelClickListener implements android.view.View.OnClickListener { 
	final NewGameDialog dialog;
	NewGameCancelClickListener(NewGameDialog n)
		{ dialog = n; }
	@Override public final void onClick(android.view.View arg0)
		{ dialog.dismiss(); };
	}
