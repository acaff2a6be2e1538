/*
 * Recursive-descent parser that checks the token kinds from a Lexer against a fixed grammar and
 * builds nothing: it either accepts the input or throws ParseException. Each parse method peeks at
 * the next kind through nextKind and fetchNextKind, takes a branch, and consumes tokens with
 * consumeToken, which advances along the linked token chain. Whenever an optional or failing
 * choice is passed, the method stamps choiceStamps with the current generation, and generation
 * rises only when a token is consumed. On an error, generateParseException merges the masks of
 * every choice point stamped since the last consumed token with the kind consumeToken asked for.
 * Parsing starts at parseInput.
 */
package app.parser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class Parser implements ParserConstants {

    /**
     * Supplies tokens on demand; each fetched token is linked into token.next, so no lookahead is
     * read from the lexer twice.
     */
    public Lexer tokenSource;

    /**
     * Last consumed token; it starts as an empty head whose next becomes the first real token.
     */
    public Token token;

    public Token nextToken;

    SimpleCharStream inputStream;

    /**
     * Kind of the token after token, or -1 when it has not been fetched yet; consumeToken resets
     * it so the next peek reads the new lookahead.
     */
    private int nextKind;

    /**
     * Count of tokens consumed so far; a choice stamp equal to it means the choice was tried at
     * the token now waiting.
     */
    private int generation;

    // Generation at which each choice point was last passed, used to report expected tokens.
    private final int[] choiceStamps = new int[19];

    /**
     * Rebuilt on every error, with one single-kind entry per expected kind.
     */
    private List<int[]> expectedEntries = new ArrayList<int[]>();
    private int[] expectedEntry;

    /**
     * Kind that the failing consumeToken call wanted, or -1 when none is pending;
     * generateParseException reads it and then clears it.
     */
    private int lastKind = -1;


    public Parser(InputStream stream) {
        this(stream, null);
    }

    public Parser(InputStream stream, String encoding) {
        // A null encoding makes SimpleCharStream use the platform default reader; an unknown
        // encoding name surfaces as an unchecked RuntimeException.
        try { inputStream = new SimpleCharStream(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e1) { throw new RuntimeException(e1); }
        tokenSource = new Lexer(inputStream);
        // Empty head token, so that token.next is where the first real token goes and
        // ParseException can read currentToken.next.
        token = new Token();
        nextKind = -1;
        generation = 0;
        // -1 never equals a generation, which starts at 0, so no choice point counts as tried
        // before parsing begins.
        for (int i=0; i<19; i++) choiceStamps[i] = -1;
    }

    /**
     * Moves token to its successor, fetching from the lexer only when no lookahead is linked yet.
     * On a match it bumps generation, which retires all current stamps. On a mismatch it steps
     * token back, so the offending token stays as token.next for the error position, records the
     * wanted kind, and throws.
     */
    private Token consumeToken(int expectedKind) throws ParseException {
        Token oldToken;
        if ((oldToken = token).next != null) {
            token = token.next;
        } else {
            token = token.next = tokenSource.getNextToken();
        }

        nextKind = -1;
        if (token.kind == expectedKind) {
            generation++;
            return token;
        }

        token = oldToken;
        lastKind = expectedKind;
        throw generateParseException();
    }

    // Bit sets of the token kinds 0..31 expected at each choice point.
    private static int[] expectedMasks0;

    private static void initExpectedMasks0() {
        expectedMasks0 = new int[]{
                0x80806801,
                0x7f47e000,
                0x7f47e000,
                0x80000,
                0x80000000,
                0x80000000,
                0x6000,
                0x6000,
                0x800000,
                0x800,
                0x800800,
                0x300000,
                0x300000,
                0x80806800,
                0xea17f800,
                0xea17f800,
                0x0,
                0x0,
                0x800000,
        };
    }

    // Bit sets of the token kinds 32..63 expected at each choice point.
    private static int[] expectedMasks1;

    private static void initExpectedMasks1() {
        expectedMasks1 = new int[]{
                0x1e001,
                0x3fe,
                0x3fe,
                0x0,
                0x1,
                0x1,
                0x0,
                0x0,
                0x1c000,
                0x0,
                0x1e000,
                0x0,
                0x0,
                0x1e001,
                0x2000,
                0x2000,
                0x4400,
                0x4400,
                0x14000,
        };
    }

    static {
        initExpectedMasks0();
        initExpectedMasks1();
    }

    /**
     * Peeks without consuming: the token from the lexer is linked into token.next, so consumeToken
     * reuses it later instead of reading again.
     */
    private int fetchNextKind() {
        int kind;
        if ((nextToken = token.next) == null) {
            kind = (token.next = tokenSource.getNextToken()).kind;
        } else {
            kind = nextToken.kind;
        }
        nextKind = kind;
        return kind;
    }

    public final void parseInput() throws ParseException{
        this.parseUnit();
    }

    public final void parseUnit() throws ParseException{
        // Kind 0 here means empty input, which is accepted by going straight to consumeToken(0);
        // the other listed kinds can begin a value. Either way the input must end with kind 0, so
        // trailing tokens are an error.
        int kind = nextKind == -1 ? fetchNextKind() : nextKind;
        switch (kind) {
            case 0:
                break;
            case 11:
            case 13:
            case 14:
            case 23:
            case 31:
            case 32:
            case 45:
            case 46:
            case 47:
            case 48:
                this.parseItems();
                break;
            default:
                // Asking for kind -1 makes consumeToken throw for any token of another kind, and
                // since -1 fails the lastKind >= 0 test, the message lists only the kinds stamped
                // at this generation, here those of choice point 0.
                choiceStamps[0] = generation;
                consumeToken(-1);
                throw new ParseException();
        }
        consumeToken(0);
    }


    public final void parseItems() throws ParseException{
        this.parseList();
    }

    /**
     * Parses one or more elements, each through parseSeparator, joined by any kind in the first
     * switch; for a value, 13, and another value, the loop runs twice and stops when the peek
     * finds no joiner.
     */
    public final void parseList() throws ParseException{
        while(true) {
            this.parseSeparator();

            int kind = nextKind == -1 ? fetchNextKind() : nextKind;
            switch (kind) {
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                    break;
                default:
                    // Stamping before returning lets a later failure at this same token still list
                    // the joiners as acceptable.
                    choiceStamps[1] = generation;
                    return;
            }

            // The peek is cached in nextKind, so this second switch sees the same kind and
            // consumes that joiner.
            kind = nextKind == -1 ? fetchNextKind() : nextKind;
            switch (kind) {
                case 13:
                    consumeToken(13);
                    break;
                case 14:
                    consumeToken(14);
                    break;
                case 15:
                    consumeToken(15);
                    break;
                case 16:
                    consumeToken(16);
                    break;
                case 17:
                    consumeToken(17);
                    break;
                case 18:
                    consumeToken(18);
                    break;
                case 22:
                    consumeToken(22);
                    break;
                case 24:
                    consumeToken(24);
                    break;
                case 25:
                    consumeToken(25);
                    break;
                case 26:
                    consumeToken(26);
                    break;
                case 27:
                    consumeToken(27);
                    break;
                case 28:
                    consumeToken(28);
                    break;
                case 29:
                    consumeToken(29);
                    break;
                case 30:
                    consumeToken(30);
                    break;
                case 33:
                    consumeToken(33);
                    break;
                case 34:
                    consumeToken(34);
                    break;
                case 35:
                    consumeToken(35);
                    break;
                case 36:
                    consumeToken(36);
                    break;
                case 37:
                    consumeToken(37);
                    break;
                case 38:
                    consumeToken(38);
                    break;
                case 39:
                    consumeToken(39);
                    break;
                case 40:
                    consumeToken(40);
                    break;
                case 41:
                    consumeToken(41);
                    break;
                default:
                    choiceStamps[2] = generation;
                    consumeToken(-1);
                    throw new ParseException();
            }
        }
    }


    /**
     * An element is a modified value optionally followed by a single kind 19.
     */
    public final void parseSeparator() throws ParseException{
        this.parseModifiers();

        int kind = nextKind == -1 ? fetchNextKind() : nextKind;
        if (kind == 19) {
            consumeToken(19);
        } else {
            choiceStamps[3] = generation;
        }
    }


    /**
     * Allows at most one prefix token, 31 or 32, before the value; when neither is present, choice
     * point 5 is stamped and the value is parsed directly.
     */
    public final void parseModifiers() throws ParseException{
        int kind = nextKind == -1 ? fetchNextKind() : nextKind;
        switch (kind) {
            case 31:
            case 32:
                kind = nextKind == -1 ? fetchNextKind() : nextKind;
                switch (kind) {
                    case 31:
                        consumeToken(31);
                        break;
                    case 32:
                        consumeToken(32);
                        break;
                    default:
                        choiceStamps[4] = generation;
                        consumeToken(-1);
                        throw new ParseException();
                }
                break;
            default:
                choiceStamps[5] = generation;
        }

        this.parseValue();
    }


    /**
     * A value is an optional 13 or 14 prefix followed by one of three forms: a group 11 ... 12
     * that recurses through parseItems, a range or kind 47 optionally followed by an argument list
     * 11 ... 12, or a lone 45.
     */
    public final void parseValue() throws ParseException{
        int kind = nextKind == -1 ? fetchNextKind() : nextKind;
        switch (kind) {
            case 13:
            case 14:
                kind = nextKind == -1 ? fetchNextKind() : nextKind;
                switch (kind) {
                    case 13:
                        consumeToken(13);
                        break;
                    case 14:
                        consumeToken(14);
                        break;
                    default:
                        choiceStamps[6] = generation;
                        consumeToken(-1);
                        throw new ParseException();
                }
                break;
            default:
                choiceStamps[7] = generation;
        }

        kind = nextKind == -1 ? fetchNextKind() : nextKind;
        switch (kind) {
            case 11:
                consumeToken(11);

                // Each nested group adds frames to the Java call stack through this recursion.
                this.parseItems();

                consumeToken(12);
                break;
            case 23:
            case 46:
            case 47:
            case 48:
                // The outer case has already narrowed the kind, so this switch sends 23, 46 and 48
                // to parseRange and consumes 47 itself.
                kind = nextKind == -1 ? fetchNextKind() : nextKind;
                switch (kind) {
                    case 23:
                    case 46:
                    case 48:
                        this.parseRange();

                        break;
                    case 47:
                        consumeToken(47);

                        break;
                    default:
                        choiceStamps[8] = generation;
                        consumeToken(-1);
                        throw new ParseException();
                }

                kind = nextKind == -1 ? fetchNextKind() : nextKind;
                switch (kind) {
                    case 11:
                        consumeToken(11);

                        this.parseArguments();

                        consumeToken(12);
                        break;
                    default:
                        // With no 11 after the range, choice point 9 stays stamped, so an error at
                        // the next token can still report the argument list as an option.
                        choiceStamps[9] = generation;
                }

                break;
            case 45:
                consumeToken(45);
                break;
            default:
                choiceStamps[10] = generation;
                consumeToken(-1);
                throw new ParseException();
        }
    }


    /**
     * Parses zero or more items separated by kind 20 or 21. When the first token cannot start an
     * item, it returns at once and the caller's consumeToken(12) closes an empty list. A separator
     * must be followed by another item, since parseItems runs again after it, so a 20 directly
     * before 12 fails inside parseValue.
     */
    public final void parseArguments() throws ParseException{
        int kind = nextKind == -1 ? fetchNextKind() : nextKind;
        switch (kind) {
            case 11:
            case 13:
            case 14:
            case 23:
            case 31:
            case 32:
            case 45:
            case 46:
            case 47:
            case 48:
                while(true) {
                    this.parseItems();

                    kind = nextKind == -1 ? fetchNextKind() : nextKind;
                    switch (kind) {
                        case 20:
                        case 21:
                            break;
                        default:
                            choiceStamps[11] = generation;
                            return;
                    }

                    kind = nextKind == -1 ? fetchNextKind() : nextKind;
                    switch (kind) {
                        case 20:
                            consumeToken(20);
                            break;
                        case 21:
                            consumeToken(21);
                            break;
                        default:
                            choiceStamps[12] = generation;
                            consumeToken(-1);
                            throw new ParseException();
                    }
                }

            default:
                choiceStamps[13] = generation;
        }
    }


    /**
     * Accepts a lone 23 or 46, or 48 followed by one or more segments and a closing 49. Each
     * segment is either a single 42 or a 46 followed by any run of the kinds listed in the inner
     * switch. Example: 48 46 13 15 42 49 consumes 46 with 13 and 15 as its run, then 42 as a
     * second segment, then 49.
     */
    public final void parseRange() throws ParseException{
        int kind = nextKind == -1 ? fetchNextKind() : nextKind;
        switch (kind) {
            case 23:
                consumeToken(23);
                break;
            case 46:
                consumeToken(46);
                break;
            case 48:
                consumeToken(48);
                do {
                    kind = nextKind == -1 ? fetchNextKind() : nextKind;
                    switch (kind) {
                        case 42:
                            consumeToken(42);
                            break;
                        case 46:
                            consumeToken(46);
                            // The label lets the default branch leave this inner loop while
                            // staying in the do-while that looks for more segments.
                            parts:
                            while(true) {
                                kind = nextKind == -1 ? fetchNextKind() : nextKind;
                                switch (kind) {
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 20:
                                    case 25:
                                    case 27:
                                    case 29:
                                    case 30:
                                    case 31:
                                    case 45:
                                        break;
                                    default:
                                        choiceStamps[14] = generation;
                                        break parts;
                                }

                                kind = nextKind == -1 ? fetchNextKind() : nextKind;
                                switch (kind) {
                                    case 11:
                                        consumeToken(11);
                                        break;
                                    case 12:
                                        consumeToken(12);
                                        break;
                                    case 13:
                                        consumeToken(13);
                                        break;
                                    case 14:
                                        consumeToken(14);
                                        break;
                                    case 15:
                                        consumeToken(15);
                                        break;
                                    case 16:
                                        consumeToken(16);
                                        break;
                                    case 17:
                                        consumeToken(17);
                                        break;
                                    case 18:
                                        consumeToken(18);
                                        break;
                                    case 20:
                                        consumeToken(20);
                                        break;
                                    case 25:
                                        consumeToken(25);
                                        break;
                                    case 27:
                                        consumeToken(27);
                                        break;
                                    case 29:
                                        consumeToken(29);
                                        break;
                                    case 30:
                                        consumeToken(30);
                                        break;
                                    case 31:
                                        consumeToken(31);
                                        break;
                                    case 45:
                                        consumeToken(45);
                                        break;
                                    default:
                                        choiceStamps[15] = generation;
                                        consumeToken(-1);
                                        throw new ParseException();
                                }
                            }
                            break;
                        default:
                            choiceStamps[16] = generation;
                            consumeToken(-1);
                            throw new ParseException();
                    }

                    // Peeks again, so another 42 or 46 starts a new segment and any other kind
                    // ends the segments.
                    kind = nextKind == -1 ? fetchNextKind() : nextKind;
                } while (kind == 42 || kind == 46);
                // Stamped before requiring 49 so that, if 49 is missing, the error adds choice
                // point 17's kinds to 49.
                choiceStamps[17] = generation;
                consumeToken(49);
                break;
            default:
                choiceStamps[18] = generation;
                consumeToken(-1);
                throw new ParseException();
        }
    }


    public ParseException generateParseException() {
        this.expectedEntries.clear();
        boolean[] expectedKinds = new boolean[52];
        // The kind consumeToken wanted is included when set, then cleared so a later error does
        // not reuse it.
        if (lastKind >= 0) {
            expectedKinds[lastKind] = true;
            lastKind = -1;
        }
        for (int i=0; i<19; i++) {
            // Only choice points stamped since the last consumed token describe the current
            // position; older stamps are ignored. Bit j of expectedMasks0[i] marks kind j and bit
            // j of expectedMasks1[i] marks kind 32+j, so bit 5 of the second mask stands for kind
            // 37.
            if (choiceStamps[i] == generation) {
                for (int j=0; j<32; j++) {
                    if ((expectedMasks0[i] & (1<<j)) != 0) {
                        expectedKinds[j] = true;
                    }
                    if ((expectedMasks1[i] & (1<<j)) != 0) {
                        expectedKinds[32+j] = true;
                    }
                }
            }
        }

        // Each expected kind becomes a one-element sequence in ascending kind order, so
        // ParseException quotes just one upcoming token.
        for (int i=0; i<52; i++) {
            if (expectedKinds[i]) {
                expectedEntry = new int[1];
                expectedEntry[0] = i;
                this.expectedEntries.add(expectedEntry);
            }
        }
        int[][] exptoks = new int[this.expectedEntries.size()][];
        for (int i=0; i<this.expectedEntries.size(); i++) {
            exptoks[i] = this.expectedEntries.get(i);
        }
        // Passing token, the last good token, makes the message's text and position those of
        // token.next, the token that failed.
        return new ParseException(token,exptoks,tokenImage);
    }

}
