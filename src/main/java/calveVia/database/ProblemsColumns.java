/*
 * Names and cursor positions of the problems table's columns. Rows are read by these indexes from
 * queries that select every column, so the indexes must follow the column order of the table's
 * create statement.
 */
package calveVia.database;

public interface ProblemsColumns
{
	public static final Column
		idColumn = new Column("_id", 0),
		userIdColumn = new Column("userId", 1),
		operationColumn = new Column("operation", 2),
		topNumberColumn = new Column("topNumber", 3),
		bottomNumberColumn = new Column("bottomNumber", 4),
		timesCorrectColumn = new Column("timesAnsweredCorrectly", 5),
		timesIncorrectColumn = new Column("timesAnsweredIncorrectly", 6),
		averageResponseColumn = new Column("averageResponseMilliseconds", 7),
		lastAskedColumn = new Column("lastTimeAsked", 8),
		probabilityColumn = new Column("probabilityToBeAskedAgain", 9);
}
