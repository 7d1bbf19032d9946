/*
 * Shows the end-of-round dialog on the game screen. It labels the three buttons of dialog_question
 * as play again, done and email results. Each button gets a listener that holds this runnable,
 * which gives access to the game, and the dialog, so each can dismiss it after acting.
 */
package calveVia.CatAndMath;

import android.app.Dialog;
import android.widget.Button;

/**
 * Ask the user whether to play again, finish, or email the results.
 */
final class QuestionDialogRunnable implements Runnable {
	final ActivityGame game;
	/**
	 * Only PlayAgainClickListener receives this id; the email listener reads the id from game.user
	 * instead.
	 */
	private final int userId;
	
	QuestionDialogRunnable(ActivityGame g, int u)
		{ game = g; userId = u; }
	
	public final void run() {
		try {
		
		final Dialog dialog = new Dialog(game, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.dialog_question);
		Button option1Button = (Button) dialog.findViewById(R.id.ImageButtonOption1);
		Button option2Button = (Button) dialog.findViewById(R.id.ImageButtonOption2);
		Button option3Button = (Button) dialog.findViewById(R.id.ImageButtonOption3);
		option1Button.setText(R.string.playAgain);
		option1Button.setOnClickListener(new PlayAgainClickListener(this,userId, dialog));
	    option2Button.setText(R.string.imDone);
	    option2Button.setOnClickListener(new DoneClickListener(this,dialog));
	    option3Button.setText(R.string.emailResults);
	    option3Button.setOnClickListener(new EmailResultsClickListener(this,dialog));
	    dialog.show();
		
	    } catch (Throwable e) {
	    	CommonUtils.checkThread();
	    }
	}
}
