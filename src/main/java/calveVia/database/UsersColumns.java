/*
 * Names and cursor positions for the users table; User reads rows by these indexes, which follow
 * the create statement's column order.
 */
package calveVia.database;

public interface UsersColumns
{
	public static final Column
		idColumn = new Column("_id", 0),
		nameColumn = new Column("name", 1),
		maxMinutesColumn = new Column("maxMinutesAllowedPerGame", 2),
		maxSecondsColumn = new Column("maxSecondsToAnswer", 3),
		maxValueColumn = new Column("maxValuePerProblem", 4),
		showNegativeColumn = new Column("showNegativeNumbers", 5),
		lastAnswersColumn = new Column("lastAnswersPerMinute", 6);
}
