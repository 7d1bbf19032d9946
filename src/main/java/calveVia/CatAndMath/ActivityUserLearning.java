/*
 * Lists the problems of the user whose id comes in the intent, through a ProblemListAdapter.
 */
package calveVia.CatAndMath;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import calveVia.database.ProblemListAdapter;

public class ActivityUserLearning extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_learning);

		Bundle extras = getIntent().getExtras();
		
		// Without a "userId" extra, getInt returns 0.
		int userId = extras.getInt("userId");

		ListView stats = (ListView)this.findViewById(R.id.ListViewStats);

		ProblemListAdapter problemsAdapter = new ProblemListAdapter(this, userId);

		stats.setAdapter(problemsAdapter);
	}
}
