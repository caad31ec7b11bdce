// Stand-in for the host IDE's platform: the usual edge binders (see WhitespacesAndCommentsBinder).
package com.intellij.lang;

public final class WhitespacesBinders {
  /** A left edge after the white space and comments (they stay outside the node). */
  public static final WhitespacesAndCommentsBinder DEFAULT_LEFT_BINDER = (tokens, atStreamEdge, getter) -> tokens.size();
  /** A right edge before the white space and comments. */
  public static final WhitespacesAndCommentsBinder DEFAULT_RIGHT_BINDER = (tokens, atStreamEdge, getter) -> 0;
  /** A left edge before them all (they go into the node). */
  public static final WhitespacesAndCommentsBinder GREEDY_LEFT_BINDER = (tokens, atStreamEdge, getter) -> 0;
  /** A right edge after them all. */
  public static final WhitespacesAndCommentsBinder GREEDY_RIGHT_BINDER = (tokens, atStreamEdge, getter) -> tokens.size();

  private WhitespacesBinders() { }
}
