// Stand-in for the host IDE's platform: a lexer: splits a text into typed tokens.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public abstract class Lexer {
  public abstract void start(CharSequence buffer, int startOffset, int endOffset, int initialState);
  public void start(CharSequence buf) { start(buf, 0, buf.length(), 0); }
  public abstract IElementType getTokenType();
  public abstract int getTokenStart();
  public abstract int getTokenEnd();
  public abstract void advance();
  /** The lexer's state at the current token's start, to restart from there (0: the initial state). */
  public int getState() { return 0; }
  public abstract CharSequence getBufferSequence();
  public abstract int getBufferEnd();
  public CharSequence getTokenSequence() { return getBufferSequence().subSequence(getTokenStart(), getTokenEnd()); }
  public String getTokenText() { return getTokenSequence().toString(); }
}
