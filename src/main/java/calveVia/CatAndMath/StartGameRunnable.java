package calveVia.CatAndMath;

import android.app.ProgressDialog;

final class StartGameRunnable implements Runnable {
	final ActivityGame game;
	StartGameRunnable(ActivityGame g)
	  { game = g; }
	
	/**
     * Upload the user's score on a new thread if there is one to upload,
     * otherwise show the results.
     */
	public final void run() {
	    
	    try {
			int userId = game.user.userId;
			// Shown before the branch. The upload branch hands the dialog on, and the other branch
			// dismisses it here.
			final ProgressDialog dialog = ProgressDialog.show(
    				game, "", game.getText(R.string.pleaseWait), true);
			if (game.score.saveScore(game, game.elapsedMillis)) {
	    		// The upload runs on its own thread so it does not block the UI thread.
	    		new Thread(new ProgressDialogRunnable(this, dialog, userId)).start();
			}
			else {
			    dialog.dismiss();
			    game.showResults(userId);
			}
		} catch (Throwable e) {
			CommonUtils.checkThread();
		} 
	}
}
