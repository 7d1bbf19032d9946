/*
 * Starts the animation loaded from R.anim.logo on the logo image, with a LogoAnimationListener,
 * built with this activity, receiving its callbacks.
 */
package calveVia.CatAndMath;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ActivityLogo extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is set outside the try so that findViewById inside it has views to search.
		setContentView(R.layout.activity_logo);
		
		try {
			ImageView image = (ImageView)findViewById(R.id.ImageLogo);
			
			Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.logo);

			LogoAnimationListener listener = new LogoAnimationListener(this);
			
			logoAnimation.setAnimationListener(listener);
			
			image.startAnimation(logoAnimation);
		} catch(Throwable e){
			CommonUtils.checkThread();
		}
	}
}
