/*
 * Pairs a column's SQL name with its fixed cursor index.
 */
package calveVia.database;

public final class Column
{
	public String name;
	public int index;

	public Column(String name, int index)
	{
		this.name = name;
		this.index = index;
	}

	@Override
	public final String toString()
	{
		return name;
	}
}
