/*
 * Reads characters from a Reader into a ring buffer and records the line and column of each one,
 * so a token's text and start position can be read after it is scanned. beginToken marks where a
 * token starts, readChar extends it, backup pushes characters back for rereading, and getImage and
 * the getters read the marked span. The token in progress is kept while the buffer refills, by
 * wrapping around or by growing in 2048-character steps.
 */
package app.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class SimpleCharStream {

    /**
     * Index of the last character handed out; starting at -1 makes the first readChar land at 0.
     */
    public int bufpos = -1;
    /**
     * Start index of the current token, or -1 inside beginToken when no characters need keeping.
     */
    int tokenBegin;
    protected int column = 0;
    protected int line = 1;

    protected boolean prevCharIsCR = false;
    protected boolean prevCharIsLF = false;

    protected Reader inputReader;

    protected char[] buffer;
    /**
     * End of the filled part; readChar refills once bufpos reaches it.
     */
    protected int maxNextCharIndex = 0;
    int bufferSize;
    /**
     * Upper bound for the next read, lowered to tokenBegin after wrapping so that refills never
     * overwrite the current token.
     */
    int available;
    protected int[] bufferLine;
    protected int[] bufferColumn;

    /**
     * Characters pushed back by backup that readChar returns again before reading new input.
     */
    protected int backupDepth = 0;

    protected int tabSize = 8;
    protected boolean trackLineColumn = true;


    public SimpleCharStream(InputStream dstream, String encoding, int startline, int startcolumn, int buffersize)
            throws UnsupportedEncodingException {
        this(encoding == null ? new InputStreamReader(dstream) : new InputStreamReader(dstream, encoding), startline, startcolumn, buffersize);
    }

    public SimpleCharStream(InputStream dstream, String encoding, int startline,
                            int startcolumn) throws UnsupportedEncodingException {
        this(dstream, encoding, startline, startcolumn, 4096);
    }

    public SimpleCharStream(Reader dstream, int startline,
                            int startcolumn, int buffersize) {
        inputReader = dstream;
        line = startline;
        // One less than the start column because updateLineColumn increments before recording, so
        // the first character gets startcolumn.
        column = startcolumn - 1;

        bufferSize = buffersize;
        available = buffersize;
        buffer = new char[buffersize];
        bufferLine = new int[buffersize];
        bufferColumn = new int[buffersize];
    }

    protected void fillBuffer() throws IOException {
        // When the filled part reaches the limit, room is made without losing the token. A
        // full-size limit wraps to 0 if the token starts after 2048, wraps freely with no token,
        // or grows. A lower limit is raised to the buffer end past the token, grows when the gap
        // to the token is under 2048, or stops at tokenBegin.
        if (maxNextCharIndex == available) {
            if (available == bufferSize) {
                if (tokenBegin > 2048) {
                    maxNextCharIndex = bufpos = 0;
                    available = tokenBegin;
                } else if (tokenBegin < 0)
                    maxNextCharIndex = bufpos = 0;
                else
                    expandBuffer(false);
            } else if (available > tokenBegin)
                available = bufferSize;
            else if ((tokenBegin - available) < 2048)
                expandBuffer(true);
            else
                available = tokenBegin;
        }

        int i;
        try {
            if ((i = inputReader.read(buffer, maxNextCharIndex,
                    available - maxNextCharIndex)) == -1) {
                // End of input is signalled by closing the reader and throwing IOException.
                inputReader.close();
                throw new IOException();
            } else
                maxNextCharIndex += i;
            return;
        } catch (IOException e) {
            // Undoes readChar's increment, with backup(0) wrapping -1 to the last slot; during
            // beginToken, tokenBegin takes this index so the getters stay valid.
            --bufpos;
            backup(0);
            if (tokenBegin == -1)
                tokenBegin = bufpos;
            throw e;
        }
    }


    protected void updateLineColumn(char c) {
        column++;

        if (prevCharIsLF) {
            prevCharIsLF = false;
            // A line break takes effect on the character after LF, which gets the next line and
            // column 1.
            line += (column = 1);
        } else if (prevCharIsCR) {
            prevCharIsCR = false;
            // After a CR, an LF only sets the flag, so CRLF moves to a new line once.
            if (c == '\n') {
                prevCharIsLF = true;
            } else
                line += (column = 1);
        }

        switch (c) {
            case '\r':
                prevCharIsCR = true;
                break;
            case '\n':
                prevCharIsLF = true;
                break;
            case '\t':
                // Moves to the next tab stop: a tab after column 3 is counted as 4, stepped back
                // to 3, then moved to 8.
                column--;
                column += (tabSize - (column % tabSize));
                break;
            default:
                break;
        }

        bufferLine[bufpos] = line;
        bufferColumn[bufpos] = column;
    }

    /**
     * Leaves the line and column counters alone; reread characters take their positions from
     * bufferLine and bufferColumn.
     */
    public void backup(int amount) {
        backupDepth += amount;
        if ((bufpos -= amount) < 0)
            bufpos += bufferSize;
    }

    /**
     * Grows all three arrays by 2048 and moves the current token to index 0. Example: size 4096,
     * tokenBegin 100 and bufpos 4096 without wrap copy 3996 characters, leaving bufpos at 3996 in
     * a 6144 buffer. With wrapAround, the part before the end comes first and the part from index
     * 0 follows it.
     */
    protected void expandBuffer(boolean wrapAround) {
        char[] newbuffer = new char[bufferSize + 2048];
        int newbufferLine[] = new int[bufferSize + 2048];
        int newbufferColumn[] = new int[bufferSize + 2048];

        try {
            if (wrapAround) {
                System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
                System.arraycopy(buffer, 0, newbuffer, bufferSize - tokenBegin, bufpos);
                buffer = newbuffer;

                System.arraycopy(bufferLine, tokenBegin, newbufferLine, 0, bufferSize - tokenBegin);
                System.arraycopy(bufferLine, 0, newbufferLine, bufferSize - tokenBegin, bufpos);
                bufferLine = newbufferLine;

                System.arraycopy(bufferColumn, tokenBegin, newbufferColumn, 0, bufferSize - tokenBegin);
                System.arraycopy(bufferColumn, 0, newbufferColumn, bufferSize - tokenBegin, bufpos);
                bufferColumn = newbufferColumn;

                maxNextCharIndex = (bufpos += (bufferSize - tokenBegin));
            } else {
                System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
                buffer = newbuffer;

                System.arraycopy(bufferLine, tokenBegin, newbufferLine, 0, bufferSize - tokenBegin);
                bufferLine = newbufferLine;

                System.arraycopy(bufferColumn, tokenBegin, newbufferColumn, 0, bufferSize - tokenBegin);
                bufferColumn = newbufferColumn;

                maxNextCharIndex = (bufpos -= tokenBegin);
            }
        } catch (Throwable t) {
            throw new Error(t.getMessage());
        }


        bufferSize += 2048;
        available = bufferSize;
        tokenBegin = 0;
    }

    public char beginToken() throws IOException {
        // -1 tells fillBuffer that no characters need keeping while the first one is read.
        tokenBegin = -1;
        char c = readChar();
        tokenBegin = bufpos;

        return c;
    }

    public char readChar() throws IOException {
        // Pushed-back characters come back without updating line and column, since their positions
        // are already stored.
        if (backupDepth > 0) {
            backupDepth--;
            if (bufpos == bufferSize - 1)
                bufpos = 0;
            else
                bufpos++;
            return buffer[bufpos];
        }

        if (++bufpos >= maxNextCharIndex)
            fillBuffer();

        char c = buffer[bufpos];

        updateLineColumn(c);
        return c;
    }


    public int getColumn() {
        return bufferColumn[bufpos];
    }


    public int getLine() {
        return bufferLine[bufpos];
    }


    public int getBeginColumn() {
        return bufferColumn[tokenBegin];
    }

    public int getBeginLine() {
        return bufferLine[tokenBegin];
    }


    /**
     * A token that wraps past the buffer end is joined from its tail and head pieces; tokenBegin
     * 4094 and bufpos 1 in a 4096 buffer give 2 plus 2 characters.
     */
    public String getImage() {
        if (bufpos >= tokenBegin)
            return new String(buffer, tokenBegin, bufpos - tokenBegin + 1);
        else
            return new String(buffer, tokenBegin, bufferSize - tokenBegin) + new String(buffer, 0, bufpos + 1);
    }

}
