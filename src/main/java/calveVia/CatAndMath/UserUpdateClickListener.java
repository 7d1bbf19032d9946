package calveVia.CatAndMath;

import calveVia.database.User;

final class UserUpdateClickListener implements android.view.View.OnClickListener {
	final ActivityUser activity;
	private final User userRecord;
	UserUpdateClickListener(ActivityUser u, User ur){ activity = u; userRecord = ur; }
	
	@Override
	public final void onClick(android.view.View arg0) {
		// The e-mail is left to emailStatistics, which gets this screen and record.
		ActivityUser.emailStatistics(activity, userRecord);
	}
}
