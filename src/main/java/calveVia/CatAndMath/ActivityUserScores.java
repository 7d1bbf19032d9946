/*
 * Lists the scores of the user whose id comes in the intent, through a ScoreListAdapter.
 */
package calveVia.CatAndMath;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import calveVia.database.ScoreListAdapter;

public class ActivityUserScores extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_scores);

		Bundle extras = getIntent().getExtras();

		// Without a "userId" extra, getInt returns 0.
		int userId = extras.getInt("userId");

		ListView stats = (ListView) this.findViewById(R.id.ListViewStats);

		ScoreListAdapter scoresAdapter = new ScoreListAdapter(this, userId);

		stats.setAdapter(scoresAdapter);
	}
}
