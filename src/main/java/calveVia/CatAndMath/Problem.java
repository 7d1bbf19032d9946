package calveVia.CatAndMath;

import android.database.Cursor;

import java.util.Random;

import calveVia.database.ProblemsColumns;
import calveVia.database.User;

/**
 * A problem contains the operation and the two operands of a problem.
 * 
 * Ensure problems will have positive answers unless there are negatives numbers, in which case
 * the answers can be negative.
 *
 */
public final class Problem {
	public Operation operation;
	/** First number in the problem. */
	public int firstValue;
	/** Second number in the problem. */
	public int secondValue;
	/** Left value, shuffled for addition and multiplication. */
	int leftValue;
	/** Right value, shuffled for addition and multiplication. */
	int rightValue;

	/**
	 * Picks one enabled operation at random. At least one must be enabled, since nextInt(0) throws
	 * and the catch then leaves operation null.
	 */
	public Problem(Random random, User user, boolean additionEnabled, 
			boolean subtractionEnabled, boolean multiplicationEnabled,
			boolean divisionEnabled) {
		int checkboxCount = 0;
		
		try {
			if (additionEnabled)
				{ checkboxCount++; }
			if (subtractionEnabled)
				{ checkboxCount++; }
			if (multiplicationEnabled)
				{ checkboxCount++; }
			if (divisionEnabled)
				{ checkboxCount++; }
			
			// Pick one of the enabled operations.
			int selectedCheckbox = random.nextInt(checkboxCount);	
			// Walks the flags in fixed order and picks the k-th enabled one. For example, with
			// addition and division enabled, 1 selects Division.
			int enabledCount = 0;
			
			if (additionEnabled) {
				if (enabledCount == selectedCheckbox)
					{ operation = Operation.Addition; }
				enabledCount++;
			}
			if (subtractionEnabled) {
				if (enabledCount == selectedCheckbox)
					{ operation = Operation.Subtraction; }
				enabledCount++;
			}
			if (multiplicationEnabled) {
				if (enabledCount == selectedCheckbox)
					{ operation = Operation.Multiplication; }
				enabledCount++;
			}
			if (divisionEnabled) {
				if (enabledCount == selectedCheckbox) 
					{ operation = Operation.Division; }
			}
			
			// Get random values for first and second variable
			firstValue  = random.nextInt(user.maxValuePerProblem + 1);
			// nextInt(max + 1) gives 0 through max inclusive, e.g. max 9 gives 0 to 9.
			secondValue = random.nextInt(user.maxValuePerProblem + 1);
			
			// These adjustments depend on which operations are enabled, not on the one picked.
			if (subtractionEnabled || divisionEnabled) {
				// Only fix subtraction problems if we won't enable negative values.
				if(!user.showNegativeNumbers && firstValue < secondValue) {
					// Swap the two fields to keep away from negative subtraction
					int tempVar = firstValue;
					firstValue = secondValue;
					secondValue = tempVar;
				}
				// Make division problems come out even.
				if(divisionEnabled) {
					// A zero divisor becomes 1. Then firstValue is cut to a multiple, e.g. 7 and 3
					// become 6 and 3.
					if(secondValue == 0) {
						// don't divide by 0
						secondValue = 1;
					}
					// Truncate firstValue down to a multiple of secondValue
					firstValue = firstValue / secondValue * secondValue;
				}
			} else if(firstValue > secondValue)	{
				// Swap the two fields to keep away from negative subtraction
				int tempVar = firstValue;
				// Afterwards firstValue is never larger than secondValue.
				firstValue = secondValue;
				secondValue = tempVar;
			}
			// Shuffle left and right sides of the problem
			shuffleOperands(random);
		} catch (Throwable t) {
			CommonUtils.checkThread();
		}
	} 
	/**
	 * Problem to solve.
	 * @param cursor Problem from the database.
	 */
	public Problem(Cursor cursor, Random r) {
		try {
			// Needs the exact enum name. An unknown name throws and is swallowed, leaving
			// operation null and the sides unset.
			operation = Operation.valueOf(cursor.getString(
					ProblemsColumns.operationColumn.index));
			firstValue = cursor.getInt(ProblemsColumns.topNumberColumn.index);
			secondValue = cursor.getInt(ProblemsColumns.bottomNumberColumn.index);
			shuffleOperands(r);
		} catch (Throwable t) {
			CommonUtils.checkThread();
		}
	}
	/**
	 * Shuffles the operands 50% of the time when we can swap the argument order
	 * with no effect on the final result (e.g., adding and multiplying).
	 */
	private void shuffleOperands(Random r) {
		try {
		// A null operation falls to the else branch and keeps the stored order.
		if(operation == Operation.Addition || operation == Operation.Multiplication)	{
			if (r.nextBoolean()) {
				leftValue = firstValue;
				rightValue = secondValue;
			}
			else {
				leftValue = secondValue;
				rightValue = firstValue;
			}
		}
		// Order matters for subtraction and division.
		else {
			leftValue = firstValue;
			rightValue = secondValue;
		}
		} catch (Throwable t) {
			CommonUtils.checkThread();
		}
	}
}
