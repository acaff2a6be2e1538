/*
 * Checks ExpressionEvaluator.evaluate on precedence, signs, decimals, blanks, unreadable text and
 * division by zero, each with an exact match.
 */
package evaluator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExpressionEvaluatorTest {

    private static double evaluate(String expression) {
        return new ExpressionEvaluator(expression).evaluate();
    }

    @Test
    public void multiplicationAndDivisionComeFirstAndEachGoesLeftToRight() {
        assertEquals(7.0, evaluate("1+2*3"), 0);
        assertEquals(1.0, evaluate("8/4/2"), 0);
        assertEquals(-4.0, evaluate("1-2-3"), 0);
        // 7*(2+4) is 42 and 8/2 is 4, so 42-4 is 38.
        assertEquals(38.0, evaluate("7*(2+4)-8/2"), 0);
    }

    @Test
    public void signsDecimalsAndBlanks() {
        assertEquals(2.0, evaluate("-3+5"), 0);
        assertEquals(-6.0, evaluate("2*-3"), 0);
        assertEquals(-3.0, evaluate("-(1+2)"), 0);
        assertEquals(4.0, evaluate("+4"), 0);
        assertEquals(0.75, evaluate("1.5*.5"), 0);
        assertEquals(36.0, evaluate(" 12 *  3 "), 0);
    }

    @Test
    public void textItCannotReadGivesNaN() {
        for (String bad : new String[]{"(1+2", "1+2)", "12 3", "1+a", "1.2.3", "", "2*"}) {
            // The string itself is the failure message, and NaN counts as equal to NaN in this
            // assertEquals.
            assertEquals(bad, Double.NaN, evaluate(bad), 0);
        }
    }

    @Test
    public void divisionByZeroFollowsDoubleArithmetic() {
        assertEquals(Double.POSITIVE_INFINITY, evaluate("1/0"), 0);
        // 0/0 is NaN in double arithmetic, while 1/0 above is positive infinity.
        assertEquals(Double.NaN, evaluate("0/0"), 0);
    }
}
