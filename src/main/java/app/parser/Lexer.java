/*
 * Turns the characters of a SimpleCharStream into Token objects, one per call to getNextToken.
 * Punctuation is first matched by hand-written branches (matchLiteralFirstChar, then the second-
 * and third-character methods). These branches record a candidate kind and length and, when they
 * can go no further, pass the current character to runNfa. runNfa steps a nondeterministic
 * automaton one character at a time, keeping the longest match and, at equal length, the lowest
 * kind number. All of these methods share the fields kind, matchedLength and currentChar, which
 * getNextToken reads back to push surplus characters back into the stream and build the token.
 */
package app.parser;

import java.io.IOException;
import java.io.PrintStream;

public class Lexer implements ParserConstants {
   /**
    * Zero-based index of the last character of the best match so far, so the token spans
    * matchedLength + 1 characters. getNextToken uses it to push back characters read past the
    * match, and sets it to -1 at end of input.
    */
   int matchedLength;
   /**
    * Kind of the best match so far; it indexes tokenImages and the tokenKinds bit set.
    * Integer.MAX_VALUE means nothing has matched yet.
    */
   int kind;
   int lexState = 0;
   int column = 0;
   int queueSize;
   /**
    * One stamp per state. A state whose stamp equals generation is already queued for the next
    * character, so addState skips it.
    */
   final private int[] stateSeen = new int[72];
   /**
    * Two halves of 72 slots. States for the current character are read from one half while states
    * for the next character are written to the other, and runNfa swaps the halves after each
    * character.
    */
   final private int[] stateQueue = new int[144];
   /**
    * runNfa increments this once per character, so stamps left in stateSeen by earlier characters
    * stop counting without the array being cleared.
    */
   int generation;
   protected SimpleCharStream inputStream;
   protected char currentChar;

   // Bit set of the kinds that are returned as tokens.
   static final long[] tokenKinds = {
      4477211348301825L
   };
   // Bit set of the kinds that are skipped.
   static final long[] skippedKinds = {
      30L
   };

   // Next states of the NFA, read as ranges by addStateRange and addStatesFromTable.
   static final int[] nextStates = {
      46, 43, 47, 21, 23, 24, 28, 29, 63, 64, 66, 67, 69, 71, 59, 60,
      49, 50, 51, 53, 55, 38, 41, 22, 23, 24, 28, 29, 30
   };

   public static final String[] lexStateNames = {
      "DEFAULT"
   };
   /**
    * Indexed by kind. A null entry means the text varies, and createToken takes it from the input
    * instead. Entry 0, the empty string, becomes the image of the token returned at end of input.
    */
   public static final String[] tokenImages = {
      "", null, null, null, null, null, null,
      null, null, null, null, "(", ")", "+",
      "-", "*", "/", "^", "#", "!", ",",
      ";", null, null, null, "<", "<=", ">",
      ">=", null, null, "~", "@~", "-->",
      "<--", "-/>", "</-", null, "<->", null,
      null, "(+)", null, null, null, null,
      null, null, "[", "]", null, null
   };
   public PrintStream debugStream = System.out;

   public Lexer(SimpleCharStream source) {
      inputStream = source;
   }

   /**
    * Records a literal ending at index treeDepth and returns the count of characters read, which
    * is one more. Example: after '(' '+' ')', matchLiteralThirdChar calls finishMatch(2, 41),
    * giving matchedLength 2 and a return of 3; tokenImages[41] is "(+)".
    */
   private int finishMatch(int treeDepth, int kind) {
      this.kind = kind;
      matchedLength = treeDepth;
      return treeDepth + 1;
   }

   /**
    * Records a one-character match of the given kind, then reads on and lets the NFA, from
    * startState at position treeDepth + 1, look for something longer. If no character can be read,
    * the recorded match stands. Example: for "+-", state 72 accepts '-' as kind 50, replacing kind
    * 13 with a two-character match.
    */
   private int advanceAndMatch(int treeDepth, int kind, int startState) {
      this.kind = kind;
      matchedLength = treeDepth;
      try {
         currentChar = inputStream.readChar();
      } catch (IOException ignored) {
         return treeDepth + 1;
      }
      return runNfa(startState, treeDepth + 1);
   }

