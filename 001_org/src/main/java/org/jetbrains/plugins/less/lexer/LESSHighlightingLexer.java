package org.jetbrains.plugins.less.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighterLexer;
import com.intellij.psi.tree.IElementType;

import java.util.Set;

/**
 * The highlighting lexer of LESS: the LESS tokens, with identifiers told apart by their place as in CSS, and the guard keywords
 * told: "when" after a selector or a mixin's parameters, "and" and "not" inside the guard that follows.
 */
public class LESSHighlightingLexer extends CssHighlighterLexer {
  /**
   * Set by "when" and cleared at '{', ';' or '}', which end a guard.
   */
  private boolean myInGuard;

  public LESSHighlightingLexer(Set<String> valueIdentifiers) {
    super(new LESSLexer(), valueIdentifiers);
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    // Cleared on every start, so a guard from an earlier range never carries into a new one.
    myInGuard = false;
    super.start(buffer, startOffset, endOffset, initialState);
  }

  @Override
  protected boolean isWhitespaceOrComment(IElementType type) {
    // "//" comments count with whitespace and block comments in the CSS lexer's context tracking.
    return type == LESSTokenTypes.COMMENT || super.isWhitespaceOrComment(type);
  }

  @Override
  protected IElementType remap(IElementType raw) {
    if (raw == CssElementTypes.CSS_LBRACE || raw == CssElementTypes.CSS_SEMICOLON || raw == CssElementTypes.CSS_RBRACE) myInGuard = false;
    if ((raw == CssElementTypes.CSS_IDENT || raw == CssElementTypes.CSS_FUNCTION_TOKEN) && mySelector) {
      String text = myDelegate.getTokenText();
      // After '.' or ':' the word is a class or pseudo-class named "when", not a keyword.
      if ("when".equals(text) && myPrevious != CssElementTypes.CSS_PERIOD && myPrevious != CssElementTypes.CSS_COLON) {
        myInGuard = true;
        return LESSTokenTypes.WHEN;
      }
      if (myInGuard && "and".equals(text)) return LESSTokenTypes.AND;
      if (myInGuard && "not".equals(text)) return LESSTokenTypes.NOT;
      // Other identifiers in a guard skip the CSS selector remapping.
      if (myInGuard) return raw;
      if (raw == CssElementTypes.CSS_FUNCTION_TOKEN) return super.remap(raw);
    }
    // A hash in a guard, such as a color, also stays raw.
    if (myInGuard && raw == CssElementTypes.CSS_HASH) return raw;
    if (myInValue && CssElementTypes.AT_KEYWORDS.contains(raw)) return LESSTokenTypes.VARIABLE; // "@media" in a value is a variable
    return super.remap(raw);
  }
}
