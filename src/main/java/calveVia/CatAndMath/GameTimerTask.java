package calveVia.CatAndMath;

import android.text.format.Time;

import java.util.TimerTask;

/**
 * Game clock.  Ends the game when the time is up and moves to the next problem
 * when the current one has waited too long.
 */
final class GameTimerTask extends TimerTask {
    final ActivityGame game;
    GameTimerTask(ActivityGame game)
    	{ this.game = game;	}
    /**
     * Update the remaining time and check the time limits.
     */
    @Override
    public final void run() {
    	// Runs on the Timer thread. Exceptions are caught so the Timer keeps running, and the
    	// answer timeout moves to the next problem through runOnUiThread.
    	try {
			
    		Time now = new Time();
			now.setToNow();
			
			long elapsedMillis = now.toMillis(true) - game.chronometerTime.toMillis(true);
			ActivityGame.updateChronometer(game, elapsedMillis);
			
			// The limit is in seconds and is scaled to milliseconds, e.g. 60 allows 60000 ms to
			// elapse.
			if (elapsedMillis >= game.totalTimeSeconds * 1000) {
			    ActivityGame.stopGame(game);
			}
    	
	    	// Next problem if the time to answer this one has run out.
			if ((now.toMillis(true) - game.startTime.toMillis(true)) >
					(game.user.maxSecondsToAnswer * 1000) && game.problem != null)
				{ game.runOnUiThread(new GameTickRunnable(this)); }
				
	    } catch (Throwable e) {
	    	CommonUtils.checkThread();
	    }
	}
}