   /**
    * Picks the state where the NFA resumes when a literal branch stops, from the literal kinds
    * still possible (one bit per kind in activeStates) after length + 1 characters. A result of -1
    * matches no case in runNfa, so the NFA drains after one step without changing kind.
    */
   private final int nfaStartState(int length, long activeStates) {
      switch (length) {
         case 0:
            if ((activeStates & 0x1000000000000L) != 0L) {
               return 58;
            }
            if ((activeStates & 0x80000000L) != 0L) {
               return 62;
            }
            if ((activeStates & 0x10000L) != 0L) {
               return 16;
            }
            if ((activeStates & 0x2000L) != 0L) {
               return 72;
            }
            // This is the bit tested before finishMatch(1, 32) for "@~". If the second character
            // is not '~', the "@" already read becomes kind 42, with matchedLength still 0 from
            // getNextToken, and state 49 looks for a longer form.
            if ((activeStates & 0x100000000L) != 0L) {
               kind = 42;
               return 49;
            }
            if ((activeStates & 0x5406000000L) != 0L) {
               return 3;
            }
            if ((activeStates & 0xa00004000L) != 0L) {
               return 73;
            }
            if ((activeStates & 0x80000L) != 0L) {
               return 5;
            }
            return -1;
         case 1:
            // Here two characters have been read, and this bit is the one tested before
            // finishMatch(2, 33) for "-->". So "--" followed by anything but '>' is recorded as
            // kind 50 with matchedLength 1.
            if ((activeStates & 0x200000000L) != 0L) {
               kind = 50;
               matchedLength = 1;
            }
            return -1;
         default:
            return -1;
      }
   }

   /**
    * Reads the character after a punctuation start and either finishes a two-character literal or
    * moves to the third character. Each bit tested before finishMatch is 1 shifted left by the
    * kind it finishes; for example, 0x4000000L is bit 26 for "<=". If nothing fits, continueNfa
    * resumes with the character already read.
    */
   private int matchLiteralSecondChar(long inSet) {
      try {
         currentChar = inputStream.readChar();
      } catch (IOException ignored) {
         // At end of input only the first character stands. nfaStartState is called only for any
         // kind it records, and 1 is the count read.
         nfaStartState(0, inSet);
         return 1;
      }
      switch (currentChar) {
         case '+':
            return matchLiteralThirdChar(inSet, 2199023255552L);
         case '-':
            return matchLiteralThirdChar(inSet, 300647710720L);
         case '/':
            return matchLiteralThirdChar(inSet, 103079215104L);
         case '=':
            if ((inSet & 0x4000000L) != 0L) {
               return finishMatch(1, 26);
            }
            if ((inSet & 0x10000000L) != 0L) {
               return finishMatch(1, 28);
            }
            break;
         case '~':
            if ((inSet & 0x100000000L) != 0L) {
               return finishMatch(1, 32);
            }
            break;
      }
      return continueNfa(0, inSet);
   }

   /**
    * Narrows the candidates to literals whose first two characters matched, then reads the third.
    * Trace "-->": '-' passes 42949672960L, the second '-' selects 300647710720L, their
    * intersection keeps bit 33, and '>' finishes kind 33 with three characters read.
    */
   private int matchLiteralThirdChar(long inSet, long mask) {
      long active = mask & inSet;
      if (active == 0L) {
         return continueNfa(0, inSet);
      }
      try {
         currentChar = inputStream.readChar();
      } catch (IOException ignored) {
         // At end of input after two characters, nfaStartState may still record a two-character
         // kind, such as 50 for "--"; 2 is the count read.
         nfaStartState(1, active);
         return 2;
      }
      switch (currentChar) {
         case '-':
            if ((active & 0x400000000L) != 0L) {
               return finishMatch(2, 34);
            }
            if ((active & 0x1000000000L) != 0L) {
               return finishMatch(2, 36);
            }
            break;
         case '>':
            if ((active & 0x200000000L) != 0L) {
               return finishMatch(2, 33);
            }
            if ((active & 0x800000000L) != 0L) {
               return finishMatch(2, 35);
            }
            if ((active & 0x4000000000L) != 0L) {
               return finishMatch(2, 38);
            }
            break;
         case ')':
            if ((active & 0x20000000000L) != 0L) {
               return finishMatch(2, 41);
            }
            break;
      }
      // The third character fits no literal, so the NFA resumes at position 2 from the state
      // chosen for the remaining candidates.
      return continueNfa(1, active);
   }

