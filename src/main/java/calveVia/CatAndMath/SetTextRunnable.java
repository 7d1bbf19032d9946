/*
 * Holds a view and a string so the text can be set later, on whichever thread runs it.
 */
package calveVia.CatAndMath;

import android.widget.TextView;

final class SetTextRunnable implements Runnable {
	
	final ActivityGame game;
	private final TextView view;
	private final String text;
	
	SetTextRunnable(ActivityGame _game, TextView _view, String _text)
	  { game = _game; view = _view; text = _text; }
	
	public final void run()
	  { view.setText(text); }
	
}
