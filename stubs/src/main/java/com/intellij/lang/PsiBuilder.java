// Stand-in for the host IDE's platform: the builder a parser drives: it walks the lexer's tokens (skipping white space and comments)
// and builds the tree from the markers the parser opens and closes.
package com.intellij.lang;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;

public interface PsiBuilder extends UserDataHolder {
  CharSequence getOriginalText();
  void advanceLexer();
  IElementType getTokenType();
  String getTokenText();
  int getCurrentOffset();
  boolean eof();
  Marker mark();
  /** Adds an empty error element at the current token. */
  void error(String messageText);
  IElementType lookAhead(int steps);
  /** The raw token (white space and comments included) steps away from the current one, or null past either end. */
  IElementType rawLookup(int steps);
  int rawTokenIndex();
  /** The start offset of the raw token steps away from the current one (the text's end past the last). */
  int rawTokenTypeStart(int steps);
  void remapCurrentToken(IElementType type);
  LighterASTNode getLatestDoneMarker();
  /** Whether the type is white space or a comment of the language parsed. */
  default boolean isWhitespaceOrComment(IElementType type) { return false; }
  ASTNode getTreeBuilt();

  interface Marker extends LighterASTNode {
    Marker precede();
    void drop();
    void rollbackTo();
    void done(IElementType type);
    /** Closes the node as one leaf of the type, holding all the covered text. */
    void collapse(IElementType type);
    /** Closes the node just before the other node's start. */
    void doneBefore(IElementType type, Marker before);
    void error(String message);
    /** How the node's edges bind the white space and comments next to them (by default both stay outside). */
    default void setCustomEdgeTokenBinders(WhitespacesAndCommentsBinder left, WhitespacesAndCommentsBinder right) { }
  }
}
