/*
 * Moves the game to its next problem; GameTimerTask posts it to the UI thread.
 */
package calveVia.CatAndMath;

final class GameTickRunnable implements Runnable {
	final GameTimerTask task;
	GameTickRunnable(GameTimerTask t)
	  { task = t;	}
	public final void run()
	  { task.game.nextProblem(); }
}
