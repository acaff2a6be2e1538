/*
 * An Error that carries a message and an integer code, raised for failures while splitting input
 * into tokens. The seven-argument constructor builds a message from the line, the column, the
 * offending character or end of input, and the text read before it, and stores its last argument
 * as the code. addEscapes makes both character fields printable inside that message.
 */
package app.parser;

public class LexicalError extends Error {

    private static final long serialVersionUID = 1L;

    public LexicalError() {
    }

    /**
     * The code is kept in errorCode. The no-argument constructor leaves it at 0 and the message
     * null.
     */
    public LexicalError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public LexicalError(
            boolean EOFSeen,
            int lexState,
            int errorLine,
            int errorColumn,
            String errorAfter,
            char curChar,
            int reason) {
        this(formatErrorMessage(
                EOFSeen,
                lexState,
                errorLine,
                errorColumn,
                errorAfter,
                curChar),
                reason);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    protected static final String addEscapes(String str) {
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
                case '\"':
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

    protected static String formatErrorMessage(
            boolean EOFSeen,
            int lexState,
            int errorLine,
            int errorColumn,
            String errorAfter,
            char curChar) {
        // With EOFSeen set, the character is left out and <EOF> is shown. Otherwise the character
        // is quoted and escaped, then followed by its code, so a tab gives "\t" (9).
        return "Lexical error at line "
                + errorLine
                + ", column "
                + errorColumn
                + ".  Encountered: "
                + (EOFSeen ? "<EOF> " : ("\"" + addEscapes(String.valueOf(curChar)) + "\"" + " (" + (int) curChar + "), "))
                + "after : \""
                + addEscapes(errorAfter)
                + "\"";
    }

    int errorCode;
}
