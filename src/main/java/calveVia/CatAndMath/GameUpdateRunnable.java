package calveVia.CatAndMath;

/**
 * Next problem.
 * 
 *
 */
final class GameUpdateRunnable implements Runnable {
	
    /**
     * Final, so the posted runnable always targets the activity it was built with.
     */
    final ActivityGame game;
    
	GameUpdateRunnable(ActivityGame g)
	    { game = g; }
	
	/**
     * Set the next problem in the UI thread.
     */
    public final void run()
		{ game.nextProblem(); }
}
