package calveVia.CatAndMath;

import android.widget.Button;

/**
 * One listener is shared by the five choice buttons. The clicked view must be a Button whose label
 * is an integer.
 */
final class AnswerClickListener implements android.view.View.OnClickListener {
	
	final ActivityGame game;
	private final Button choiceButton1;
	private final Button choiceButton2;
	private final Button choiceButton3;
	private final Button choiceButton4;
	private final Button choiceButton5;
	private final float answer;
	AnswerClickListener(ActivityGame _game, Button b1, Button b2, Button b3, Button b4, 
			 Button b5, float a)
		{ game = _game;
		  choiceButton1 = b1; choiceButton2 = b2; choiceButton3 = b3;
		  choiceButton4 = b4; choiceButton5 = b5; answer = a; }
	@Override public final void onClick(android.view.View v){
		
		Button answerButton = (Button)v;
		// The button's meow plays before the label is parsed. A label like "-3" parses, but a
		// non-numeric one throws NumberFormatException.
		ActivityGame.playMeow(game, choiceButton1,choiceButton2,choiceButton3,choiceButton4,
				choiceButton5, answerButton);
		
	    // Get the choice from the button label.
		int choice = Integer.valueOf(answerButton.getText().toString()).intValue();
		ActivityGame.checkAnswer(game, answer, choice);
	}
}
