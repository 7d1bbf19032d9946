/*
 * Closes the logo screen when its animation ends; the start and repeat callbacks do nothing.
 */
package calveVia.CatAndMath;

import android.view.animation.Animation;

final class LogoAnimationListener implements Animation.AnimationListener {
	
	final ActivityLogo logo;
	LogoAnimationListener(ActivityLogo l)
	  { logo = l; }
	
	public final void onAnimationEnd(Animation arg0) 
	   { logo.finish(); }

	public final void onAnimationRepeat(Animation arg0)
	   { }

	public final void onAnimationStart(Animation arg0)
	   { }
}
