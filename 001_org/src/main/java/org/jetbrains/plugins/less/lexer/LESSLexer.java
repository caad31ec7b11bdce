package org.jetbrains.plugins.less.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.lexing.CssLexer;
import com.intellij.psi.tree.IElementType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The LESS lexer: the CSS tokens plus variables ("@x", "@@x", "$x"), interpolation starts ("@{"), line comments, "&", JavaScript
 * code in backquotes, guard comparisons, "..." and the format function "%(". An at-keyword is a CSS at-rule only for the at-rules CSS (and LESS's @plugin)
 * has, and not before a ':'; any other "@name" is a variable.
 */
public class LESSLexer extends CssLexer {
  /** Inside backquotes. */
  private static final int JS_STATE = 2;

  /**
   * Lowercase names without '@'; names ending in "keyframes", vendor-prefixed too, are matched
   * apart in scan.
   */
  private static final Set<String> AT_RULES = new HashSet<>(Arrays.asList(
    "import", "media", "charset", "page", "font-face", "supports", "namespace", "document", "-moz-document", "plugin", "viewport",
    "-ms-viewport", "counter-style", "font-feature-values", "container", "layer", "property", "top-left", "top-center", "top-right",
    "bottom-left", "bottom-center", "bottom-right", "left-top", "left-middle", "left-bottom", "right-top", "right-middle",
    "right-bottom"));

  @Override
  protected IElementType scan(int pos) {
    char c = charAt(pos);
    if (myState == JS_STATE) {
      if (c == '`') {
        myState = 0;
        return token(LESSTokenTypes.JS_CODE_DELIM, pos + 1);
      }
      // All code up to the next backquote is one token; unclosed code runs to the buffer end,
      // still in JS_STATE.
      int end = indexOf("`", pos);
      return token(LESSTokenTypes.JS_CODE, end < 0 ? myBufferEnd : end);
    }
    // Inside url(...) "//" and '@' are plain URL text, so none of the LESS rules apply.
    if (myState == URL_STATE) return super.scan(pos);
    if (c == '/' && charAt(pos + 1) == '/') {
      // Stops before '\n' or '\r', leaving the line break out of the comment.
      int end = pos;
      while (end < myBufferEnd && charAt(end) != '\n' && charAt(end) != '\r') end++;
      return token(LESSTokenTypes.COMMENT, end);
    }
    if (c == '`') {
      myState = JS_STATE;
      return token(LESSTokenTypes.JS_CODE_DELIM, pos + 1);
    }
    if (c == '@') {
      if (charAt(pos + 1) == '{') return token(LESSTokenTypes.VARIABLE_INTERPOLATION_START, pos + 2);
      // "@@" needs a name after it; otherwise the single '@' case below runs.
      if (charAt(pos + 1) == '@' && identEnd(pos + 2) > pos + 2) return token(LESSTokenTypes.VARIABLE, identEnd(pos + 2));
      int end = identEnd(pos + 1);
      if (end > pos + 1) {
        // Lowercased so "@MEDIA" matches the set.
        String name = text(pos + 1, end).toLowerCase();
        // "@name:" declares a variable even under an at-rule's name ("@property: color;"); only "@page" takes a ':' after it
        boolean declared = !"page".equals(name) && charAt(whitespaceEnd(end)) == ':';
        // "@media" and "@-webkit-keyframes" are at-rules, "@media: 1px" and "@color" are
        // variables, "@page :first" stays an at-rule.
        if (!declared && (AT_RULES.contains(name) || name.endsWith("keyframes"))) return token(atKeywordType(name), end);
        return token(LESSTokenTypes.VARIABLE, end);
      }
    }
    // "$=" is the CSS attribute suffix operator, not a variable.
    if (c == '$' && charAt(pos + 1) != '=' && isIdentStart(pos + 1)) return token(LESSTokenTypes.VARIABLE, identEnd(pos + 1));
    if (c == '&') return token(LESSTokenTypes.AMPERSAND, pos + 1);
    // Only '%' becomes the function name; '(' is lexed next, as after any function name.
    if (c == '%' && charAt(pos + 1) == '(') return token(CssElementTypes.CSS_FUNCTION_TOKEN, pos + 1); // the format function "%(...)"
    // '<' is always a comparison, while a bare '>' is left to CSS.
    if (c == '<') return charAt(pos + 1) == '=' ? token(LESSTokenTypes.LE, pos + 2) : token(LESSTokenTypes.LT, pos + 1);
    if (c == '>' && charAt(pos + 1) == '=') return token(LESSTokenTypes.GE, pos + 2);
    // "=<" is the other spelling of "<=", so both give LE.
    if (c == '=' && charAt(pos + 1) == '<') return token(LESSTokenTypes.LE, pos + 2);
    // Checked before the CSS lexer reads the dots one by one.
    if (c == '.' && charAt(pos + 1) == '.' && charAt(pos + 2) == '.') return token(LESSTokenTypes.ELLIPSIS, pos + 3);
    return super.scan(pos);
  }
}
