package org.jetbrains.plugins.sass.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighterLexer;
import com.intellij.psi.tree.IElementType;

import java.util.Set;

import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

/**
 * The highlighting lexer of the indented Sass syntax: the Sass tokens, with identifiers given the types of their place as the CSS
 * highlighting lexer gives them. Each line is an item: a selector line, a property line (a name, then a colon followed by white
 * space or the line end) or a directive line, whose identifiers stay plain.
 */
public class SASSHighlighterLexer extends CssHighlighterLexer {
  /** The current line is a directive (@..., = or +): its identifiers are not remapped. */
  private boolean myDirectiveLine;

  public SASSHighlighterLexer(Set<String> valueIdentifiers) {
    super(new SASSLexer(), valueIdentifiers);
  }

  @Override
  public void advance() {
    // a line break ends the item: the next line starts a new one
    if (myDelegate.getTokenType() == SASSTokenTypes.EOL) myItemStart = true;
    super.advance();
  }

  @Override
  protected boolean isWhitespaceOrComment(IElementType type) {
    // Indentation, line breaks and comments are skipped when finding an item's first token, so a
    // line's first real token starts the item.
    return super.isWhitespaceOrComment(type) || type == SASSTokenTypes.INDENT || type == SASSTokenTypes.EOL
           || SASSTokenTypes.COMMENTS.contains(type);
  }

  /** Called at the first token of each line that is not an at-rule of CSS: tells a selector line from the others. */
  @Override
  protected boolean isRulesetAhead(int pos) {
    CharSequence text = getBufferSequence();
    int end = getBufferEnd();
    char first = text.charAt(pos);
    IElementType type = myDelegate.getTokenType();
    // The line's kind is decided by its first token: a directive keyword or @extend.
    myDirectiveLine = SCSSTokenTypes.KEYWORDS.contains(type) || type == SCSSTokenTypes.EXTEND_SYM;
    // A line starting with '$' is a variable assignment, never a selector.
    if (myDirectiveLine || first == '$') return false;
    for (int i = pos; i < end; i++) {
      char c = text.charAt(i);
      if (c == '\n' || c == '\r') break;
      if (c == '"' || c == '\'') {
        // A colon inside quotes does not count. A backslash skips the character after it, and an
        // unclosed string ends at the line break.
        for (i++; i < end && text.charAt(i) != c && text.charAt(i) != '\n'; i++) if (text.charAt(i) == '\\') i++;
      }
      else if (c == ':' && (i + 1 >= end || Character.isWhitespace(text.charAt(i + 1)))) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected IElementType remap(IElementType raw) {
    // On a directive line, identifiers keep the plain CSS_IDENT type rather than taking a selector
    // or property type.
    return myDirectiveLine && raw == CssElementTypes.CSS_IDENT ? raw : super.remap(raw);
  }
}