   /**
    * Queues a state for the next character at most once per character, using the generation stamp.
    */
   private void addState(int state) {
      if (stateSeen[state] != generation) {
         stateQueue[queueSize++] = state;
         stateSeen[state] = generation;
      }
   }

   // Runs the NFA from the given state; returns the position after the last character read.
   private int runNfa(int startState, int startPosition) {
      // Lowest kind accepted by any state on the current character. A lower number wins between
      // matches of equal length, and Integer.MAX_VALUE means none.
      int bestKind = Integer.MAX_VALUE;
      int position = startPosition;
      int startsAt = 0;

      // The start state sits alone at index 0 of the lower half (current = 1 marks its end), and
      // states for the next character are written from index 72.
      queueSize = 72;
      stateQueue[0] = startState;

      int current = 1;
      while (true) {
         // A new generation makes every stamp stale. Near overflow, reinitStates restarts the
         // count so that no old stamp equals the new generation.
         if (++generation == Integer.MAX_VALUE) {
            reinitStates();
         }
         // Characters below '@' map to bit currentChar of a long, so each mask in this branch is a
         // set of such characters.
         if (currentChar < '@') {
            long activeChar = 1L << currentChar;
            do {
               int state = stateQueue[--current];
               switch (state) {
                  // State 0 starts tokens that no literal branch begins. Two separate if-chains
                  // let one character take two paths: '0' is tested in both, and in the second
                  // chain it queues 19, which waits for '.'.
                  case 0:
                     if ((activeChar & 0x3fe000000000000L) != 0L) {
                        if (bestKind > 45) {
                           bestKind = 45;
                        }
                        addStatesFromTable(0, 3);
                     }
                     else if ((activeChar & 0x8c00c09800000000L) != 0L) {
                        if (bestKind > 42) {
                           bestKind = 42;
                        }
                     }
                     else if (currentChar == '0') {
                        if (bestKind > 45) {
                           bestKind = 45;
                        }
                        addStatePair(43, 21);
                     }
                     else if (currentChar == '-') {
                        addStatePair(33, 32);
                     }
                     else if (currentChar == '+') {
                        addStatePair(32, 33);
                     }
                     else if (currentChar == '&') {
                        stateQueue[queueSize++] = 14;
                     }
                     else if (currentChar == '!') {
                        stateQueue[queueSize++] = 5;
                     }
                     else if (currentChar == '<') {
                        stateQueue[queueSize++] = 3;
                     }
                     else if (currentChar == '=') {
                        stateQueue[queueSize++] = 1;
                     }
                     if (currentChar == '0') {
                        stateQueue[queueSize++] = 19;
                     }
                     else if (currentChar == '/') {
                        stateQueue[queueSize++] = 16;
                     }
                     else if (currentChar == '&') {
                        if (bestKind > 30) {
                           bestKind = 30;
                        }
                     }
                     else if (currentChar == '=') {
                        if (bestKind > 22) {
                           bestKind = 22;
                        }
                     }
                     continue;
                  case 1:
                     if (currentChar == '=' && bestKind > 22) {
                        bestKind = 22;
                     }
                     continue;
                  case 2:
                     if (currentChar == '=') {
                        stateQueue[queueSize++] = 1;
                     }
                     continue;
                  case 3:
                     if (currentChar == '>') {
                        if (bestKind > 24) {
                           bestKind = 24;
                        }
                        continue;
                     }
                     continue;
                  case 4:
                     if (currentChar == '<') {
                        stateQueue[queueSize++] = 3;
                     }
                     continue;
                  case 5:
                     if (currentChar == '=') {
                        if (bestKind > 24) {
                           bestKind = 24;
                        }
                        continue;
                     }
                     continue;
                  case 6:
                     if (currentChar == '!') {
                        stateQueue[queueSize++] = 5;
                     }
                     continue;
                  case 11:
                     if (currentChar == '/') {
                        if (bestKind > 29) {
                           bestKind = 29;
                        }
                        continue;
                     }
                     continue;
                  case 13:
                  case 14:
                     if (currentChar == '&') {
                        if (bestKind > 30) {
                           bestKind = 30;
                        }
                        continue;
                     }
                     continue;
                  case 15:
                     if (currentChar == '&') {
                        stateQueue[queueSize++] = 14;
                     }
                     continue;
                  case 17:
                     if (currentChar == '/') {
                        stateQueue[queueSize++] = 16;
                     }
                     continue;
                  case 18:
                     if ((activeChar & 0x8c00c09800000000L) != 0L && bestKind > 42) {
                        bestKind = 42;
                     }
                     continue;
                  case 19:
                     // State 20 accepts kind 45 on each character of its set. Trace "0.x", with x
                     // outside that set: "0" is kind 45 at index 0, and nothing accepts '.' or x,
                     // so matchedLength stays 0 and getNextToken pushes back two characters.
                     if (currentChar == '.') {
                        addState(20);
                     }
                     continue;
                  case 20:
                     if ((activeChar & 0x3ff000000000000L) != 0L) {
                        if (bestKind > 45) {
                           bestKind = 45;
                        }
                        addStatePair(20, 21);
                     }
                     continue;
                  case 22:
                     if ((activeChar & 0x280000000000L) != 0L) {
                        addStateRange(4, 5);
                     }
                     continue;
                  case 23:
                     if (currentChar == '0' && bestKind > 45) {
                        bestKind = 45;
                     }
                     continue;
                  case 24:
                     if ((activeChar & 0x3fe000000000000L) != 0L) {
                        if (bestKind > 45) {
                           bestKind = 45;
                        }
                        addState(25);
                     }
                     continue;
                  case 25:
                     if ((activeChar & 0x3ff000000000000L) != 0L) {
                        if (bestKind > 45) {
                           bestKind = 45;
                        }
                        addState(25);
                     }
                     continue;
                  case 26:
                     if (currentChar == '0') {
                        stateQueue[queueSize++] = 19;
                     }
                     continue;
                  case 28:
                     if ((activeChar & 0x3ff000000000000L) != 0L) {
                        if (bestKind > 46) {
                           bestKind = 46;
                        }
                        addStateRange(6, 7);
                     }
                     continue;
                  case 31:
                     if (currentChar == '+') {
                        addStatePair(32, 33);
                     }
                     continue;
                  case 32:
                     if (currentChar == '+' && bestKind > 50) {
                        bestKind = 50;
                     }
                     continue;
                  case 33:
                     if (currentChar == '-' && bestKind > 50) {
                        bestKind = 50;
                     }
                     continue;
                  case 34:
                     if (currentChar == '-') {
                        addStatePair(33, 32);
                     }
                     continue;
                  case 36:
                     if (currentChar == '+' && bestKind > 47) {
                        bestKind = 47;
                     }
                     continue;
                  case 39:
                     if (currentChar == '-' && bestKind > 47) {
                        bestKind = 47;
                     }
                     continue;
                  case 42:
                     if (currentChar == '0') {
                        if (bestKind > 45) {
                           bestKind = 45;
                        }
                        addStatePair(43, 21);
                     }
                     continue;
                  case 43:
                     if (currentChar == '.') {
                        addState(44);
                     }
                     continue;
                  case 44:
                     if ((activeChar & 0x3ff000000000000L) != 0L) {
                        if (bestKind > 45) {
                           bestKind = 45;
                        }
                        addStatePair(44, 21);
                     }
                     continue;
                  case 45:
                     if ((activeChar & 0x3fe000000000000L) != 0L) {
                        if (bestKind > 45) {
                           bestKind = 45;
                        }
                        addStatesFromTable(0, 3);
                     }
                     continue;
                  case 46:
                     if ((activeChar & 0x3ff000000000000L) != 0L) {
                        addStatePair(46, 43);
                     }
                     continue;
                  case 47:
                     if ((activeChar & 0x3ff000000000000L) != 0L) {
                        if (bestKind > 45) {
                           bestKind = 45;
                        }
                        addStatePair(47, 21);
                     }
                     continue;
                  case 49:
                     if (currentChar == '>') {
                        // State 49 follows "@", as set up by nfaStartState. '>' or '<' must be
                        // doubled via states 54 or 52, while '&' accepts kind 40 at once; '|' and
                        // '^' are handled in the next branch.
                        stateQueue[queueSize++] = 54;
                     }
                     else if (currentChar == '<') {
                        stateQueue[queueSize++] = 52;
                     }
                     else if (currentChar == '&') {
                        if (bestKind > 40) {
                           bestKind = 40;
                        }
                     }
                     continue;
                  case 52:
                     if (currentChar == '<') {
                        if (bestKind > 40) {
                           bestKind = 40;
                        }
                        continue;
                     }
                     continue;
                  case 53:
                     if (currentChar == '<') {
                        stateQueue[queueSize++] = 52;
                     }
                     continue;
                  case 54:
                     if (currentChar == '>') {
                        if (bestKind > 40) {
                           bestKind = 40;
                        }
                        continue;
                     }
                     continue;
                  case 55:
                     if (currentChar == '>') {
                        stateQueue[queueSize++] = 54;
                     }
                     continue;
                  case 58:
                     if (currentChar == '%') {
                        stateQueue[queueSize++] = 59;
                     }
                     if (currentChar == '%') {
                        addState(57);
                     }
                     continue;
                  case 59:
                     if (currentChar == '%') {
                        addState(57);
                     }
                     continue;
                  case 60:
                     if (currentChar == '%') {
                        stateQueue[queueSize++] = 59;
                     }
                     continue;
                  case 62:
                     // State 62 follows '~'. '=' accepts kind 24, '&' accepts kind 37 at once or
                     // again when doubled via 63, and '/' leads to 65, where '\\' accepts kind 37.
                     if (currentChar == '/') {
                        stateQueue[queueSize++] = 65;
                     }
                     else if (currentChar == '&') {
                        stateQueue[queueSize++] = 63;
                     }
                     else if (currentChar == '=') {
                        if (bestKind > 24) {
                           bestKind = 24;
                        }
                     }
                     if (currentChar == '&') {
                        if (bestKind > 37) {
                           bestKind = 37;
                        }
                     }
                     continue;
                  case 63:
                     if (currentChar == '&') {
                        if (bestKind > 37) {
                           bestKind = 37;
                        }
                        continue;
                     }
                     continue;
                  case 64:
                     if (currentChar == '&') {
                        stateQueue[queueSize++] = 63;
                     }
                     continue;
                  case 66:
                     if (currentChar == '/') {
                        stateQueue[queueSize++] = 65;
                     }
                     continue;
                  case 70:
                     if (currentChar == '/') {
                        if (bestKind > 39) {
                           bestKind = 39;
                        }
                        continue;
                     }
                     continue;
                  case 72:
                     if (currentChar == '-') {
                        if (bestKind > 50) {
                           bestKind = 50;
                        }
                        continue;
                     }
                     if (currentChar == '+') {
                        if (bestKind > 50) {
                           bestKind = 50;
                        }
                        continue;
                     }
                     continue;
                  case 73:
                     if (currentChar == '+') {
                        if (bestKind > 50) {
                           bestKind = 50;
                        }
                        continue;
                     }
                     if (currentChar == '-') {
                        if (bestKind > 50) {
                           bestKind = 50;
                        }
                        continue;
                     }
                     continue;
                  default:
                     continue;
               }
            } while (current != startsAt);
         }
         else if (currentChar < 128) {
            // Characters 64 to 127 map to bit currentChar & 63; for example, '@' (64) maps to bit
            // 0. Masks here therefore number characters differently from the branch above.
            long activeChar = 1L << (currentChar & 63);
            do {
               switch (stateQueue[--current]) {
                  case 0:
                     // A character in this set accepts kind 46 and queues 28 and 30. Through 29
                     // and 30, which requeue 28, 29 and 30, a run of such characters stays kind 46
                     // up to its last character.
                     if ((activeChar & 0x7fffffe87fffffeL) != 0L) {
                        if (bestKind > 46) {
                           bestKind = 46;
                        }
                        addStatePair(28, 30);
                     }
                     else if ((activeChar & 0x110000001L) != 0L) {
                        if (bestKind > 42) {
                           bestKind = 42;
                        }
                     }
                     else if (currentChar == '~') {
                        addStateRange(8, 13);
                     }
                     else if (currentChar == '[') {
                        addStateRange(14, 15);
                     }
                     else if (currentChar == '|') {
                        stateQueue[queueSize++] = 9;
                     }
                     if (currentChar == '@') {
                        addStateRange(16, 20);
                     }
                     else if (currentChar == 'd') {
                        // 'd' queues 38 and 41, which follow "er" to '+' (state 36) or '-' (state
                        // 39). So "der+" and "der-" become kind 47, accepted only at their final
                        // character.
                        addStateRange(21, 22);
                     }
                     else if (currentChar == '\\') {
                        stateQueue[queueSize++] = 11;
                     }
                     else if (currentChar == '|') {
                        if (bestKind > 29) {
                           bestKind = 29;
                        }
                     }
                     else if (currentChar == '~') {
                        stateQueue[queueSize++] = 5;
                     }
                     continue;
                  case 7:
                     if (currentChar == '~') {
                        stateQueue[queueSize++] = 5;
                     }
                     continue;
                  case 8:
                  case 9:
                     if (currentChar == '|') {
                        if (bestKind > 29) {
                           bestKind = 29;
                        }
                        continue;
                     }
                     continue;
                  case 10:
                     if (currentChar == '|') {
                        stateQueue[queueSize++] = 9;
                     }
                     continue;
                  case 12:
                     if (currentChar == '\\') {
                        stateQueue[queueSize++] = 11;
                     }
                     continue;
                  case 16:
                     if (currentChar == '\\') {
                        if (bestKind > 30) {
                           bestKind = 30;
                        }
                        continue;
                     }
                     continue;
                  case 18:
                     if ((activeChar & 0x110000001L) != 0L && bestKind > 42) {
                        bestKind = 42;
                     }
                     continue;
                  case 21:
                     if ((activeChar & 0x2000000020L) != 0L) {
                        addStateRange(23, 25);
                     }
                     continue;
                  case 27:
                     if ((activeChar & 0x7fffffe87fffffeL) != 0L) {
                        if (bestKind > 46) {
                           bestKind = 46;
                        }
                        addStatePair(28, 30);
                     }
                     continue;
                  case 29:
                     if ((activeChar & 0x7fffffe87fffffeL) != 0L) {
                        if (bestKind > 46) {
                           bestKind = 46;
                        }
                        addStatePair(28, 29);
                     }
                     continue;
                  case 30:
                     if ((activeChar & 0x7fffffe87fffffeL) != 0L) {
                        if (bestKind > 46) {
                           bestKind = 46;
                        }
                        addStatesFromTable(26, 28);
                     }
                     continue;
                  case 35:
                     if (currentChar == 'd') {
                        addStateRange(21, 22);
                     }
                     continue;
                  case 37:
                     if (currentChar == 'r') {
                        stateQueue[queueSize++] = 36;
                     }
                     continue;
                  case 38:
                     if (currentChar == 'e') {
                        stateQueue[queueSize++] = 37;
                     }
                     continue;
                  case 40:
                     if (currentChar == 'r') {
                        stateQueue[queueSize++] = 39;
                     }
                     continue;
                  case 41:
                     if (currentChar == 'e') {
                        stateQueue[queueSize++] = 40;
                     }
                     continue;
                  case 48:
                     if (currentChar == '@') {
                        addStateRange(16, 20);
                     }
                     continue;
                  case 49:
                     if (currentChar == '|') {
                        if (bestKind > 40) {
                           bestKind = 40;
                        }
                        continue;
                     }
                     if (currentChar == '^' && bestKind > 40) {
                        bestKind = 40;
                     }
                     continue;
                  case 50:
                     if (currentChar == '^') {
                        bestKind = 40;
                        continue;
                     }
                     continue;
                  case 51:
                     if (currentChar == '|') {
                        if (bestKind > 40) {
                           bestKind = 40;
                        }
                        continue;
                     }
                     continue;
                  case 56:
                     if (currentChar == '[') {
                        addStateRange(14, 15);
                     }
                     continue;
                  case 57:
                     if (currentChar == ']') {
                        bestKind = 23;
                        continue;
                     }
                     continue;
                  case 61:
                     if (currentChar == '~') {
                        addStateRange(8, 13);
                     }
                     continue;
                  case 62:
                     if (currentChar == '\\') {
                        stateQueue[queueSize++] = 70;
                     }
                     else if (currentChar == '|') {
                        stateQueue[queueSize++] = 68;
                     }
                     if (currentChar == '|') {
                        if (bestKind > 39) {
                           bestKind = 39;
                        }
                        continue;
                     }
                     continue;
                  case 65:
                     if (currentChar == '\\') {
                        if (bestKind > 37) {
                           bestKind = 37;
                        }
                        continue;
                     }
                     continue;
                  case 67:
                  case 68:
                     if (currentChar == '|') {
                        if (bestKind > 39) {
                           bestKind = 39;
                        }
                        continue;
                     }
                     continue;
                  case 69:
                     if (currentChar == '|') {
                        stateQueue[queueSize++] = 68;
                     }
                     continue;
                  case 71:
                     if (currentChar == '\\') {
                        stateQueue[queueSize++] = 70;
                     }
                     continue;
                  default:
                     continue;
               }
            } while (current != startsAt);
         }
         else {
            // Characters from 128 up match no state. The loop only drains the current half, so
            // nothing is queued and the run ends after this character.
            do {
               int state = stateQueue[--current];
               switch (state) {
                  default:
                     break;
               }
            } while (current != startsAt);
         }
         // The recorded match moves forward only when some state accepts this character; otherwise
         // the earlier kind and matchedLength stay, which keeps the longest match.
         if (bestKind != Integer.MAX_VALUE) {
            kind = bestKind;
            matchedLength = position;
            bestKind = Integer.MAX_VALUE;
         }
         position++;
         // Swaps the halves. Example: after the first character, current becomes queueSize (say
         // 75), queueSize becomes 0 and startsAt becomes 72, so states at 74 down to 72 are read
         // next and new ones go from 0.
         current = queueSize;
         queueSize = startsAt;
         startsAt = 72 - startsAt;
         // No state was queued for the next character, so the match cannot grow. position is now
         // the count of characters read for this token.
         if (current == startsAt) {
            return position;
         }
         try {
            currentChar = inputStream.readChar();
         } catch (IOException ignored) {
            return position;
         }
      }
   }

