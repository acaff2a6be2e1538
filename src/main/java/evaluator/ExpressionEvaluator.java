package evaluator;

/**
 * Works out an arithmetic expression: numbers with an optional decimal point, * and / before + and
 * -, each left to right, brackets, and a leading + or - on a number or a bracket. Blanks are
 * skipped. Text that cannot be read gives NaN; division by zero follows double arithmetic.
 */
public class ExpressionEvaluator {

    private final String expression;
    private int position;

    public ExpressionEvaluator(String expression) {
        this.expression = expression;
    }

    public double evaluate() {
        position = 0;
        try {
            double value = parseSum();
            skipBlanks();
            return position == expression.length() ? value : Double.NaN;
        } catch (NumberFormatException e) {
            // An empty or malformed number, including where a bracket is left open.
            return Double.NaN;
        }
    }

    private double parseSum() {
        double value = parseProduct();
        while (true) {
            if (take('+')) {
                value += parseProduct();
            } else if (take('-')) {
                value -= parseProduct();
            } else {
                return value;
            }
        }
    }

    private double parseProduct() {
        double value = parseFactor();
        while (true) {
            if (take('*')) {
                value *= parseFactor();
            } else if (take('/')) {
                value /= parseFactor();
            } else {
                return value;
            }
        }
    }

    private double parseFactor() {
        if (take('+')) {
            return parseFactor();
        }
        if (take('-')) {
            return -parseFactor();
        }
        if (take('(')) {
            double value = parseSum();
            if (!take(')')) {
                throw new NumberFormatException("missing )");
            }
            return value;
        }
        int start = position;
        while (position < expression.length()
                && (Character.isDigit(expression.charAt(position)) || expression.charAt(position) == '.')) {
            position++;
        }
        return Double.parseDouble(expression.substring(start, position));
    }

    /**
     * Skips blanks, then consumes the character c if it comes next.
     */
    private boolean take(char c) {
        skipBlanks();
        if (position < expression.length() && expression.charAt(position) == c) {
            position++;
            return true;
        }
        return false;
    }

    private void skipBlanks() {
        while (position < expression.length() && Character.isWhitespace(expression.charAt(position))) {
            position++;
        }
    }
}
