/*
 * Plain JUnit tests of Problem, built directly from a seeded Random so every run draws the same
 * numbers. The four booleans passed after the player enable addition, subtraction, multiplication
 * and division in that order. The tests check which operations get picked, the range of the
 * operands, subtraction without negatives, and exact division.
 */
package calveVia.CatAndMath;

import static org.junit.Assert.*;

import java.util.EnumSet;
import java.util.Random;

import org.junit.Test;

import calveVia.database.User;

public class ProblemTest {
	private static User player(int maxValue, boolean negatives) {
		User user = new User();
		user.maxValuePerProblem = maxValue;
		user.showNegativeNumbers = negatives;
		return user;
	}

	@Test
	public void picksOnlyEnabledOperationsAndEachOfThem() {
		Random random = new Random(1);
		EnumSet<Operation> seen = EnumSet.noneOf(Operation.class);
		for (int i = 0; i < 200; i++) {
			// With subtraction and division enabled, 200 draws must produce both of them and
			// nothing else.
			seen.add(new Problem(random, player(9, false), false, true, false, true).operation);
		}
		assertEquals(EnumSet.of(Operation.Subtraction, Operation.Division), seen);
		assertEquals(Operation.Multiplication,
				new Problem(random, player(9, false), false, false, true, false).operation);
	}

	@Test
	public void operandsStayWithinTheMaximum() {
		Random random = new Random(2);
		for (int i = 0; i < 300; i++) {
			Problem problem = new Problem(random, player(5, false), true, false, true, false);
			// Operands run from 0 up to and including the player's maximum.
			assertTrue(problem.firstValue >= 0 && problem.firstValue <= 5);
			assertTrue(problem.secondValue >= 0 && problem.secondValue <= 5);
		}
	}

	@Test
	public void subtractionStaysAtOrAboveZeroUnlessNegativesAreShown() {
		Random random = new Random(3);
		boolean negativeSeen = false;
		for (int i = 0; i < 300; i++) {
			Problem problem = new Problem(random, player(9, false), false, true, false, false);
			assertTrue(problem.leftValue - problem.rightValue >= 0);
			Problem negative = new Problem(random, player(9, true), false, true, false, false);
			// When negatives are allowed, at least one of the 300 subtractions must come out below
			// zero.
			negativeSeen |= negative.leftValue - negative.rightValue < 0;
		}
		assertTrue(negativeSeen);
	}

	@Test
	public void divisionComesOutEvenAndNeverByZero() {
		Random random = new Random(4);
		for (int i = 0; i < 300; i++) {
			Problem problem = new Problem(random, player(99, false), false, false, false, true);
			assertNotEquals(0, problem.rightValue);
			// The divisor is never zero and always divides the dividend exactly, so the answer is
			// a whole number.
			assertEquals(0, problem.leftValue % problem.rightValue);
		}
	}
}