   /**
    * Passes the character that broke a literal after length + 1 characters to the NFA, at that
    * position and from the state nfaStartState picks. nfaStartState may also record the literal
    * already read as a match.
    */
   private final int continueNfa(int length, long activeStates) {
      return runNfa(nfaStartState(length, activeStates), length + 1);
   }

   private int matchLiteralFirstChar() {
      // Dispatches on the first character. Single-character literals finish at once. Starts of
      // longer literals either record their own kind and read on, or go to the NFA through
      // advanceAndMatch. Anything else starts the NFA at state 0 and position 0.
      switch (currentChar) {
         case '!':
            return advanceAndMatch(0, 19, 5);
         case '#':
            return finishMatch(0, 18);
         case '(':
            // '(' is recorded as kind 11 before reading on, so it stands if no longer literal
            // follows.
            kind = 11;
            return matchLiteralSecondChar(2199023255552L);
         case ')':
            return finishMatch(0, 12);
         case '*':
            return finishMatch(0, 15);
         case '+':
            return advanceAndMatch(0, 13, 72);
         case ',':
            return finishMatch(0, 20);
         case '-':
            kind = 14;
            return matchLiteralSecondChar(42949672960L);
         case '/':
            return advanceAndMatch(0, 16, 16);
         case ';':
            return finishMatch(0, 21);
         case '<':
            kind = 25;
            return matchLiteralSecondChar(360844361728L);
         case '>':
            kind = 27;
            return matchLiteralSecondChar(268435456L);
         case '@':
            // '@' records no kind here. If no literal follows, nfaStartState records kind 42.
            return matchLiteralSecondChar(4294967296L);
         case '[':
            // '[' alone is kind 48. Trace "[%]": '%' queues 59 and 57 from state 58, then ']' in
            // state 57 sets kind 23, so the three characters form one kind 23 token.
            return advanceAndMatch(0, 48, 58);
         case ']':
            return finishMatch(0, 49);
         case '^':
            return finishMatch(0, 17);
         case '~':
            return advanceAndMatch(0, 31, 62);
         default:
            return runNfa(0, 0);
      }
   }

