/*
 * Shared static helpers: showToast posts a long toast through the shared handler when one is set
 * and otherwise shows it on the calling thread, and sendEmail opens a mail compose screen with a
 * subject and body filled in. mainThread records whichever thread first initialized the class.
 */
package calveVia.CatAndMath;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

public final class CommonUtils {
	
    /**
     * Holds the thread that ran the static initializer, that is, the first thread to touch this
     * class.
     */
    public static Thread mainThread; 
    static boolean ready;
    static{ mainThread = Thread.currentThread(); }
    public static Handler handler;
    
	public static void checkThread() {    
		Thread.currentThread();
    }
    
	public static void checkMainThread() {
		Thread.currentThread();
	}
	
	public static void showToast(android.content.Context context, int stringResourceValue) {
		Runnable runnable = new ToastRunnable(context, stringResourceValue);
		// With no Handler the toast is built on the calling thread, so callers must then be on a
		// thread with a Looper, such as the main thread.
		if(handler != null)
		  { handler.post(runnable); }
		else
		  { runnable.run(); }
	}
	
	/**
	 * Launches email to all email recipients.
	 * 
	 */
	public static void sendEmail(Context c, final String emailRecipients, 
			final String subject, final String message) {
		try {
			// Uri.fromParts puts emailRecipients in the mailto URI as one part, so several
			// recipients must already be joined into that single string.
			Intent i = new Intent(
					android.content.Intent.ACTION_SENDTO, 
					Uri.fromParts("mailto", emailRecipients, null));
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, message);
			// NEW_TASK lets c be a non-activity context, such as the application context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(i);
		} catch(Throwable t){
			CommonUtils.checkMainThread();
		}
	}
    
}
