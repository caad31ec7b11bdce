/*
 * Groups CoffeeScript token types into whitespace, comment and string TokenSets, getting the
 * constants by implementing CoffeeScriptTokenTypes.
 */
package org.bralarex.lang.lexer;

import com.intellij.psi.tree.TokenSet;

public abstract class CoffeeScriptTokenSets implements CoffeeScriptTokenTypes {
  public static final TokenSet WHITESPACE_TOKEN_SET = TokenSet.create(WHITE_SPACE);
  public static final TokenSet COMMENTS_TOKEN_SET = TokenSet.create(LINE_COMMENT, BLOCK_COMMENT, LITERATE_BLOCK_COMMENT);
  public static final TokenSet STRING_TOKEN_SET = TokenSet.create(STRING_LITERAL);
}