   /**
    * Appends nextStates[startState] through nextStates[stopState], both ends included, without the
    * generation check. For example, addStateRange(8, 13) queues 63, 64, 66, 67, 69 and 71.
    */
   private void addStateRange(int startState, int stopState) {
      while (true) {
         stateQueue[queueSize++] = nextStates[startState];
         if (startState == stopState) {
            return;
         }
         startState++;
      }
   }

   /**
    * Sets generation just above Integer.MIN_VALUE and every stamp to Integer.MIN_VALUE, so no
    * stamp equals the current generation.
    */
   private void reinitStates() {
      generation = -2147483647;
      int index = 72;
      while (index-- > 0) {
         stateSeen[index] = Integer.MIN_VALUE;
      }
   }

   private void addStatePair(int stateA, int stateB) {
      addState(stateA);
      addState(stateB);
   }

   /**
    * Like addStateRange, but through addState, so states already queued are not added again. For
    * example, addStatesFromTable(26, 28) queues 28, 29 and 30.
    */
   private void addStatesFromTable(int index, final int limit) {
      while (true) {
         addState(nextStates[index]);
         if (index == limit) {
            return;
         }
         index++;
      }
   }

   /**
    * Uses the fixed image from tokenImages when there is one; otherwise it takes the text from
    * inputStream.getImage(). Both the position and the text come from the stream, after
    * getNextToken has backed it up to the end of the match.
    */
   protected Token createToken() {
      String image = tokenImages[kind];
      if (image == null) {
         image = inputStream.getImage();
      }
      int beginLine = inputStream.getBeginLine();
      int beginColumn = inputStream.getBeginColumn();
      int endLine = inputStream.getLine();
      int endColumn = inputStream.getColumn();
      Token token = Token.newToken(kind, image);
      token.beginLine = beginLine;
      token.endLine = endLine;
      token.beginColumn = beginColumn;
      token.endColumn = endColumn;
      return token;
   }

