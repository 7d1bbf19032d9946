/*
 * Hosts the start screen: it opens ActivityLogo over itself, plays the theme song and lists users
 * through a static UserListAdapter. A button on it starts user creation through
 * NewUserClickListener.
 */
package calveVia.CatAndMath;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import calveVia.database.UserListAdapter;

public class ActivityMain extends Activity {
	public static UserListAdapter adapter;
	/**
	 * Static, so it outlives a recreated activity and the song is not started twice.
	 */
	private static MediaPlayer music = null;
	
	@Override
	public void finish() {
		// Stopping, releasing and clearing lets the next onCreate start the song again.
		if(music != null) {
			music.stop();
			music.release();
		}
		
		music = null;
		
		super.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);

		try {
			// The logo screen is launched on top at once; this screen is already set up beneath
			// it.
			startActivity(new Intent(this, ActivityLogo.class));
			
			if(music == null) {
				music = MediaPlayer.create(this, R.raw.meow_song01);
				music.start();
			}
			
			ListView list = (ListView) this.findViewById(R.id.ListView01);
			
			adapter = new UserListAdapter(this);
	
			list.setAdapter(adapter);
	
			Button createUser = (Button) this.findViewById(R.id.ImageButtonCreateUser);
	
			createUser.setOnClickListener(new NewUserClickListener(this));
		} catch(Throwable e){
			CommonUtils.checkThread();
		}	
	}
	
	/**
	 * Static so other classes can ask for the user list to redraw; it does nothing before an
	 * adapter exists, and any error is ignored.
	 */
	public static void refreshAdapter() {
		if(adapter != null) {
			try	{
				adapter.notifyDataSetChanged();
			} catch(Throwable e) {			
			}
		}
	}
}
