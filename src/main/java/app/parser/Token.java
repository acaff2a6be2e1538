/*
 * Holds one lexical token: its kind, its text, the line and column where it begins and ends, and a
 * link to a following token.
 */
package app.parser;

import java.io.Serializable;

public class Token implements Serializable {
   private static final long serialVersionUID = 1L;

   public int kind;
   public int beginLine;
   public int beginColumn;
   public int endLine;
   public int endColumn;
   public String image;
   public Token next;

   public Token() {

   }

   public Token(int kind, String image) {
      this.kind = kind;
      this.image = image;
   }

   /**
    * Lexer.createToken builds every token through this factory.
    */
   public static Token newToken(int kind, String image) {
      return new Token(kind, image);
   }

   @Override
   public String toString() {
      return image;
   }
}
