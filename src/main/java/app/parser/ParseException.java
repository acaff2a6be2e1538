/*
 * Holds the token before a syntax error and the token kinds that could have come next, and turns
 * them into a readable message when it is constructed. buildMessage walks the tokens after
 * currentToken and prints the expected kinds from tokenImage. addEscapes renders token text with
 * control and non-ASCII characters escaped.
 */
package app.parser;

public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public Token currentToken;

    public int[][] expectedTokenSequences;

    public String[] tokenImage;

    protected String lineSeparator = System.getProperty("line.separator", "\n");

    public ParseException() {
    }

    /**
     * currentToken must have a non-null next, since the message quotes that next token's text,
     * line and column.
     */
    public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
        super(buildMessage(currentToken, expectedTokenSequences, tokenImage));
        this.currentToken = currentToken;
        this.expectedTokenSequences = expectedTokenSequences;
        this.tokenImage = tokenImage;
    }

    /**
     * Example: with the sequences {12} and {0}, the expected part reads the image of 12 followed
     * by "...", then the image of 0 alone, each on its own indented line.
     */
    private static String buildMessage(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
        String eol = System.getProperty("line.separator", "\n");
        StringBuffer expected = new StringBuffer();
        // The longest expected sequence decides how many upcoming tokens are quoted after
        // "Encountered".
        int maxSize = 0;
        for (int i = 0; i < expectedTokenSequences.length; i++) {
            if (maxSize < expectedTokenSequences[i].length) {
                maxSize = expectedTokenSequences[i].length;
            }
            for (int j = 0; j < expectedTokenSequences[i].length; j++) {
                expected.append(tokenImage[expectedTokenSequences[i][j]]).append(' ');
            }
            // A sequence whose last kind is not 0 gets "..." after it; every sequence must be
            // non-empty for this index to exist.
            if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
                expected.append("...");
            }
            expected.append(eol).append("    ");
        }

        Token token = currentToken.next;
        String errorMessage = "Encountered \"";

        for (int i = 0; i < maxSize; i++) {
            if (i != 0) errorMessage += " ";
            // Kind 0 ends the quoted run early, printing only its image and no escaped text.
            if (token.kind == 0) {
                errorMessage += tokenImage[0];
                break;
            }

            errorMessage += " " + tokenImage[token.kind];
            errorMessage += " \"";
            errorMessage += addEscapes(token.image);
            errorMessage += " \"";
            token = token.next;
        }

        String message = errorMessage + "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn + "." + eol;

        if (expectedTokenSequences.length == 1) {
            message += "Was expecting:";
        } else {
            message += "Was expecting one of:";
        }
        return message + eol + "    " + expected.toString();
    }

    /**
     * Drops NUL characters and turns the listed control characters, quotes and backslash into
     * two-character escapes. Any other character outside 0x20..0x7e becomes a backslash, the
     * letter u and four lowercase hex digits.
     */
    static String addEscapes(String str) {
        StringBuffer retval = new StringBuffer();
        char ch;
        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
                case 0:
                    continue;
                case '\b':
                    retval.append("\\b");
                    continue;
                case '\t':
                    retval.append("\\t");
                    continue;
                case '\n':
                    retval.append("\\n");
                    continue;
                case '\f':
                    retval.append("\\f");
                    continue;
                case '\r':
                    retval.append("\\r");
                    continue;
                case '"':
                    retval.append("\\\"");
                    continue;
                case '\'':
                    retval.append("\\\'");
                    continue;
                case '\\':
                    retval.append("\\\\");
                    continue;
                default:
                    if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                        // Prefixing four zeros and keeping the last four digits pads the hex: 0xe9
                        // gives "0000e9", then "00e9".
                        String s = "0000" + Integer.toString(ch, 16);
                        retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                    } else {
                        retval.append(ch);
                    }
                    continue;
            }

        }
        return retval.toString();
    }

}
