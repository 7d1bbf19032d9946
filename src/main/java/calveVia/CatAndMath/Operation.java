package calveVia.CatAndMath;

/**
 * Operation of a problem.  Stored by name in the 'problems' table.
 */
public enum Operation {
	/**
	 * Add the operands together.
	 */
	Addition,
	/**
	 * Subtract the second operand from the first.
	 */
	Subtraction,
	/**
	 * Multiply the operands together.
	 */
	Multiplication,
	/**
	 * Divide the first operand by the second.
	 */
	Division
}
