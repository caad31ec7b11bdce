package org.jetbrains.plugins.scss.lexer;

import com.intellij.psi.css.impl.lexing.CssLexer;
import com.intellij.psi.tree.IElementType;

/**
 * The SCSS lexer: the CSS tokens plus line comments, variables, the parent selector, interpolation, the directives, the flags
 * (!default, !global, !optional) and the comparison operators. The name after @mixin or @include is a mixin name token, even
 * when a parenthesis follows it.
 */
public class SCSSLexer extends CssLexer {
  /** Open interpolations: a '}' closes the innermost one. */
  private int myInterpolationDepth;
  /** Set after @mixin or @include: the next identifier is the mixin's name. */
  protected boolean myMixinNameExpected;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    // Both fields are per-buffer state. Clearing them keeps a restart from inheriting an open
    // interpolation or a pending mixin name.
    myInterpolationDepth = 0;
    myMixinNameExpected = false;
    super.start(buffer, startOffset, endOffset, initialState);
  }

  @Override
  protected IElementType scan(int pos) {
    char c = charAt(pos);
    if (myState == URL_STATE || isWhitespace(c)) return super.scan(pos);
    boolean mixinName = myMixinNameExpected;
    // The flag lasts one non-white-space token. Anything other than an identifier clears it.
    myMixinNameExpected = false;
    if (c == '/' && charAt(pos + 1) == '/') return token(SCSSTokenTypes.LINE_COMMENT, lineEnd(pos));
    if (c == '#' && charAt(pos + 1) == '{') {
      myInterpolationDepth++;
      return token(SCSSTokenTypes.INTERPOLATION_PREFIX, pos + 2);
    }
    // A '}' is an interpolation suffix only while one is open; otherwise it is the CSS brace of a
    // block. "#{a#{b}}" goes to depth 2 and back to 0.
    if (c == '}' && myInterpolationDepth > 0) {
      myInterpolationDepth--;
      return token(SCSSTokenTypes.INTERPOLATION_SUFFIX, pos + 1);
    }
    if (c == '$' && isIdentStart(pos + 1)) return token(SCSSTokenTypes.VARIABLE, nameEnd(pos + 1));
    if (c == '&') return token(SCSSTokenTypes.AMPERSAND, pos + 1);
    // White space may come between '!' and the word ("! default"), and the word is matched in
    // lower case. An unknown word falls through to the CSS scan, as for !important.
    if (c == '!') {
      if (charAt(pos + 1) == '=') return token(SCSSTokenTypes.NOTEQ, pos + 2);
      int i = whitespaceEnd(pos + 1);
      int end = identEnd(i);
      IElementType flag = flagType(text(i, end).toLowerCase());
      if (flag != null) return token(flag, end);
    }
    if (c == '=' && charAt(pos + 1) == '=') return token(SCSSTokenTypes.EQEQ, pos + 2);
    if (c == '<') return charAt(pos + 1) == '=' ? token(SCSSTokenTypes.LE, pos + 2) : token(SCSSTokenTypes.LT, pos + 1);
    if (c == '>' && charAt(pos + 1) == '=') return token(SCSSTokenTypes.GE, pos + 2);
    // Checked before the CSS scan so that "name(" after @include is one mixin token rather than a
    // CSS function token.
    if (mixinName && isIdentStart(pos)) return token(SCSSTokenTypes.MIXIN, identEnd(pos));
    IElementType type = super.scan(pos);
    // Set after the keyword token is made, so the next non-white-space scan sees it.
    if (type == SCSSTokenTypes.MIXIN_SYM || type == SCSSTokenTypes.INCLUDE_SYM) myMixinNameExpected = true;
    return type;
  }

  private static IElementType flagType(String name) {
    switch (name) {
      case "default": return SCSSTokenTypes.DEFAULT;
      case "global": return SCSSTokenTypes.GLOBAL;
      case "optional": return SCSSTokenTypes.OPTIONAL;
      case "dynamic": return SCSSTokenTypes.DYNAMIC;
      default: return null;
    }
  }

  @Override
  protected IElementType atKeywordType(String name) {
    switch (name.toLowerCase()) {
      case "mixin": return SCSSTokenTypes.MIXIN_SYM;
      case "include": return SCSSTokenTypes.INCLUDE_SYM;
      case "function": return SCSSTokenTypes.FUNCTION_SYM;
      case "return": return SCSSTokenTypes.RETURN_SYM;
      case "extend": return SCSSTokenTypes.EXTEND_SYM;
      case "if": return SCSSTokenTypes.IF_SYM;
      case "else": return SCSSTokenTypes.ELSE_SYM;
      case "for": return SCSSTokenTypes.FOR_SYM;
      case "each": return SCSSTokenTypes.EACH_SYM;
      case "while": return SCSSTokenTypes.WHILE_SYM;
      case "content": return SCSSTokenTypes.CONTENT_SYM;
      case "at-root": return SCSSTokenTypes.AT_ROOT_SYM;
      case "debug": return SCSSTokenTypes.DEBUG_SYM;
      case "warn": return SCSSTokenTypes.WARN_SYM;
      case "error": return SCSSTokenTypes.ERROR_SYM;
      default: return super.atKeywordType(name);
    }
  }

  /** The end of the line at pos (before its line break). */
  protected final int lineEnd(int pos) {
    // Stops at the buffer end too, so a comment on the last line with no line break runs to the
    // end.
    int i = pos;
    while (i < myBufferEnd && myBuffer.charAt(i) != '\n' && myBuffer.charAt(i) != '\r') i++;
    return i;
  }

}
