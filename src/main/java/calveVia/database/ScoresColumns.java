/*
 * Names and cursor positions for the scores table; Score reads rows by these indexes, so they must
 * follow the column order of the table's create statement.
 */
package calveVia.database;

public interface ScoresColumns
{
	public static final Column
		idColumn = new Column("_id", 0),
		userIdColumn = new Column("userId", 1),
		dateColumn = new Column("date", 2),
		additionsColumn = new Column("additions", 3),
		subtractionsColumn = new Column("subtractions", 4),
		multiplicationsColumn = new Column("multiplications", 5),
		divisionsColumn = new Column("divisions", 6),
		goodAnswersColumn = new Column("goodAnswers", 7),
		wrongAnswersColumn = new Column("wrongAnswers", 8),
		totalTimeColumn = new Column("totalTimeGoodAnswers", 9);
}