   /**
    * Each pass begins a token, skips leading characters in a fixed set, runs the literal and NFA
    * matchers, and backs the stream up to the end of the best match. Kinds not set in tokenKinds
    * are consumed and the loop goes on. End of input yields kind 0; a failed match throws
    * LexicalError.
    */
   public Token getNextToken() {
      int nextPosition;
      while (true) {
         try {
            currentChar = inputStream.beginToken();
         } catch (IOException ignored) {
            kind = 0;
            matchedLength = -1;
            return createToken();
         }
         try {
            inputStream.backup(0);
            // Skips characters at or below 32 whose bit is set in the mask, with each one
            // restarting the token. If input ends while skipping, the loop restarts and beginToken
            // reports the end.
            while (currentChar <= 32 && (1L << currentChar & 0x100002600L) != 0L) {
               currentChar = inputStream.beginToken();
            }
         } catch (IOException ignored) {
            continue;
         }
         kind = Integer.MAX_VALUE;
         matchedLength = 0;
         nextPosition = matchLiteralFirstChar();
         // If the match is no longer than the first character and no kind at or below 51 was
         // found, the first character alone becomes kind 51.
         if (matchedLength == 0 && kind > 51) {
            kind = 51;
         }
         if (kind == Integer.MAX_VALUE) {
            break;
         }
         // Example: runNfa returned 4 but the best match ended at index 1, so backup(4 - 1 - 1)
         // gives two characters back to the stream.
         if (matchedLength + 1 < nextPosition) {
            inputStream.backup(nextPosition - matchedLength - 1);
         }
         // tokenKinds holds one long per 64 kinds: kind >> 6 picks the word and kind & 63 picks
         // the bit.
         if ((tokenKinds[kind >> 6] & 1L << (kind & 63)) != 0L) {
            return createToken();
         }
      }
      boolean atEof = false;
      int errorLine = inputStream.getLine();
      int errorColumn = inputStream.getColumn();
      String errorAfter = null;
      try {
         // Reading one more character and backing up tests for end of input without consuming it.
         inputStream.readChar();
         inputStream.backup(1);
      } catch (IOException ignored) {
         atEof = true;
         // If at most one character was read, the text reported before the error is empty.
         errorAfter = nextPosition <= 1 ? "" : inputStream.getImage();
         // At end of input the error column moves past the last character, or to column 0 of the
         // next line when that character was '\n' or '\r'.
         if (currentChar == '\n' || currentChar == '\r') {
            errorLine++;
            errorColumn = 0;
         }
         else {
            errorColumn++;
         }
      }
      if (!atEof) {
         inputStream.backup(1);
         errorAfter = nextPosition <= 1 ? "" : inputStream.getImage();
      }
      throw new LexicalError(atEof, lexState, errorLine, errorColumn, errorAfter, currentChar, 0);
   }
}
