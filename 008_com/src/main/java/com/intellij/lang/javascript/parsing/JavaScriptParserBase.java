package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Base of the parts of a JavaScript parser (expressions, statements, functions, types): the builder
 * and the parser they belong to, and the checks they share.
 */
@SuppressWarnings("rawtypes")
public class JavaScriptParserBase<P extends JavaScriptParser> {
  protected static final Logger LOG = Logger.getInstance(JavaScriptParserBase.class);

  /**
   * A left edge that takes in the doc comment right before the node (only white space between them),
   * so that a declaration holds its documentation.
   */
  public static final WhitespacesAndCommentsBinder INCLUDE_DOC_COMMENT_AT_LEFT = (tokens, atStreamEdge, getter) -> {
    // Walks back from the token nearest the node and stops at the first token that is neither
    // white space nor a doc comment. For example, with tokens [DOC_COMMENT, WHITE_SPACE] it
    // returns 0, so the node starts at the doc comment. With [END_OF_LINE_COMMENT, WHITE_SPACE] it
    // returns 2, so the node takes in none of them.
    for (int i = tokens.size() - 1; i >= 0; i--) {
      IElementType type = tokens.get(i);
      if (type == JSTokenTypes.DOC_COMMENT) return i;
      if (type != JSTokenTypes.WHITE_SPACE) break;
    }
    // Returning the size means no token before the node is bound into it.
    return tokens.size();
  };

  /** How a piece of code given as text is parsed where the kind of code is not known from the place. */
  public enum ForceContext {
    /** As a type (after ":" in the dialects with types). */
    Type,
    /** As an expression. */
    Expression,
    /** As the members of a class or an object type. */
    TypeMembers,
    /** As a function's parameters. */
    Parameter
  }

  protected final P myJavaScriptParser;
  protected final PsiBuilder builder;

  protected JavaScriptParserBase(@NotNull P parser) {
    // Every part shares the parser's builder, so all parts read and advance one token stream.
    myJavaScriptParser = parser;
    builder = parser.builder;
  }

  /** Advances past the token when it is the expected one; else reports the message and stays. */
  public static boolean checkMatches(@NotNull PsiBuilder builder,
                                     @NotNull IElementType token,
                                     @NotNull @PropertyKey(resourceBundle = JSBundle.BUNDLE) String errorMessageKey) {
    if (builder.getTokenType() == token) {
      builder.advanceLexer();
      return true;
    }
    builder.error(JSBundle.message(errorMessageKey));
    return false;
  }

  /** Whether a line break stands between the previous token and the current one (comments on the way are passed). */
  public static boolean hasSemanticLinefeedBefore(@NotNull PsiBuilder builder) {
    // This call is made only for its effect: it moves the builder over white space and comments to
    // the next real token, so the raw steps below count back from that token.
    builder.getTokenType();
    for (int i = -1; ; i--) {
      IElementType type = builder.rawLookup(i);
      // When the start of the text is reached, no line break was found.
      if (type == null) return false;
      if (type == JSTokenTypes.WHITE_SPACE) {
        if (rawTokenText(builder, i).toString().indexOf('\n') >= 0) return true;
      }
      else if (JSTokenTypes.COMMENTS.contains(type)) {
        // A line comment's own text is not checked; the break after it lies in the white space
        // that follows, which this walk reaches first. Only a block or doc comment that spans
        // lines counts here.
        if (type != JSTokenTypes.END_OF_LINE_COMMENT && rawTokenText(builder, i).toString().indexOf('\n') >= 0) return true;
      }
      else {
        // Any other token means the previous token ends on the same line.
        return false;
      }
    }
  }

  /** The text of the raw token steps away from the current one. */
  private static CharSequence rawTokenText(PsiBuilder builder, int steps) {
    // The text runs from this raw token's start to the start of the next one; steps = -1 gives the
    // token right before the current one.
    return builder.getOriginalText().subSequence(builder.rawTokenTypeStart(steps), builder.rawTokenTypeStart(steps + 1));
  }

  public boolean isIdentifierToken(IElementType tokenType) {
    return myJavaScriptParser.isIdentifierToken(tokenType);
  }

  /** Whether the token may be a property or member name: a name, a keyword. */
  public boolean isIdentifierName(IElementType tokenType) {
    return myJavaScriptParser.isIdentifierName(tokenType);
  }
}
