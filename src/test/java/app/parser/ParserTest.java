/*
 * Feeds a Parser the UTF-8 bytes of a string, then either runs parseInput on whole formulas or
 * reads the token kinds straight from the parser's lexer. The remaining tests check the wording of
 * ParseException messages.
 */
package app.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ParserTest {

    private static Parser parser(String text) {
        return new Parser(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Pulls tokens without parsing, stopping at the first token of kind 0, which is left out of
     * the result.
     */
    private static int[] kinds(String text) {
        Lexer lexer = parser(text).tokenSource;
        List<Integer> kinds = new ArrayList<>();
        for (Token token = lexer.getNextToken(); token.kind != 0; token = lexer.getNextToken()) {
            kinds.add(token.kind);
        }
        return kinds.stream().mapToInt(Integer::intValue).toArray();
    }

    @Test
    public void acceptsAFormulaOfTheGrammar() throws ParseException {
        parser("f(a, b; c) && der-(x) --> [%]").parseInput();
        parser("-(1.5e-3 + x2) * [a.b] <-> ~y").parseInput();
    }

    @Test
    public void lexerGivesTheKindsOfNumbersNamesAndOperators() {
        assertArrayEquals(new int[]{45, 13, 45}, kinds("1.5e-3 + 0.25"));
        assertArrayEquals(new int[]{46, 33, 11, 46, 38, 31, 46, 12}, kinds("abc1 --> (x2 <-> ~y)"));
        // der- followed by a bracket comes out as one token, whose kind differs from that of the
        // plain names.
        assertArrayEquals(new int[]{47, 11, 46, 12}, kinds("der-(x)"));
        assertArrayEquals(new int[]{46, 37, 46, 39, 46}, kinds("a ~& b ~|| c"));
        assertArrayEquals(new int[]{48, 46, 42, 46, 49}, kinds("[a.b]"));
        // E1 gets the kind of the names above, not the kind of the numbers 0 and 120.
        assertArrayEquals(new int[]{45, 45, 46}, kinds("0 120 E1"));
    }

    @Test
    public void errorAtTheEndNamesTheTokensThatMayFollow() {
        // The input stops right after -->, so the message reports the end of input and lists the
        // tokens that could follow, a number and an opening bracket among them.
        ParseException e = assertThrows(ParseException.class, () -> parser("a -->").parseInput());
        assertTrue(e.getMessage(), e.getMessage().startsWith("Encountered \"<EOF>\" at line 1"));
        assertTrue(e.getMessage(), e.getMessage().contains("Was expecting one of:"));
        assertTrue(e.getMessage(), e.getMessage().contains("<NUMBER> ...") && e.getMessage().contains("\"(\" ..."));

        ParseException open = assertThrows(ParseException.class, () -> parser("(1+2").parseInput());
        assertTrue(open.getMessage(), open.getMessage().contains("\")\" ..."));
    }

    @Test
    public void errorInsideTheInputEchoesTheUnexpectedToken() {
        ParseException e = assertThrows(ParseException.class, () -> parser("a b").parseInput());
        // Column 3 is where b starts, counted from 1.
        assertTrue(e.getMessage(), e.getMessage().startsWith("Encountered \" <NAME> \"b \"\" at line 1, column 3."));
    }

    @Test
    public void anyOtherCharacterIsKind51AndAParseError() {
        assertArrayEquals(new int[]{51}, kinds("\u00e9"));
        // The lexer accepts the character as one token, but the parser rejects it after a name.
        assertThrows(ParseException.class, () -> parser("a \u00e9").parseInput());
    }
}
